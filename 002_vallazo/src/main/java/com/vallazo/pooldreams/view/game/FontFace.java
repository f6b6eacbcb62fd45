package com.vallazo.pooldreams.view.game;

/**
 * Enumerated set of font types that can be drawn by this game.
 */
public final class FontFace {
    /** the silkscreen font */
    public final static FontFace silkscreen;

    /** the fatpixel font */
    public final static FontFace fatPixel;

    /** the name of the font */
    private final String name;

    /** the 04b19 font */
    public final static FontFace pixel04b19;

    /** the odarim font */
    public final static FontFace odarim;

    private FontFace(String name) {
        this.name = name;
    }

    // initialize all of the fonts
    static {
        new FontFace("arial");
        new FontFace("arialbold");
        new FontFace("impact");

        silkscreen = new FontFace("silkscreen");
        new FontFace("silkscreenbold");
        fatPixel = new FontFace("fatpixel");
        pixel04b19 = new FontFace("04b19");
        odarim = new FontFace("odarim");
        new FontFace("myopia");
    }

    /**
     * @inheritDoc
     */
    public final String toString() {
        return name;
    }
}
