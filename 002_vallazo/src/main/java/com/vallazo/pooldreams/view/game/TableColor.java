/*
 * Holds a fixed palette of four table colors, GREEN, BLUE, PINK and ORANGE, each pairing a primary
 * and a secondary ARGB value. Callers pick one by position with fromIndex or walk them with
 * values(), both in ALL order. Labels come from loadLabels, which must run before toString is
 * used.
 */
package com.vallazo.pooldreams.view.game;

import com.vallazo.util.Preferences;

import java.util.Enumeration;

public final class TableColor {

	// Reference color palette
	public static final TableColor GREEN = new TableColor(0xFF00A542, 0xFF00742D);
	public static final TableColor BLUE = new TableColor(0xFF4B64EF, 0xFF0929CF);
	public static final TableColor PINK = new TableColor(0xFFEE4257, 0xFFD61B24);
	public static final TableColor ORANGE = new TableColor(0xFFFF9933, 0xFFC66300);

	// Array containing all static color objects
	private static final TableColor[] ALL = new TableColor[] { GREEN, BLUE, PINK, ORANGE };
	
	// Number of instances created
	private static int count = 0;

	// Primary and secondary colors, and the localized label
	private final int secondary;
	private final int primary;
	private String label;

	private TableColor(int primary, int secondary) {
		count++;
		this.primary = primary;
		this.secondary = secondary;
	}

	/**
	 * Index 0 is GREEN and 3 is ORANGE; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static final TableColor fromIndex(int index) {
		return ALL[index];
	}

	public static final Enumeration values() {
		return new Enumeration() {
			int index = 0;
			
			public final boolean hasMoreElements() {
				if (index < ALL.length) {
					return true;
				} else {
					return false;
				}
			}
			
			public final Object nextElement() {
				return ALL[index++];
			}
		};
	}
	
	public final int getSecondary() {
		return secondary;
	}

	public final int getPrimary() {
		return primary;
	}

	/**
	 * Returns null until loadLabels has run.
	 */
	public final String toString() {
		return label;
	}

	public static final void loadLabels(Preferences prefs) {
		for (int i = 0; i < ALL.length; i++) {
			TableColor color = ALL[i];
			// Keys are one-based, so index 0 (GREEN) reads "tablecolor_1".
			color.label = prefs.get("tablecolor_" + (i + 1));
		}
	}
	
	static final TableColor[] getAll() {
		return ALL;
	}
}
