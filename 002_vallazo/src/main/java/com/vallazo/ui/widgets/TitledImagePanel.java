/*
 * Draws a box with a shadowed title, a framed icon at the right and detail text on the left.
 * setContent replaces all three under the widget lock and repaints, and paintContent reads them
 * under the same lock. The title and detail fonts depend on the owner's colour scheme, so setOwner
 * creates them on first attachment, and an owner must be set before painting. paintContent and
 * getPreferredHeight both use icon, so setContent with an icon must come first.
 */
package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.StandardFontSizes;
import com.vallazo.pooldreams.view.game.FontFace;
import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.FontNotFoundException;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitledImagePanel extends Widget {

    private final BitmapFont titleShadowFont
        = BitmapFont.get(FontFace.fatPixel, 12, Color.BLACK.getRgb());
    private BitmapFont titleFont;
    private BitmapFont detailFont;
    private String title;
    private String detail;
    private Image icon;

    public TitledImagePanel() throws IOException {
        super();
    }

    /**
     * Title font height plus icon height plus 13 pixels of padding and frame.
     */
    public final int getPreferredHeight() {
        return titleShadowFont.getHeight()
            + icon.getHeight()
            + 4 + 5 + 1 + 3;
    }

    public final void setContent(final String title, final String detail,
                                 final Image icon) {
        synchronized (this) {
            this.title = title;
            this.detail = detail;
            this.icon = icon;
        }
        repaint();
    }

    public final void setFocusable(final boolean focusable) {
        // not applicable
    }

    /**
     * Fonts are created only while titleFont is null, so a later owner with another scheme keeps
     * the first colours.
     */
    protected final void setOwner(final UiCanvas owner) {
        super.setOwner(owner);

        synchronized (this) {
            if (titleFont == null) {
                final ColorRamp ramp = getOwner().getColorScheme();
                try {
                    detailFont
                        = BitmapFont.getStandard(StandardFontSizes.BODY,
                                                 ramp.getColor(2));
                    titleFont = BitmapFont.get(titleShadowFont.getFace(),
                                              titleShadowFont.getSize(),
                                              ramp.getBaseColor());
                } catch (FontNotFoundException ex) {
                }
            }
        }
    }

    protected final synchronized void paintContent(Graphics gfx) {
        final int width = getWidth();
        final int height = getHeight();
        final ColorRamp ramp = getOwner().getColorScheme();

        synchronized (this) {
            gfx.setColor(ramp.getColor(1));
            gfx.fillRect(0, 0, width, height);
            // The title bar spans titleHeight+4 rows from y 1; the content box starts at
            // titleHeight+6, leaving a one-pixel line of colour 1 between them, and its height is
            // clamped at 0 on short widgets.
            final int titleHeight = titleFont.getHeight();
            gfx.setColor(ramp.getColor(0));
            gfx.fillRect(4, 1, width - 8, titleHeight + 4);
            final int contentHeight = Math.max(0, height - (titleHeight + 3
                                               + 4));
            gfx.fillRect(4, titleHeight + 5 + 1, width - 8, contentHeight);

            if (title != null) {
                // The black copy is drawn one pixel right of and below the coloured title, which
                // gives a drop shadow.
                titleShadowFont.drawString(gfx, title, 8, 4, width - 14);
                titleFont.drawString(gfx, title, 7, 3, width - 14);
            }

            final int iconWidth = icon.getWidth();
            gfx.setColor(ramp.getColor(2));
            // The frame sits one pixel outside the icon on every side; the icon's left edge is 7
            // pixels plus its width in from the right edge.
            gfx.drawRect(width - 8 - iconWidth, titleHeight + 5 + 3,
                         iconWidth + 1, icon.getHeight() + 1);
            gfx.drawImage(icon, width - 7 - iconWidth,
                          titleHeight + 5 + 3 + 1, Graphics.TOP
                          | Graphics.LEFT);

            if (detail != null) {
                // The detail width leaves room for the icon, its frame and margins (width -
                // iconWidth - 17); its height stops 4 pixels short of the content box.
                detailFont.drawString(gfx, detail, 7, titleHeight + 5 + 3,
                                      width - iconWidth - 7 - 10,
                                      contentHeight - 4);
            }
        }
    }
}
