package com.vallazo.ui.widgets.viewbox;

import com.vallazo.ui.BitmapFont;

import javax.microedition.lcdui.Graphics;

public final class TextItem implements ViewItem {

  private final String text;

  private final BitmapFont textRenderer;

  private final Alignment alignment;

  private int width;

  private int height;

  private boolean ready;

  public TextItem(String text, BitmapFont textRenderer) {
    ready = false;

    if (text == null || textRenderer == null)
      throw new NullPointerException();

    this.text = text;
    this.textRenderer = textRenderer;
    alignment = Alignment.LEFT;
  }

  public final synchronized void paint(Graphics g, int x, int y,
          int clipOffset, int clipHeight) {

    if (!ready)
      throw new IllegalStateException();

    if (width == 0)
      return;

    textRenderer.drawWrapped(g, text, x, y, width, clipHeight, clipOffset);
  }

  public final Alignment getAlignment() {
    return alignment;
  }

  public final synchronized int getHeight() {
    if (!ready)
      throw new IllegalStateException();
    return height;
  }

  public final synchronized int getWidth() {
    if (!ready)
      throw new IllegalStateException();
    return width;
  }

  public final synchronized void layout(int parentWidth) {
    if (parentWidth <= textRenderer.getMaxWidth()) {
      width = 0;
      height = 0;
    }
    else {
      width = parentWidth;
      height = textRenderer.getWrappedHeight(text, width);
    }
    ready = true;
  }

  public final void unload() {
  }

  public final void load() {
  }

  public final void setContainer(ViewBox container) {
  }

}
