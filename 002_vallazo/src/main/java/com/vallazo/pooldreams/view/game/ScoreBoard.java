package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.FontNotFoundException;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays the scores of the game. This widget is not meant to receive focus
 * and as such ignores being made focusable.
 */
public final class ScoreBoard extends Widget {
    /** the stripe image that separates the score */
    private volatile static Image stripeImage;

    /** the current score for the player on the left-hand side */
    private int leftScore;

    /** the current score for the player on the right-hand side */
    private int rightScore;

    /** the font used by this scoreboard */
    private BitmapFont font;

    /**
     * Creates a new instance of <code>ScoreBoard</code>.
     */
    public ScoreBoard() {
        // the minimum size for this component
        setSize(50, 15);
    }

    /**
     * Sets the current scores.
     *
     * @param a score of the left side
     * @param b score of the right side
     */
    public final synchronized void setScores(int leftScore, int rightScore) {
        this.leftScore = leftScore;
        this.rightScore = rightScore;

        repaint();
    }

    /**
     * @inheritDoc
     */
    public final void setFocusable(boolean focusable) {
        // ignore
    }

    /**
     * @inheritDoc
     */
    protected final void setOwner(UiCanvas owner) {
        super.setOwner(owner);

        synchronized (getClass()) {
            if (stripeImage == null) {
                buildStripeImage();
            }
        }

        // obtain the font and set it
        int foreground = owner.getColorScheme().getColor(2);

        synchronized (this) {
            try {
                this.font = BitmapFont.get(FontFace.pixel04b19,
                    14, foreground);
            } catch (FontNotFoundException e) {}
        }
    }

    /**
     * Helper method that builds the image used to delineate the scores
     */
    private final void buildStripeImage() {
        // retrieve the color scheme
        int color = getOwner().getColorScheme().getColor(1);
        int width = 6;
        int height = getHeight() - (1 + 4 + 4);

        // build a vertical stripe
        int samples[] = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                samples[y * width + x] =
                    (((y % 2) == 0) ? 0x0 : color);
            }
        }

        stripeImage = Image.createRGBImage(samples, width, height, true);
    }

    /**
     * @inheritDoc
     */
    protected final void paintContent(Graphics g) {
        final int width = this.getWidth();
        final int height = this.getHeight();

        // retrieve the color scheme
        ColorRamp scheme = getOwner().getColorScheme();

        // render the background
        {
            // fill in everything with black
            g.setColor(Color.BLACK.getRgb());
            g.fillRect(0, 0, width, height);

            // clear the background
            g.setColor(scheme.getColor(0));
            g.fillRect(0, 2 + 3,
                    width, height - (2 + 5));

            // add the first line
            g.setColor(scheme.getColor(1));
            g.drawLine(0, 2, width - 1, 2);
        }

        // allow a margin of 2 pixels
        int margin = 2;

        // allocate variables
        final int y = 6;
        int x;
        String lscore,
               rscore;

        // add the stripe
        x = (width / 2) - (stripeImage.getWidth() / 2);

        g.drawImage(stripeImage, x, y,
                Graphics.TOP | Graphics.LEFT);

        synchronized (this) {
            // add the left score
            lscore = String.valueOf(leftScore);

            if (lscore.length() == 1) {
                lscore = "0" + lscore;
            }

            rscore = String.valueOf(rightScore);

            if (rscore.length() == 1) {
                rscore = "0" + rscore;
            }

            // measure the scores
            int lwidth = font.getStringWidth(lscore);
            int rwidth = font.getStringWidth(rscore);

            font.drawString(g, lscore, x - margin - lwidth, y, lwidth);
            font.drawString(g, rscore, x + stripeImage.getWidth() + margin, y, rwidth);
        }
    }
}
