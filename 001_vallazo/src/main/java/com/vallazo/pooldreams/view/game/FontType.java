/*
 * Defines a closed set of font identifiers, each built once in the static initializer and named by
 * a lowercase string that toString returns.
 */
package com.vallazo.pooldreams.view.game;

public final class FontType {
    public static final FontType SILKSCREEN;
    public static final FontType FATPIXEL;
    public static final FontType PIXEL_04B19;
    public static final FontType ODARIM;

    static {
        // Some instances are created without being kept in a field.
        new FontType("arial");
        new FontType("arialbold");
        new FontType("impact");
        SILKSCREEN = new FontType("silkscreen");
        new FontType("silkscreenbold");
        FATPIXEL = new FontType("fatpixel");
        PIXEL_04B19 = new FontType("04b19");
        ODARIM = new FontType("odarim");
        new FontType("myopia");
    }

    private final String name;

    /**
     * The constructor is private, so only the static block creates instances, and references
     * compare by identity.
     */
    private FontType(String name) {
        this.name = name;
    }

    /**
     * Returns the construction name, e.g. "silkscreen" for SILKSCREEN.
     */
    public final String toString() {
        return name;
    }
}
