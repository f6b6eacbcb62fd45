/*
 * Draws two framed text boxes of a fixed width, one against each side of the widget, and leaves
 * the space between them unpainted. Each box's text is set separately and centred in its box; a
 * null text leaves that box's frame without its inner text panel.
 */
package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.view.game.FontType;
import com.vallazo.ui.ColorScheme;
import com.vallazo.ui.Palette;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class DoubleLabelWidget extends Widget {
   private volatile String leftText;
   private volatile String rightText;
   /**
    * Width of each box, not of the widget; the local width in paint is the widget's.
    */
   private final int width;
   private final TextFont font;


   public DoubleLabelWidget(int labelWidth) throws IOException {
      this.font = TextFont.create(FontType.SILKSCREEN, 8, Palette.LIGHT.getRgb());
      this.width = labelWidth;
   }

   public final synchronized int getPreferredHeight() {
      // Font height plus 15 pixels for the frame.
      return this.font.getHeight() + 15;
   }

   /**
    * Null hides the left inner panel and its text.
    */
   public final void setLeftText(String label) {
      this.leftText = label;
      this.invalidate();
   }

   public final void setRightText(String label) {
      this.rightText = label;
      this.invalidate();
   }

   public final void setHighlighted(boolean state) {
   }

   protected final void paint(Graphics g) {
      int width = this.getWidth();
      int height = this.getHeight();
      int labelHeight = this.font.getHeight();
      ColorScheme palette = this.getOwner().getColorScheme();
      g.setColor(Palette.DARK.getRgb());
      // Dark backgrounds for both boxes, then shade 0 bodies from y 5 and shade 1 top lines at y
      // 2.
      g.fillRect(0, 0, this.width, height);
      g.fillRect(width - this.width, 0, this.width, height);
      g.setColor(palette.getShade(0));
      g.fillRect(2, 5, this.width - 2, height - 7);
      g.fillRect(width - this.width, 5, this.width - 2, height - 7);
      g.setColor(palette.getShade(1));
      g.drawLine(2, 2, this.width - 1, 2);
      g.drawLine(width - this.width, 2, width - 3, 2);
      if (this.leftText != null) {
         g.setColor(palette.getShade(1));
         g.fillRect(2, 6, this.width - 4, 6 + labelHeight);
         g.setColor(Palette.DARK.getRgb());
         g.fillRect(3, 8, this.width - 6, 2 + labelHeight);
         // Text width is capped at the box width less 8 so that centring stays inside the box; a
         // 40-pixel box with text 50 pixels wide gives 32 and x 4.
         int maxTextWidth = this.width - 8;
         int textWidth = this.font.stringWidth(this.leftText);
         textWidth = Math.min(textWidth, maxTextWidth);
         int textX = this.width / 2 - textWidth / 2;
         this.font.drawString(g, this.leftText, textX, 9, maxTextWidth);
      }

      if (this.rightText != null) {
         g.setColor(palette.getShade(1));
         // Mirrors the left panel, measured from the right edge.
         g.fillRect(width - (this.width - 2), 6, this.width - 4, 6 + labelHeight);
         g.setColor(Palette.DARK.getRgb());
         g.fillRect(width - (this.width - 3), 8, this.width - 6, 2 + labelHeight);
         int maxTextWidth = this.width - 8;
         int textWidth = this.font.stringWidth(this.rightText);
         textWidth = Math.min(textWidth, maxTextWidth);
         // The centre of the right box is the widget width minus half the box width.
         int textX = width - this.width / 2 - textWidth / 2;
         this.font.drawString(g, this.rightText, textX, 9, maxTextWidth);
      }
   }
}
