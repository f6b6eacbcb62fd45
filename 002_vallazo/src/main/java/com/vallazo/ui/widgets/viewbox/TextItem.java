/*
 * View item that draws a fixed string in a bitmap font, word-wrapped to the width set by layout.
 * layout must run before paint, getWidth or getHeight. The load, unload and container hooks do
 * nothing, because text needs no resources.
 */
package com.vallazo.ui.widgets.viewbox;

import com.vallazo.ui.BitmapFont;

import javax.microedition.lcdui.Graphics;

public final class TextItem implements ViewItem {

  private final String text;

  private final BitmapFont font;

  private final Alignment alignment;

  private int width;

  private int height;

  private boolean laidOut;

  public TextItem(String text, BitmapFont font) {
    laidOut = false;

    if (text == null || font == null)
      throw new NullPointerException();

    this.text = text;
    this.font = font;
    alignment = Alignment.LEFT;
  }

  public final synchronized void paint(Graphics g, int x, int y,
          int clipOffset, int clipHeight) {

    if (!laidOut)
      throw new IllegalStateException();

    if (width == 0)
      return;

    font.drawWrapped(g, text, x, y, width, clipHeight, clipOffset);
  }

  public final Alignment getAlignment() {
    return alignment;
  }

  public final synchronized int getHeight() {
    if (!laidOut)
      throw new IllegalStateException();
    return height;
  }

  public final synchronized int getWidth() {
    if (!laidOut)
      throw new IllegalStateException();
    return width;
  }

  public final synchronized void layout(int parentWidth) {
    // A parent no wider than the widest glyph collapses the item to zero size, and paint then
    // draws nothing. With a parent of 120 and a maximum glyph width of 10, the width becomes 120
    // and the height becomes the text's wrapped height at 120 pixels.
    if (parentWidth <= font.getMaxWidth()) {
      width = 0;
      height = 0;
    }
    else {
      width = parentWidth;
      height = font.getWrappedHeight(text, width);
    }
    laidOut = true;
  }

  public final void unload() {
  }

  public final void load() {
  }

  public final void setContainer(ViewBox container) {
  }

}
