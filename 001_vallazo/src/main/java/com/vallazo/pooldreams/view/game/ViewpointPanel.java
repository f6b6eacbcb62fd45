/*
 * Draws a 50-pixel-wide, two-row panel: a title tab in the default palette and, under it, the
 * latest string passed to onSelected in the screen's themed font. value and themedFont are read
 * and written under the object monitor, and repaint is requested outside it.
 */
package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.ColorScheme;
import com.vallazo.ui.Command;
import com.vallazo.ui.FontException;
import com.vallazo.ui.Palette;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.Widget;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Displays the camera viewpoint on the game screen.
 */
public final class ViewpointPanel extends Widget implements SelectionListener {
    private final String title;
    private String value;
    /**
     * The default-palette font draws the title and sizes the panel before any screen exists.
     */
    private TextFont font = TextFont.getFont(FontType.SILKSCREEN, 8, Palette.DEFAULT.getValue());
    /**
     * Null until setScreen succeeds; until then the value row stays empty.
     */
    private TextFont themedFont;
    
    public ViewpointPanel() throws IOException {
        title = ResourceLocator.getInstance().getStrings().get("viewpoint_text");
        // Two text rows plus 5 pixels for borders and shadow.
        final int height = 2 * font.getHeight() + 5;
        setSize(50, height);
    }
    
    public final void setSelected(final boolean isSelected) {
    }
    
    protected final void setScreen(final Command parent) {
        super.setScreen(parent);
        final int paletteType = parent.getColorScheme().getId();
        synchronized (this) {
            try {
                themedFont = TextFont.getFont(FontType.SILKSCREEN, 8, paletteType);
            } catch (FontException e) {
            }
        }
    }
    
    protected final void paint(final Graphics g) {
        final int width = getWidth();
        final int height = getHeight();
        final int titleWidth = font.stringWidth(title);
        final int summaryHeight = font.getHeight();
        final ColorScheme colors = getScreen().getColorScheme();
        
        g.setColor(Palette.SHADOW.getValue());
        // The shadow shapes go first, offset by 2 pixels, so the tab and value row drawn over them
        // leave a drop shadow. With a 30-pixel title the tab outline spans x 0 to 35 and its fill
        // x 1 to 34.
        g.fillRect(2, 2, titleWidth+6, height-2);
        g.fillRect(titleWidth+6, summaryHeight+3, width-(titleWidth+6), height-(summaryHeight+3));
        
        g.setColor(colors.getColor(1));
        g.drawRect(0, 0, titleWidth+5, summaryHeight+1);
        g.fillRect(0, summaryHeight+1, width-2, summaryHeight+1+1);
        
        g.setColor(colors.getColor(0));
        g.fillRect(1, 1, titleWidth+4, summaryHeight);
        
        font.drawString(g, title, 3, 1, titleWidth);
        
        synchronized (this) {
            if (themedFont != null && value != null) {
                themedFont.drawString(g, value, 3, summaryHeight+2, width-6);
            }
        }
    }
    
    /**
     * Stores the selected text; null clears the value row on the next paint.
     */
    public final void onSelected(final String back) {
        synchronized (this) {
            value = back;
        }
        repaint();
    }
}
