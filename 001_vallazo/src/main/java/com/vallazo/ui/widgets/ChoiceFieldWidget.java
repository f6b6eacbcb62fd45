/*
 * Shows the current item of a list of strings beside a tinted arrow image and, on up, down or
 * fire, opens a popup list over its owner screen. The field and its inner popup share the item
 * list and selectedIndex: the popup moves the selection in place and keeps the owner's up/down
 * indicators in step through updateArrows. The arrow images and the focus colour scheme are static
 * and built once for all instances under the class lock. The tinted arrows are made only in
 * onAttached, so a field must be attached before it paints or opens the popup. Choosing an item
 * blinks the selected row on a worker thread, then closes the popup.
 */
package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.PoolDreamsFonts;
import com.vallazo.ui.ColorScheme;
import com.vallazo.ui.Command;
import com.vallazo.ui.FontLoadException;
import com.vallazo.ui.IndicatorScreen;
import com.vallazo.ui.KeyHandler;
import com.vallazo.ui.Palette;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.Widget;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceFieldWidget extends Widget implements KeyHandler {
   /**
    * Dark menu font, used for the field's own text and for the plain rows of the popup.
    */
   private final TextFont font;
   private final Vector items;
   /**
    * Index into items; it stays 0 while the list is empty, so code reading the current item must
    * check for an empty list first.
    */
   private volatile int selectedIndex = 0;
   /**
    * Untinted source image, read only when arrowsTinted is first built.
    */
   private static Image arrowsImage;
   private IndicatorScreen indicatorScreen;
   /**
    * Copy of the arrows in shade 1 of the first owner's scheme; fields attached later reuse it
    * whatever their owner's scheme.
    */
   private static Image arrowsTinted;
   /**
    * Scheme used in place of the owner's while the field has focus; built once for all instances.
    */
   private static ColorScheme palette;

   public ChoiceFieldWidget() throws IOException {
      this.font = TextFont.create(PoolDreamsFonts.MENU_FONT, Palette.DARK.getRgb());
      this.items = new Vector();
      synchronized (this.getClass()) {
         // The source is loaded only while no tinted copy exists, since once that copy is built
         // the source is not read again.
         if (arrowsTinted == null)
            arrowsImage = Image.createImage("/images/choicefield/choicearrows.png");
         if (palette == null) {
            palette = new ColorScheme(0.16F, 0.75F, Palette.DARK.getRgb());
         }
      }

      this.setKeyHandler(this);
      this.setHighlighted(true);
   }

   /**
    * Text height plus 8 pixels, the same as one popup row.
    */
   public final synchronized int getPreferredHeight() {
      return this.font.getHeight() + 8;
   }

   /**
    * Appends the item and resets the selection to the first item, without requesting a repaint.
    */
   public final void addItem(String item) {
      if (item == null)
         throw new NullPointerException();
      else {
         this.items.addElement(item);
         this.selectedIndex = 0;
      }
   }

   public final synchronized int getSelectedIndex() {
      return this.selectedIndex;
   }

   /**
    * Accepts 0 to size - 1 only, so on an empty list every index throws.
    */
   public final synchronized void setSelectedIndex(int index) {
      if (index >= 0 && index <= this.items.size() - 1) {
         this.selectedIndex = index;
         this.invalidate();
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Not synchronized; on an empty list elementAt(0) throws ArrayIndexOutOfBoundsException.
    */
   public final String getSelectedItem() {
      return (String) this.items.elementAt(this.selectedIndex);
   }

   /**
    * indexOf compares with equals and returns the first match, so duplicate items always resolve
    * to the earliest one; an absent item throws.
    */
   public final synchronized void setSelectedItem(String item) {
      if (item == null)
         throw new NullPointerException();
      else {
         int idx = this.items.indexOf(item);
         if (idx != -1) {
            this.selectedIndex = idx;
            this.invalidate();
         } else {
            throw new IllegalArgumentException();
         }
      }
   }

   /**
    * Game actions 1, 6 and 8 are the MIDP Canvas UP, DOWN and FIRE. Up or down first moves the
    * selection when it can, then opens the popup; at either end of the list, or on fire, the popup
    * opens with the selection unchanged, and nothing opens while the list is empty.
    */
   public final synchronized void handleKey(int keyCode, int gameAction) {
      if (gameAction == 1 && this.selectedIndex > 0) {
         --this.selectedIndex;
         this.updateArrows();
         this.openPopup();
      } else if (gameAction == 6 && this.selectedIndex < this.items.size() - 1) {
         ++this.selectedIndex;
         this.updateArrows();
         this.openPopup();
      } else if ((gameAction == 8 || gameAction == 6 || gameAction == 1) && !this.items.isEmpty()) {
         this.openPopup();
      }
   }

   /**
    * A new popup is built on each opening, so its size and position follow the current field
    * bounds and item count.
    */
   private final void openPopup() {
      ChoicePopup popupWidget = new ChoicePopup();
      this.getOwner().showPopup(popupWidget);
   }

   public final void onPointer(int screenX, int screenY) {
   }

   // Shows the up/down indicators of the owning screen according to the selection.
   private final synchronized void updateArrows() {
      if (this.indicatorScreen != null) {
         if (this.items.size() > 1) {
            if (this.selectedIndex == 0)
               this.indicatorScreen.setUpIndicator(false);
            else
               this.indicatorScreen.setUpIndicator(true);
            if (this.selectedIndex == this.items.size() - 1) {
               this.indicatorScreen.setDownIndicator(false);
            } else
               this.indicatorScreen.setDownIndicator(true);
         } else {
            this.indicatorScreen.setUpIndicator(false);
            this.indicatorScreen.setDownIndicator(false);
         }
      }
   }

   /**
    * Hides both indicators when focus leaves, because they describe only this field's selection.
    */
   protected final void onDeactivated() {
      super.onDeactivated();
      synchronized (this) {
         if (this.indicatorScreen != null) {
            this.indicatorScreen.setUpIndicator(false);
            this.indicatorScreen.setDownIndicator(false);
         }
      }
   }

   /**
    * Shows the indicators for the current selection again when focus returns.
    */
   protected final void onActivated() {
      super.onActivated();
      this.updateArrows();
   }

   /**
    * The owner is kept as the indicator screen only when it is one; otherwise updateArrows does
    * nothing.
    */
   protected final void onAttached(com.vallazo.ui.Command owner) {
      super.onAttached(owner);
      synchronized (this) {
         if (owner instanceof IndicatorScreen)
            this.indicatorScreen = (IndicatorScreen) owner;
      }

      // The class lock stops two fields that attach at the same time from both building the tinted
      // copy.
      synchronized (this.getClass()) {
         if (arrowsTinted == null) {
            int targetColor = this.getOwner().getColorScheme().getShade(1);
            arrowsTinted = this.tintImage(arrowsImage, targetColor);
         }
      }
   }

   // Paints every non-transparent pixel in the given opaque color.
   private final Image tintImage(Image source, int targetColor) {
      int w = source.getWidth();
      int h = source.getHeight();
      int[] rgb = new int[w * h];
      int[] tinted = new int[w * h];
      source.getRGB(rgb, 0, w, 0, 0, w, h);
      for (int i = 0; i < h; ++i) {
         for (int j = 0; j < w; ++j) {
            // Only fully transparent pixels stay clear; any nonzero alpha, even a partial one,
            // becomes opaque.
            int alpha = (rgb[i * w + j] & 0xFF000000);
            tinted[i * w + j] = alpha == 0 ? 0 : (0xFF000000 | targetColor);
         }
      }
      return Image.createRGBImage(tinted, w, h, true);
   }

   /**
    * A focused field switches to the shared focus scheme. The frame has a light top-left edge and
    * a bottom-right edge whose level lies midway between levels 0 and 2.
    */
   protected final void paint(Graphics g) {
      int widgetW = this.getWidth();
      int widgetH = this.getHeight();
      ColorScheme colors = this.isFocused() ? palette : this.getOwner().getColorScheme();
      g.setColor(colors.getShade(2));
      g.fillRect(1, 1, widgetW - 2, widgetH - 2);
      g.setColor(Palette.LIGHT.getRgb());
      g.drawLine(0, 0, widgetW - 1, 0);
      g.drawLine(0, 1, 0, widgetH - 1);
      float bottomShadow = (colors.getLevel(0) + colors.getLevel(2)) / 2.0F;
      g.setColor(colors.getShade(bottomShadow));
      g.drawLine(1, widgetH - 1, widgetW - 1, widgetH - 1);
      g.drawLine(widgetW - 1, 1, widgetW - 1, widgetH - 1);
      // Anchor 20 is TOP|LEFT; the arrows sit 2 pixels from the left and are centred vertically.
      g.drawImage(arrowsTinted, 2, widgetH / 2 - arrowsTinted.getHeight() / 2, 20);
      if (!this.items.isEmpty()) {
         // Text starts 4 pixels after the arrows and is clipped 2 pixels short of the right edge.
         int textX = 2 + arrowsTinted.getWidth() + 4;
         int availableWidth = widgetW - textX - 2;
         String currentItem = (String) this.items.elementAt(this.selectedIndex);
         int textY = widgetH / 2 - this.font.getHeight() / 2;
         this.font.drawString(g, currentItem, textX, textY, availableWidth);
      }
   }

   /**
    * Popup list drawn over the owner screen. It shows up to three items around the selection, with
    * a scrollbar, and edits the field's selectedIndex in place.
    */
   private final class ChoicePopup extends Widget implements KeyHandler {
      private TextFont font;
      private final int popupWidth;
      private final int popupHeight;
      private final int textWidth;
      private final int rowHeight;
      private final int visibleRows;
      /**
       * Flipped by the blink thread; the selected row is drawn highlighted only while this is
       * true.
       */
      private volatile boolean highlighted;
      /**
       * Set while the blink runs, so that further keys are ignored until the popup closes.
       */
      private volatile boolean closing;
      private final ChoiceFieldWidget owner;

      public ChoicePopup() {
         this.owner = ChoiceFieldWidget.this;
         this.highlighted = true;
         this.closing = false;
         this.setKeyHandler(this);

         try {
            // Light copy of the field's font for the highlighted row; if loading fails, the dark
            // font is used instead.
            this.font = TextFont.create(ChoiceFieldWidget.this.font.getType(), ChoiceFieldWidget.this.font.getSize(), Palette.LIGHT.getRgb());
         } catch (FontLoadException e) {
            this.font = ChoiceFieldWidget.this.font;
         }

         // At most three rows, and fewer when the list is shorter.
         this.visibleRows = ChoiceFieldWidget.this.items.size() < 3 ? ChoiceFieldWidget.this.items.size() : 3;
         // The text column is the field width less the arrows and 4 pixels; the popup adds 9
         // pixels on top of that for its borders and the scrollbar strip.
         this.textWidth = ChoiceFieldWidget.this.getWidth() - (4 + arrowsTinted.getWidth());
         this.rowHeight = ChoiceFieldWidget.this.font.getHeight() + 8;
         this.popupWidth = this.textWidth + 9;
         // Rows plus 2 pixels above and 4 below; for example, a font height of 10 gives a
         // rowHeight of 18 and, with three rows, a popup height of 60.
         this.popupHeight = 2 + this.rowHeight * this.visibleRows + 4;

         // Starts just past the field's arrows, then is shifted left by however far it would pass
         // the owner's right edge.
         int popupScreenX = 2 + arrowsTinted.getWidth() + 2 + ChoiceFieldWidget.this.getX();
         int rightOverflow = popupScreenX + this.popupWidth - ChoiceFieldWidget.this.getOwner().getWidth();
         popupScreenX -= rightOverflow > 0 ? rightOverflow : 0;

         // center the selected row on the field
         int popupScreenY = ChoiceFieldWidget.this.getY() + ChoiceFieldWidget.this.getHeight() / 2;
         // Distance from the popup top to the middle of its first row. With the field at y 50,
         // field height 18, rowHeight 18 and three rows: 59 - (1*18 + 12) - 1 = 28, which puts the
         // middle row's centre at 28 + 21 + 9 = 58, next to the field's centre.
         int popupYOffset = 1 + 2 + this.rowHeight / 2;
         int selectedFullRows = this.visibleRows / 2;
         popupScreenY -= selectedFullRows * this.rowHeight + popupYOffset;
         popupScreenY -= 1;
         // The top clamp is applied first, so the bottom rule wins when both apply.
         if (popupScreenY < 0) {
            popupScreenY = 0;
         }

         int bottomOverflow = popupScreenY + this.popupHeight - ChoiceFieldWidget.this.getOwner().getHeight();
         popupScreenY -= bottomOverflow > 0 ? bottomOverflow : 0;

         this.setBounds(popupScreenX, popupScreenY, this.popupWidth, this.popupHeight);
      }

      /**
       * Moves the field's selection directly without repainting the field; the field is repainted
       * when the popup closes. Fire or the select key starts the closing blink.
       */
      public final synchronized void handleKey(int keyCode, int gameAction) {
         if (!this.closing) {
            if (gameAction == 1 && ChoiceFieldWidget.this.selectedIndex > 0) {
               --ChoiceFieldWidget.this.selectedIndex;
               ChoiceFieldWidget.this.updateArrows();
               this.invalidate();
            } else if (gameAction == 6 && ChoiceFieldWidget.this.selectedIndex < ChoiceFieldWidget.this.items.size() - 1) {
               ++ChoiceFieldWidget.this.selectedIndex;
               ChoiceFieldWidget.this.updateArrows();
               this.invalidate();
            } else if (gameAction == 8 || keyCode == com.vallazo.ui.Command.SELECT_KEY) {
               this.closing = true;
               // blink the selected row, then close the popup
               (new Thread() {
                  public final void run() {
                     long startTime = 0L;
                     // Each frame is due at start + 70 ms × frameCount, so the thread sleeps only
                     // for the time left and a late frame does not delay the ones after it.
                     long startMillis = System.currentTimeMillis();
                     int frameCount = 0;

                     while (true) {
                        // Six toggles return highlighted to its starting value, and the popup
                        // closes after about 420 ms.
                        if (frameCount >= 6) {
                           // Closes through the field's owner, then repaints the field so it shows
                           // the choice, and only then accepts keys again.
                           ChoicePopup.this.owner.getOwner().closePopup();
                           ChoicePopup.this.owner.invalidate();
                           ChoicePopup.this.closing = false;
                           return;
                        }

                        ChoicePopup.this.highlighted = !ChoicePopup.this.highlighted;
                        ChoicePopup.this.invalidate();
                        ChoicePopup.this.repaintNow();
                        startTime = startMillis + 70L * (long) frameCount;
                        long sleepTime = 70L - (System.currentTimeMillis() - startTime);
                        if (sleepTime > 0L) {
                           try {
                              Thread.sleep(sleepTime);
                           } catch (InterruptedException ignored) {
                           }
                        }

                        ++frameCount;
                     }
                  }
               }).start();
            }

         }
      }

      public final void onPointer(int screenX, int screenY) {
      }

      /**
       * Puts the selection in the middle row, then slides the window at either end of the list.
       * With five items and three rows, index 0 gives first row 0 and selected row 0; index 4
       * gives first 3 and row 1, then an overflow of -1 changes that to first 2 and row 2.
       */
      protected final synchronized void paint(Graphics g) {
         int firstVisible = 0;
         int selectedRow = this.visibleRows / 2;
         firstVisible = ChoiceFieldWidget.this.selectedIndex - selectedRow;
         if (firstVisible < 0) {
            selectedRow += firstVisible;
            firstVisible = 0;
         }

         int scrollOverflow = ChoiceFieldWidget.this.items.size() - (firstVisible + this.visibleRows);
         if (scrollOverflow < 0) {
            firstVisible += scrollOverflow;
            selectedRow -= scrollOverflow;
         }

         this.drawRows(this.highlighted, g, selectedRow, firstVisible);
      }

      /**
       * Draws a dark border and a light body that leaves a 4-pixel strip on the right for the
       * scrollbar. When showHighlight is false, the selected row is drawn plain like the others,
       * and this alternation is the blink.
       */
      private final void drawRows(boolean showHighlight, Graphics g, int selectedRow, int firstVisible) {
         ColorScheme palette = this.getOwner().getColorScheme();
         g.setColor(Palette.DARK.getRgb());
         g.fillRect(0, 0, this.popupWidth, this.popupHeight);
         g.setColor(Palette.LIGHT.getRgb());
         g.fillRect(1, 1, this.popupWidth - 5, this.popupHeight - 2);

         int selectedRowY = 3 + selectedRow * this.rowHeight;
         if (showHighlight) {
            g.setColor(palette.getBaseColor());
            g.fillRect(3, selectedRowY, this.textWidth, this.rowHeight);
            String selectedText = (String) ChoiceFieldWidget.this.items.elementAt(ChoiceFieldWidget.this.selectedIndex);
            this.font.drawString(g, selectedText, 5, selectedRowY + 4, this.textWidth - 4);
         }

         for (int row = 0; row < this.visibleRows; ++row) {
            if (!showHighlight || row != selectedRow) {
               // Plain rows use the dark field font at the same y as the highlighted text, which
               // is 3 + 4 plus the row offset.
               int rowY = 7 + row * this.rowHeight;
               String rowText = (String) ChoiceFieldWidget.this.items.elementAt(firstVisible + row);
               ChoiceFieldWidget.this.font.drawString(g, rowText, 5, rowY, this.textWidth - 4);
            }
         }

         this.drawScrollbar(g, selectedRow, firstVisible);
      }

      /**
       * The thumb height is the visible share of the track, at least 2 pixels; for example, 3 of 6
       * items on a 58-pixel track gives 29. At the end of the list the thumb is pinned to the
       * bottom so that rounding leaves no gap.
       */
      private final void drawScrollbar(Graphics g, int selectedRow, int firstVisible) {
         g.setColor(Palette.DARK.getRgb());
         g.fillRect(this.popupWidth - 4, 1, 3, this.popupHeight - 2);
         int barHeight;
         if (this.visibleRows == ChoiceFieldWidget.this.items.size()) {
            barHeight = this.popupHeight - 2;
         } else {
            barHeight = this.visibleRows * (this.popupHeight - 2) / ChoiceFieldWidget.this.items.size();
            if (barHeight < 2) {
               barHeight = 2;
            }
         }

         int barY;
         if (firstVisible + this.visibleRows == ChoiceFieldWidget.this.items.size()) {
            barY = this.popupHeight - 1 - barHeight;
         } else {
            barY = firstVisible * (this.popupHeight - 2) / ChoiceFieldWidget.this.items.size() + 1;
         }

         g.setColor(Palette.LIGHT.getRgb());
         g.fillRect(this.popupWidth - 3, barY, 2, barHeight);
      }
   }
}
