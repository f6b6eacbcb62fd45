/*
 * Paints two identical fixed-width boxes, one flush left and one flush right, each with an
 * optional centred text in a white pixel font. Both texts are volatile fields set without locking,
 * and each setter repaints. Nothing is painted between the two side regions.
 */
package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.view.game.FontFace;
import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Displays two texts, each in a bordered box at the left and right edge.
 */
public final class TwoSidedLabel extends Widget {

    private final int labelWidth;
    private final BitmapFont font
        = BitmapFont.get(FontFace.silkscreen, 8, Color.WHITE.getRgb());
    private volatile String leftText;
    private volatile String rightText;

    /**
     * Creates a new instance of this class.
     *
     * @param labelWidth the width in pixels of each side label
     */
    public TwoSidedLabel(final int labelWidth) throws IOException {
        super();
        this.labelWidth = labelWidth;
    }

    /**
     * Font height plus 15 pixels: the text starts at y 9, and the framed well and bottom border
     * take the rest.
     */
    public synchronized int getPreferredHeight() {
        return font.getHeight() + 8 + 5 + 2;
    }

    public void setLeftText(final String text) {
        this.leftText = text;
        repaint();
    }

    public void setRightText(final String text) {
        this.rightText = text;
        repaint();
    }

    public void setFocusable(final boolean focusable) {
        // not applicable
    }

    protected void paintContent(final Graphics gfx) {
        final int width = getWidth();
        final int height = getHeight();
        final int textHeight = font.getHeight();
        final ColorRamp ramp = getOwner().getColorScheme();

        // Each side region is cleared black, then filled with ramp colour 0 inset 2 pixels on its
        // outer side and 5 from the top, with a colour-1 rule at y 2.
        gfx.setColor(Color.BLACK.getRgb());
        gfx.fillRect(0, 0, labelWidth, height);
        gfx.fillRect(width - labelWidth, 0, labelWidth, height);

        gfx.setColor(ramp.getColor(0));
        gfx.fillRect(2, 5, labelWidth - 2, height - 7);
        gfx.fillRect(width - labelWidth, 5, labelWidth - 2, height - 7);

        gfx.setColor(ramp.getColor(1));
        gfx.drawLine(2, 2, labelWidth - 1, 2);
        gfx.drawLine(width - labelWidth, 2, width - 3, 2);

        if (leftText != null) {
            gfx.setColor(ramp.getColor(1));
            // The text well is a colour-1 frame with a black interior, inset from the box edges.
            gfx.fillRect(2, 6, labelWidth - 4, 6 + textHeight);
            gfx.setColor(Color.BLACK.getRgb());
            gfx.fillRect(3, 8, labelWidth - 6, 2 + textHeight);

            final int maxWidth = labelWidth - 8;
            final int textWidth = font.getStringWidth(leftText);
            final int drawWidth = Math.min(textWidth, maxWidth);
            // Text is centred in the box, with its width capped at labelWidth - 8. For example,
            // with labelWidth 40, a 20-pixel text starts at 10, and a 50-pixel text is capped at
            // 32 and starts at 4.
            final int x = labelWidth / 2 - drawWidth / 2;
            font.drawString(gfx, leftText, x, 9, maxWidth);
        }

        if (rightText != null) {
            gfx.setColor(ramp.getColor(1));
            gfx.fillRect(width - (labelWidth - 2), 6, labelWidth - 4,
                         6 + textHeight);
            gfx.setColor(Color.BLACK.getRgb());
            gfx.fillRect(width - (labelWidth - 3), 8, labelWidth
                         - 6, 2 + textHeight);

            final int maxWidth = labelWidth - 8;
            final int textWidth = font.getStringWidth(rightText);
            final int drawWidth = Math.min(textWidth, maxWidth);
            // Same centring, measured from the right edge, so the centre is at width -
            // labelWidth/2.
            final int x = width - labelWidth / 2 - drawWidth / 2;
            font.drawString(gfx, rightText, x, 9, maxWidth);
        }
    }

}
