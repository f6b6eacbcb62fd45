/*
 * Draws a shade 1 frame, one pixel at the sides and two at the top and bottom, around a shade 0
 * body holding one line of light menu-font text. setText stores the text under the object lock and
 * requests the repaint outside it; paint takes the same lock, so it sees each update whole.
 */
package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.PoolDreamsFonts;
import com.vallazo.ui.ColorScheme;
import com.vallazo.ui.Palette;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class TextPanelWidget extends Widget {
   private final TextFont font;
   private String text;

   public TextPanelWidget() throws IOException {
      this.font = TextFont.create(PoolDreamsFonts.MENU_FONT, Palette.LIGHT.getRgb());
   }

   public final synchronized int getPreferredHeight() {
      // Font height plus 8, leaving room for the frame and a 4-pixel top inset.
      return this.font.getHeight() + 8;
   }

   public final void setText(String text) {
      synchronized (this) {
         this.text = text;
      }

      // The repaint is requested after the lock is released.
      this.invalidate();
   }

   public final void setHighlighted(boolean state) {
   }
   protected final synchronized void paint(Graphics g) {
      int width = this.getWidth();
      int height = this.getHeight();
      ColorScheme palette = this.getOwner().getColorScheme();
      g.setColor(palette.getShade(1));
      g.fillRect(0, 0, width, height);
      g.setColor(palette.getShade(0));
      g.fillRect(1, 2, width - 2, height - 4);
      if (this.text != null)
         this.font.drawString(g, this.text, 5, 4, width - 10);

   }
}
