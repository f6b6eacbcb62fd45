/*
 * Shows which of four directions are active: each active direction draws its tinted arrow icon at
 * one shared centred spot, between two striped edge bars. The source icons are loaded once per
 * class in the constructor. The tinted icons and the edge bars are built once, under the class
 * lock, on the first attach, from that owner's colour scheme, and every later instance reuses
 * them. paint reads these images, so an instance must be attached before it is painted.
 */
package com.vallazo.ui.widgets;

import com.vallazo.ui.ColorScheme;
import com.vallazo.ui.Command;
import com.vallazo.ui.Palette;
import com.vallazo.ui.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectionViewWidget extends Widget {
   /**
    * Its height is fixed by the first instance that attaches.
    */
   private static volatile Image edgeImage;
   private static volatile Image upImage, downImage, leftImage, rightImage;
   private static volatile Image upTinted, downTinted, leftTinted, rightTinted;
   /**
    * Each flag is set by its own setter, which also requests a repaint.
    */
   private volatile boolean upActive = false;
   private volatile boolean downActive = false;
   private volatile boolean leftActive = false;
   private volatile boolean rightActive = false;

   public DirectionViewWidget() throws IOException {
      synchronized (this.getClass()) {
         if (upImage == null)
            upImage = Image.createImage("/images/directionview/up.png");
         if (downImage == null)
            downImage = Image.createImage("/images/directionview/down.png");
         if (leftImage == null)
            leftImage = Image.createImage("/images/directionview/left.png");
         if (rightImage == null)
            rightImage = Image.createImage("/images/directionview/right.png");
      }
      // At least 50 by 15 pixels.
      this.setMinimumSize(50, 15);
   }

   public final void setUpActive(boolean state) {
      this.upActive = state;
      this.invalidate();
   }

   public final void setDownActive(boolean state) {
      this.downActive = state;
      this.invalidate();
   }

   public final void setLeftActive(boolean state) {
      this.leftActive = state;
      this.invalidate();
   }

   public final void setRightActive(boolean state) {
      this.rightActive = state;
      this.invalidate();
   }

   /**
    * Overridden to do nothing, so this widget never shows a highlight.
    */
   public final void setHighlighted(boolean state) {
   }

   protected final void onAttached(com.vallazo.ui.Command owner) {
      super.onAttached(owner);
      synchronized (this.getClass()) {
         // upTinted also marks that all the shared images have been built.
         if (upTinted == null) {
            this.buildTintedImages();
            this.buildEdgeImage();
         }
      }
   }

   // Striped bar of alternating transparent and foreground rows.
   private final void buildEdgeImage() {
      int fg = this.getOwner().getColorScheme().getShade(1);
      int bg = 0;
      // Six pixels wide and 9 pixels shorter than the widget at first attach, so the widget must
      // be taller than 9 pixels then. Even rows are 0, which is fully transparent, and odd rows
      // take shade 1.
      int h = this.getHeight() - 9;
      int[] rgbData = new int[6 * h];
      for (int i = 0; i < h; ++i) {
         for (int j = 0; j < 6; ++j)
            rgbData[i * 6 + j] = i % 2 == 0 ? bg : fg;
      }
      edgeImage = Image.createRGBImage(rgbData, 6, h, true);
   }

   private final void buildTintedImages() {
      // The icons take the owner's base colour, unlike the stripes, which use shade 1.
      int targetColor = this.getOwner().getColorScheme().getBaseColor();
      upTinted = this.tintImage(upImage, targetColor);
      downTinted = this.tintImage(downImage, targetColor);
      leftTinted = this.tintImage(leftImage, targetColor);
      rightTinted = this.tintImage(rightImage, targetColor);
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
            // Partially transparent pixels become fully opaque.
            int alpha = (rgb[i * w + j] & 0xFF000000);
            tinted[i * w + j] = alpha == 0 ? 0 : (0xFF000000 | targetColor);
         }
      }
      return Image.createRGBImage(tinted, w, h, true);
   }

   protected final void paint(Graphics canvas) {
      int width = this.getWidth();
      int height = this.getHeight();
      ColorScheme palette = this.getOwner().getColorScheme();
      // Dark background, a shade 0 band from y 5 that leaves 2 pixels at the bottom, and a shade 1
      // line at y 2.
      canvas.setColor(Palette.DARK.getRgb());
      canvas.fillRect(0, 0, width, height);
      canvas.setColor(palette.getShade(0));
      canvas.fillRect(0, 5, width, height - 7);
      canvas.setColor(palette.getShade(1));
      canvas.drawLine(0, 2, width - 1, 2);
      int iconW = upTinted.getWidth();
      int iconH = upTinted.getHeight();
      int iconX = width / 2 - iconW / 2;
      int iconY = 0;
      // All icons share one spot, so several active directions overlap; anchor 20 is TOP|LEFT.
      if (this.upActive)
         canvas.drawImage(upTinted, iconX, 7, 20);
      if (this.downActive)
         canvas.drawImage(downTinted, iconX, 7, 20);
      if (this.leftActive)
         canvas.drawImage(leftTinted, iconX, 7, 20);
      if (this.rightActive)
         canvas.drawImage(rightTinted, iconX, 7, 20);
      // The stripes sit 2 pixels outside the icon on each side.
      int leftEdgeX = iconX - 2 - edgeImage.getWidth();
      int rightEdgeX = iconX + iconW + 2;
      canvas.drawImage(edgeImage, leftEdgeX, 6, 20);
      canvas.drawImage(edgeImage, rightEdgeX, 6, 20);
   }
}
