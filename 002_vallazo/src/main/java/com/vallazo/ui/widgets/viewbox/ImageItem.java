/*
 * View item that shows an image read from a resource path and draws a crossed placeholder box
 * until the image is available. The owning ViewBox calls layout before paint. load starts a
 * background thread that reads the image and, if the placeholder has already been drawn, asks the
 * container to repaint. Fields shared by painting and loading are guarded by the object's monitor.
 * unload drops the image, so a later load must read it again.
 */
package com.vallazo.ui.widgets.viewbox;

import com.vallazo.ui.Color;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem implements ViewItem {

  private final String path;

  private Image image;

  private Alignment alignment;

  private int width;

  private int height;

  private ViewBox container;

  private boolean laidOut;

  private boolean placeholderShown;

  public ImageItem(String path, int width, int height) {
    laidOut = false;
    placeholderShown = false;

    if (path == null)
      throw new NullPointerException();

    this.path = path;
    this.width = width;
    this.height = height;
    alignment = Alignment.CENTER;
  }

  public final synchronized void paint(Graphics g, int x, int y,
          int clipOffset, int clipHeight) {

    if (!laidOut)
      throw new IllegalStateException();

    if (width == 0)
      return;

    int oldClipX = g.getClipX();
    int oldClipY = g.getClipY();
    int oldClipWidth = g.getClipWidth();
    int oldClipHeight = g.getClipHeight();
    // clipRect intersects with the current clip, so the item cannot draw past clipHeight rows from
    // y; the caller's clip is restored at the end.
    g.clipRect(x, y, width, clipHeight);

    if (image != null) {
      // The image is shifted up by clipOffset, so the rows scrolled above the visible top fall
      // outside the clip.
      g.drawImage(image, x, y - clipOffset, Graphics.LEFT | Graphics.TOP);
    }
    else {
      g.setColor(Color.BLACK.getRgb());
      g.drawLine(x, y - clipOffset, x + width, y - clipOffset + height);
      g.drawLine(x, y - clipOffset + height, x + width, y - clipOffset);
      g.drawRect(x, y - clipOffset, width - 1, height - 1);
      // Recorded so that loadImage knows the placeholder is on screen and a repaint is needed once
      // the real image arrives.
      placeholderShown = true;
    }

    g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
  }

  public final synchronized Alignment getAlignment() {
    return alignment;
  }

  public final synchronized int getHeight() {
    return height;
  }

  public final synchronized int getWidth() {
    return width;
  }

  public final synchronized void layout(int parentWidth) {
    // A parent narrower than the image gives the item zero height, so it takes no vertical space;
    // nothing in this class restores the height afterwards.
    if (parentWidth < width) {
      height = 0;
    }
    laidOut = true;
  }

  public final synchronized void unload() {
    image = null;
    placeholderShown = false;
  }

  public final void load() {
    new Thread() {

      public final void run() {
        ImageItem.this.loadImage();
      }

    }.start();
  }

  private final void loadImage() {
    Image theImage = null;

    try {
      theImage = Image.createImage(path);

      // Discard images whose size doesn't match the declared one
      if (theImage.getHeight() != height || theImage.getWidth() != width)
        theImage = null;
    }
    catch (IOException e) {
      theImage = null;
    }

    boolean imageShown = false;

    // Only the hand-off is done under the lock, so painting is not blocked while the slow resource
    // read above runs.
    synchronized (this) {
      image = theImage;
      if (placeholderShown && image != null) {
        imageShown = true;
      }
    }

    if (imageShown) {
      container.repaint();
    }
  }

  public final void setContainer(ViewBox container) {
    this.container = container;
  }

}
