/*
 * Scrollable, focusable widget that stacks view items vertically with 6-pixel gaps inside a
 * bordered frame that has a scroll bar column. Items are laid out to the inner width when they are
 * added and again when the box is resized; contentHeight tracks their summed height. Up and down
 * game keys move scrollOffset in steps. After each move the owner's scroll indicators are updated,
 * the box is repainted, and items near the visible window are loaded or unloaded. addItems needs a
 * prior setBounds or setSize call.
 */
package com.vallazo.ui.widgets.viewbox;

import com.vallazo.ui.Widget;
import com.vallazo.ui.KeyListener;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.FlagListener;
import com.vallazo.ui.UiCanvas;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ViewBox extends Widget implements KeyListener {

  // Inner padding of the box
  private static final int PADDING = 8;

  // Horizontal space taken by the scroll bar column
  private static final int SCROLLBAR_WIDTH = 13;

  // Pixels scrolled per key press
  private static final int SCROLL_PX = 10;

  // Distance outside the visible area within which items stay loaded
  private static final int RESERVE = 50;

  /**
   * Items in display order; their order sets their vertical positions.
   */
  private final Vector items;

  /**
   * Content pixels scrolled above the visible area; scrollByKey keeps it between 0 and the maximum
   * offset.
   */
  private int scrollOffset;

  /**
   * Sum of item heights plus a 6-pixel gap between neighbours, with no gap after the last item.
   */
  private int contentHeight;

  private boolean laidOut;

  private FlagListener scrollControls;

  public ViewBox() {
    laidOut = false;
    scrollOffset = 0;
    contentHeight = 0;

    items = new Vector();
    setKeyListener(this);
    setFocusable(true);
  }

  public final synchronized void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    // Before the first call no items can exist, since addItems requires laidOut, so only later
    // calls relayout the items to the new width.
    if (laidOut)
      recalculateContentHeight();
    laidOut = true;
  }

  public final synchronized void setSize(int w, int h) {
    super.setSize(w, h);
    if (laidOut)
      recalculateContentHeight();
    laidOut = true;
  }

  private final void recalculateContentHeight() {
    contentHeight = 0;

    Enumeration i = items.elements();
    ViewItem item;
    while (i.hasMoreElements()) {
      item = (ViewItem) i.nextElement();
      // Inner width is the box width minus the padding and the scroll bar column; for example, 176
      // - 8 - 13 = 155.
      item.layout(getWidth() - PADDING - SCROLLBAR_WIDTH);
      contentHeight += item.getHeight() + 6;
    }

    // Every item added a trailing gap, so the last one is taken back; heights 20 and 30 give
    // 20+6+30+6-6 = 56.
    if (items.size() != 0)
      contentHeight -= 6;
  }

  public final synchronized void refresh() {
    updateScrollControls();
  }

  public final synchronized void addItems(ViewItem[] array) {
    if (!laidOut)
      throw new IllegalStateException();

    for (int index = 0; index < array.length; index++) {

      items.addElement(array[index]);
      array[index].layout(getWidth() - PADDING - SCROLLBAR_WIDTH);
      array[index].setContainer(this);

      // The gap goes before every item except the first, which matches recalculateContentHeight.
      if (items.size() > 1)
        contentHeight += 6;

      contentHeight += array[index].getHeight();
    }
  }

  public final void clearItems() {
    synchronized (this) {

      Enumeration i = items.elements();
      ViewItem item;
      while (i.hasMoreElements()) {
        item = (ViewItem) i.nextElement();
        item.setContainer(null);
      }

      items.removeAllElements();

      contentHeight = 0;
      scrollOffset = 0;
    }
    repaint();
  }

  protected final void setOwner(UiCanvas owner) {
    super.setOwner(owner);
    synchronized (this) {
      // Only an owner that implements FlagListener becomes the target for scroll indicators.
      if (owner instanceof FlagListener) {
        scrollControls = (FlagListener) owner;
      }
    }
  }

  protected final void paintContent(Graphics g) {

    // Background
    int w = getWidth();
    int h = getHeight();
    ColorRamp ramp = getOwner().getColorScheme();
    g.setColor(Color.BLACK.getRgb());
    g.fillRect(0, 0, w, h);

    // Borders
    g.setColor(ramp.getColor(1));
    g.drawLine(1, 4, w - 2, 4);
    g.drawLine(1, h - 5, w - 2, h - 5);
    g.drawLine(4, 1, 4, h - 2);
    g.drawLine(w - 5, 1, w - 5, h - 2);
    g.drawLine(w - 10, 1, w - 10, h - 2);

    g.setColor(ramp.getColor(0));
    g.fillRect(5, 5, w - 15, h - 10);

    // Scroll bar
    int sh = Math.min((getHeight() - 12)
            * (getHeight() - PADDING - PADDING) / Math.max(contentHeight, 1),
            getHeight() - 12);
    // The thumb length is the track (height minus 12) scaled by the share of content that fits,
    // capped at the track and never below 3. With height 100 and content 400: track 88, inner
    // height 84, and 88*84/400 = 18.
    int ss = Math.max(sh, 3);
    // The thumb position maps scrollOffset onto the track; an offset of 100 out of 400 gives
    // 88*100/400 = 22, and then sy = max(22+18-88, 0) = 0.
    int sbPos = (getHeight() - 12) * scrollOffset / Math.max(contentHeight, 1);
    int sy = Math.max(sbPos + ss - (getHeight() - 12), 0);
    int sz = sbPos - sy;

    // At the maximum offset the thumb is pinned to the end of the track so that rounding leaves no
    // gap. Offset 316 out of 400 gives 88-18 = 70 instead of 88*316/400 = 69.
    if (scrollOffset >= contentHeight - (getHeight() - PADDING - PADDING))
      sz = getHeight() - 12 - ss;
    else
      sz = sbPos - sy;

    g.setColor(ramp.getBaseColor());
    // The thumb is drawn in the column between the two right border lines, 6 pixels below the top.
    g.fillRect(w - PADDING, sz + 6, 2, ss);

    // Clipping parameters
    int draw1 = scrollOffset;
    // draw1 and draw2 bound the visible window in content coordinates; the inner height is the box
    // height minus the padding on both sides.
    int draw2 = draw1 + (getHeight() - PADDING - PADDING);

    // Draw items
    int acc = 0;
    int ii = 0;
    Enumeration i = items.elements();
    ViewItem item;
    int y = 0;

    while (i.hasMoreElements()) {

      item = (ViewItem) i.nextElement();

      if (ii != 0)
        acc += 6;

      y = acc;
      acc += item.getHeight();

      // An item is painted only if its bottom or its top lies in the window, or it spans the whole
      // window.
      if (!((acc >= draw1 && acc <= draw2) || (y >= draw1 && y <= draw2) || (y < draw1 && acc > draw2))) {
        ii++;
        continue;
      }

      // Get width and subtract from container width to get leftover
      int x = 0;
      Alignment align = item.getAlignment();
      if (align == Alignment.LEFT) {
        x = 0;
      }
      else if (align == Alignment.CENTER) {
        // Centring uses the inner width; a 40-pixel item in 155 gets 155/2 - 40/2 = 77 - 20 = 57.
        x = (getWidth() - PADDING - SCROLLBAR_WIDTH) / 2 - item.getWidth() / 2;
      }
      else {
        x = getWidth() - SCROLLBAR_WIDTH - PADDING - item.getWidth();
      }

      // Clip the widget to the visible region of the container
      int th0 = Math.max(y - scrollOffset, 0);
      // th0 is the item's screen top, clamped to 0 when the item starts above the window, and th2
      // is the number of its rows that are visible. With offset 100, an item spanning 90 to 150
      // and inner height 84: th0 = 0, th1 = 150, th2 = 50, and the item paints from its own row
      // 10.
      int th1 = Math.min(acc, draw2);
      int hh = th1 - scrollOffset;
      int th2 = hh - th0;

      // Delegate to the widget
      item.paint(g, x + PADDING, th0 + PADDING, Math.max(scrollOffset - y, 0),
              th2);

      ii++;
    }
  }

  protected final void onDeactivate() {
    super.onDeactivate();
    synchronized (this) {
      if (scrollControls != null) {
        // Both indicators are switched off while the box is inactive.
        scrollControls.setUpIndicator(false);
        scrollControls.setDownIndicator(false);
      }
    }
  }

  protected final void onActivate() {
    super.onActivate();
    updateScrollControls();
  }

  protected final void onShow() {
    setItemsVisible(true);
  }

  protected final void onHide() {
    setItemsVisible(false);
  }

  public final void keyPressed(int keyCode, int gameAction) {
    scrollByKey(keyCode, gameAction);
  }

  public final void keyRepeated(int keyCode, int gameAction) {
    scrollByKey(keyCode, gameAction);
  }

  private final void scrollByKey(int keyCode, int gameAction) {

    boolean scrolled = false;
    int oldOffset = scrollOffset;
    // maxOffset is content height minus inner height. It is negative when the content fits, and
    // DOWN then does nothing.
    int maxOffset = contentHeight - (getHeight() - PADDING - PADDING);

    synchronized (this) {

      if (gameAction == Canvas.UP && scrollOffset > 0) {
        scrollOffset = Math.max(scrollOffset - SCROLL_PX, 0);
        scrolled = true;
      }
      else if (gameAction == Canvas.DOWN && scrollOffset < maxOffset) {
        scrollOffset = Math.min(scrollOffset + SCROLL_PX, maxOffset);
        scrolled = true;
      }
    }

    if (scrolled) {
      updateScrollControls();
      repaint();
      // delta is positive when scrolling down, usually 10, and smaller when the scroll is clamped
      // at a limit.
      adjustItemVisibility(scrollOffset - oldOffset);
    }
  }

  private final void setItemsVisible(boolean visible) {
    int acc = 0;
    int ii = 0;
    // The load window reaches RESERVE pixels past both edges of the visible area, so items just
    // off screen are already loaded when they scroll in.
    int draw1 = scrollOffset - RESERVE;
    int draw2 = scrollOffset + (getHeight() - PADDING - PADDING) + RESERVE;
    int y = 0;
    ViewItem item;

    Enumeration i = items.elements();
    while (i.hasMoreElements()) {

      item = (ViewItem) i.nextElement();

      if (ii != 0)
        acc += 6;

      y = acc;
      acc += item.getHeight();

      if ((acc >= draw1 && acc <= draw2) || (y >= draw1 && y <= draw2)
              || (y < draw1 && acc > draw2)) {

        if (visible)
          item.load();
        else
          item.unload();
      }

      ii++;
    }
  }

  private final void adjustItemVisibility(int delta) {
    int acc = 0;
    int ii = 0;
    int draw2 = (scrollOffset + (getHeight() - PADDING - PADDING));
    int visible = 0;
    int lastVisible = 0;
    int lastBottom = 0;
    ViewItem item;

    Enumeration i = items.elements();
    while (i.hasMoreElements()) {

      item = (ViewItem) i.nextElement();

      if (ii != 0)
        acc += 6;

      acc += item.getHeight();

      // scrollOffset already holds the new offset, so lastVisible is how far the item's bottom
      // lies above the new window top, and visible is that distance before the scroll. With bottom
      // 40, old offset 80 and new offset 100: 60 now and 40 before, so the item leaves the
      // 50-pixel reserve and is unloaded.
      lastVisible = Math.max(scrollOffset - acc, 0);
      visible = Math.max(lastVisible - delta, 0);

      if (lastVisible <= RESERVE) {
        if (visible > RESERVE) {
          item.load();
        }
      }
      else {
        if (visible <= RESERVE) {
          item.unload();
        }
      }

      // The same test below the window uses the distance of the item's top past the new window
      // bottom, and adding delta gives the old distance. An item that enters the reserve is
      // loaded, and one that leaves it is unloaded.
      lastBottom = Math.max(acc - item.getHeight() - draw2, 0);
      visible = Math.max(lastBottom + delta, 0);

      if (lastBottom <= RESERVE) {
        if (visible > RESERVE) {
          item.load();
        }
      }
      else {
        if (visible <= RESERVE) {
          item.unload();
        }
      }

      ii++;
    }
  }

  public final synchronized void updateScrollControls() {
    if (scrollControls != null) {

      if (scrollOffset > 0)
        scrollControls.setUpIndicator(true);
      else
        scrollControls.setUpIndicator(false);

      // The down indicator stays off when the content fits, because the maximum offset is then not
      // positive.
      if (scrollOffset < contentHeight - (getHeight() - PADDING - PADDING))
        scrollControls.setDownIndicator(true);
      else
        scrollControls.setDownIndicator(false);
    }
  }

}
