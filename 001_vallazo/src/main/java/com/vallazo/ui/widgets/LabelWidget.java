/*
 * Draws a framed label with its text right-aligned in a size 12 fat pixel font, over a dark copy
 * offset one pixel right and down. The text colour is fixed at construction; setText replaces the
 * text and requests a repaint.
 */
package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.view.game.FontType;
import com.vallazo.ui.ColorScheme;
import com.vallazo.ui.FontLoadException;
import com.vallazo.ui.Palette;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.Widget;

import javax.microedition.lcdui.Graphics;

public final class LabelWidget extends Widget {
   private final TextFont font;
   private volatile String text;
   /**
    * Built in the field initializer, before the constructor body runs, so its FontLoadException
    * also comes out of the constructor.
    */
   private final TextFont shadowFont = TextFont.create(FontType.FATPIXEL, 12, Palette.DARK.getRgb());


   public LabelWidget(int textColor) throws FontLoadException {
      this.font = TextFont.create(FontType.FATPIXEL, 12, textColor);
      this.setPadding(0, 0);
   }

   public final void setText(String text) {
      this.text = text;
      this.invalidate();
   }

   public final void setHighlighted(boolean state) {
   }

   protected final void paint(Graphics g) {
      int width = this.getWidth();
      int height = this.getHeight();
      ColorScheme palette = this.getOwner().getColorScheme();
      g.setColor(Palette.DARK.getRgb());
      g.fillRect(0, 0, width, height);
      g.setColor(palette.getShade(1));
      g.fillRect(2, 2, width - 4, height - 7);
      g.drawLine(2, height - 3, width - 3, height - 3);
      g.setColor(palette.getShade(0));
      g.fillRect(7, 3, width - 14, height - 9);
      if (text != null) {
         int maxTextWidth = width - 9;
         // The text's right edge lands at width - 10; a width of 100 with text 30 pixels wide puts
         // the text at x 60 and the shadow at 61, both clipped to width - 9.
         int textWidth = Math.min(maxTextWidth, font.stringWidth(text));
         // right-aligned text drawn over a one pixel offset shadow
         shadowFont.drawString(g, text, width - 9 - textWidth, 6, maxTextWidth);
         font.drawString(g, text, width - 10 - textWidth, 5, maxTextWidth);
      }
   }
}
