/*
 * Four fixed table color choices, each holding a primary and a secondary color int and a localized
 * label. They are reached by index or through an Enumeration over the same array, and toString
 * returns the label once loadLabels has filled it from a string store.
 */
package com.vallazo.pooldreams.view.game;

import com.vallazo.util.KeyValueStore;

import java.util.Enumeration;

public final class TableColor {
    public static final TableColor COLOR_1 = new TableColor(0xFF00A542, 0xFF00742D);
    public static final TableColor COLOR_2 = new TableColor(0xFF4B64EF, 0xFF0929CF);
    public static final TableColor COLOR_3 = new TableColor(0xFFEE4257, 0xFFD61B24);
    public static final TableColor COLOR_4 = new TableColor(0xFFFF9933, 0xFFC66300);
    
    private static final TableColor[] ALL_COLORS = {
        COLOR_1, COLOR_2, COLOR_3, COLOR_4
    };
    
    private static int instances = 0;
    
    private final int primary;
    private final int secondary;
    private String label;
    
    private TableColor(final int primary, final int secondary) {
        instances++;
        this.primary = primary;
        this.secondary = secondary;
    }
    
    /**
     * Valid indices are 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final TableColor fromIndex(final int index) {
        return ALL_COLORS[index];
    }
    
    public static final Enumeration enumerate() {
        // Each call returns a fresh cursor starting at index 0; calling nextElement after
        // hasMoreElements turns false throws ArrayIndexOutOfBoundsException.
        return new Enumeration() {
            int index = 0;
            
            public final boolean hasMoreElements() {
                if (index < getAll().length) {
                    return true;
                } else {
                    return false;
                }
            }
            public final Object nextElement() {
                return getAll()[index++];
            }
        };
    }
    
    public final int getSecondary() {
        return secondary;
    }
    
    public final int getPrimary() {
        return primary;
    }
    
    public final String toString() {
        return label;
    }
    
    public final static void loadLabels(final KeyValueStore strings) {
        for (int i = 0; i < ALL_COLORS.length; i++) {
            final TableColor color = ALL_COLORS[i];
            // Keys run from tablecolor_1 to tablecolor_4, in ALL_COLORS order.
            color.label = strings.get(new StringBuffer()
                    .append("tablecolor_").append(i+1).toString());
        }
    }

    static final TableColor[] getAll() {
        return ALL_COLORS;
    }
}
