/*
 * Contract that a ViewBox uses to lay out, position, paint, load and release each stacked item.
 */
package com.vallazo.ui.widgets.viewbox;

import javax.microedition.lcdui.Graphics;

public interface ViewItem {

  void layout(int parentWidth);
  
  void paint(Graphics g, int x, int y, int clipOffset, int clipHeight);

  Alignment getAlignment();
  
  int getHeight();
  
  int getWidth();
 
  void load();
  
  void unload();
  
  void setContainer(ViewBox container);
  
}
