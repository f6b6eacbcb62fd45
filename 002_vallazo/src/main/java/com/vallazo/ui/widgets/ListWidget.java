/*
 * Shows a vertical list of text rows, each with an optional icon, and keeps the selected row
 * centred. Up and down key events change selectedIndex, and onSelectionChanged then refreshes the
 * owner's arrow indicators, the counter label and the position listener, and repaints. Fire
 * reports the selected text to the selection sink. A Timer flips arrowsVisible every 500 ms to
 * blink the side arrows; activate and show start it, and requestStop, the timer task and
 * startBlinking hand off through stopRequested to stop it. The arrow images are static and shared
 * by all instances.
 */
package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.StandardFontSizes;
import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.FlagListener;
import com.vallazo.ui.IntListener;
import com.vallazo.ui.KeyListener;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.Widget;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListWidget extends Widget implements KeyListener {

    /**
     * Source arrow bitmap, loaded once for all instances; createTintedArrows uses only its alpha
     * as a mask.
     */
    private static Image arrowImage;

    private final int itemHeight;
    /**
     * Shared recoloured copy drawn by paintArrows; it is built once under the class lock in
     * setOwner, so it carries the base colour of whichever owner first received a ListWidget.
     */
    private static Image tintedArrowImage;
    private final BitmapFont itemFont;
    private FlagListener arrowControls;
    private IntListener positionListener;
    private Label counterLabel;
    private TextSink selectionListener;
    private final Vector items;
    /**
     * Row index of the highlighted item; while the list is non-empty, handleKey keeps it within
     * 0..items.size()-1.
     */
    private volatile int selectedIndex = 0;
    private volatile int scrollOffset;
    private volatile int totalCount;
    private volatile boolean arrowsVisible = true;
    /**
     * requestStop sets this and the timer task clears it once it has cancelled the timer;
     * startBlinking waits while it is true.
     */
    private volatile boolean stopRequested = false;
    /**
     * Timer ticks left during which the arrows stay shown before toggling resumes;
     * onSelectionChanged sets it to 2, so the arrows stay solid for about a second after each
     * move.
     */
    private int blinkHoldTicks = 0;
    private Timer blinkTimer;

    public ListWidget() throws IOException {
        super();
        this.items = new Vector(10);
        this.itemFont = BitmapFont.getStandard(StandardFontSizes.BODY,
                                               Color.BLACK.getRgb());
        this.itemHeight = 21;
        // Because the class is final, getClass() is ListWidget.class, so this is the same lock
        // setOwner uses for the shared images.
        synchronized (getClass()) {
            if (arrowImage == null) {
                arrowImage = Image.createImage("/images/list/arrows.png");
            }
        }

        setKeyListener(this);
        setFocusable(true);
    }

    public final int getPreferredWidth() {
        return 130;
    }

    public final int getPreferredHeight() {
        return 148;
    }

    public final synchronized void setSelectionListener(final TextSink l) {
        this.selectionListener = l;
    }

    public final synchronized void setPositionListener(final IntListener listener) {
        this.positionListener = listener;
    }

    public final void addItem(final String text, final Image image) {
        items.addElement(new ListItem(text, image));
    }

    public final void setItem(final int pos, final String text, final Image image) {
        items.setElementAt(new ListItem(text, image), pos);
    }

    /**
     * Moves the selection back to the first row without notifying the position listener;
     * indicators are refreshed only while active, since onDeactivate switched them off.
     */
    public final void reset() {
        selectedIndex = 0;
        updateCounter();
        if (isActive()) {
            updateArrows();
        }
        repaint();
    }

    /**
     * Precondition: the list is non-empty, because Vector.elementAt throws
     * ArrayIndexOutOfBoundsException when selectedIndex is past the end.
     */
    public final String getSelectedLabel() {
        return items.elementAt(selectedIndex).toString();
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Absolute position shown by the counter: the scroll offset plus the selected row.
     */
    public final int getIndex() {
        return scrollOffset + selectedIndex;
    }

    public final synchronized void keyPressed(final int keyCode, final int gameAction) {
        handleKey(keyCode, gameAction);
    }

    /**
     * Held keys repeat the same move, so holding DOWN walks one row per repeat event until it
     * reaches the last row.
     */
    public final void keyRepeated(final int keyCode, final int gameAction) {
        handleKey(keyCode, gameAction);
    }

    private final synchronized void handleKey(final int keyCode,
                                      final int gameAction) {
        // Selection is reported only when a listener is set and at least one item exists, which
        // keeps getSelectedLabel in range; any other key falls through to navigation.
        if ((keyCode == -23 || gameAction == Canvas.FIRE)
                && selectionListener != null && !items.isEmpty()) {
            selectionListener.accept(getSelectedLabel());
        } else {
            // The bounds checks stop at the ends rather than wrapping: UP on row 0 and DOWN on the
            // last row do nothing and fire no callbacks.
            if (gameAction == Canvas.UP && selectedIndex > 0) {
                selectedIndex--;
                onSelectionChanged();
            } else if (gameAction == Canvas.DOWN
                       && selectedIndex < items.size() - 1) {
                selectedIndex++;
                onSelectionChanged();
            }
        }
    }

    /**
     * Runs under the lock taken by handleKey. Arrows are forced visible and held for two ticks so
     * they do not blink off right after a move.
     */
    private final void onSelectionChanged() {
        arrowsVisible = true;
        blinkHoldTicks = 2;
        updateArrows();
        repaint();
        updateCounter();
        if (positionListener != null) {
            positionListener.onIndexChanged(selectedIndex);
        }
    }

    /**
     * The up indicator is off at the first row and the down indicator off at the last; with 0 or 1
     * items both are off. For example, with 5 items and row 4 selected, up is on and down is off.
     */
    private final synchronized void updateArrows() {
        if (arrowControls != null) {
            if (items.size() > 1) {
                if (selectedIndex == 0) {
                    arrowControls.setUpIndicator(false);
                } else {
                    arrowControls.setUpIndicator(true);
                }
                if (selectedIndex == items.size() - 1) {
                    arrowControls.setDownIndicator(false);
                } else {
                    arrowControls.setDownIndicator(true);
                }
            } else {
                arrowControls.setUpIndicator(false);
                arrowControls.setDownIndicator(false);
            }
        }
    }

    /**
     * Builds text such as "3/10" from getIndex and totalCount; it does nothing until a counter
     * label is attached.
     */
    private final void updateCounter() {
        if (counterLabel != null) {
            counterLabel.setText(new StringBuffer().append(getIndex())
                                    .append("/").append(totalCount).toString());
        }
    }

    /**
     * An owner that implements FlagListener also receives the arrow indicators. The tinted arrows
     * need the owner's colour scheme, so they can only be built here and not in the constructor.
     */
    protected final synchronized void setOwner(final UiCanvas owner) {
        super.setOwner(owner);
        if (owner instanceof FlagListener) {
            arrowControls = (FlagListener) owner;
        }
        synchronized (getClass()) {
            if (tintedArrowImage == null) {
                createTintedArrows();
            }
        }
    }

    /**
     * Precondition: arrowImage is loaded and the owner is set. For example, a half-transparent
     * 0x80FFFFFF pixel becomes 0xFF000000 | base, and a pixel with zero alpha stays 0.
     */
    private final void createTintedArrows() {
        final int target = getOwner().getColorScheme().getBaseColor();
        final int w = arrowImage.getWidth();
        final int h = arrowImage.getHeight();
        final int[] orig = new int[w * h];
        final int[] copy = new int[w * h];

        arrowImage.getRGB(orig, 0, w, 0, 0, w, h);

        // every non-transparent pixel becomes opaque in the base color
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                copy[y * w + x] = (orig[y * w + x] & 0xff000000) == 0
                                  ? 0
                                  : 0xff000000 | target;
            }
        }

        // processAlpha true keeps the zero-alpha pixels transparent.
        tintedArrowImage = Image.createRGBImage(copy, w, h, true);
    }

    /**
     * Indicators are switched off first so a deactivated list leaves no stale arrows; blinking
     * then stops on the next timer tick.
     */
    protected final void onDeactivate() {
        super.onDeactivate();
        synchronized (this) {
            if (arrowControls != null) {
                arrowControls.setUpIndicator(false);
                arrowControls.setDownIndicator(false);
            }
        }
        requestStop();
    }

    protected final void onActivate() {
        super.onActivate();
        updateArrows();
        startBlinking();
    }

    protected final void onShow() {
        startBlinking();
    }

    protected final void onHide() {
        requestStop();
    }

    /**
     * wait() releases this monitor, so a pending timer task can run its stop branch and notifyAll;
     * only then is a new timer made, and at most one blink timer exists at a time. If a timer is
     * running and no stop is pending, the call does nothing; if the thread is interrupted,
     * blinking is not restarted.
     */
    private final synchronized void startBlinking() {
        try {
            while (stopRequested) {
                wait();
            }
        } catch (InterruptedException ex) {
            return;
        }

        if (blinkTimer == null) {
            blinkTimer = new Timer();

            // The first tick comes after 500 ms and then every 500 ms; each tick either spends one
            // hold tick or flips arrow visibility.
            blinkTimer.schedule(new TimerTask() {
                public final void run() {
                    synchronized (ListWidget.this) {
                        if (!stopRequested) {
                            if (blinkHoldTicks != 0) {
                                blinkHoldTicks--;
                            } else {
                                arrowsVisible = !arrowsVisible;
                            }
                        } else {
                            // Restores the resting state (arrows shown, no hold), clears the flag
                            // and the timer reference, then wakes any startBlinking waiting on
                            // that flag.
                            blinkHoldTicks = 0;
                            arrowsVisible = true;
                            stopRequested = false;
                            blinkTimer.cancel();
                            blinkTimer = null;
                            ListWidget.this.notifyAll();
                        }
                    }
                    // Called after the lock is released, so the timer thread does not hold this
                    // widget's monitor while requesting the repaint.
                    repaint();
                }
            }, 500, 500);
        }
    }

    /**
     * A stop is flagged only when a timer exists; otherwise nothing would ever clear the flag, and
     * the next startBlinking would wait forever.
     */
    private final synchronized void requestStop() {
        if (blinkTimer != null) {
            stopRequested = true;
        }
    }

    /**
     * Drawing order: black background, four ramp-colour-1 frame lines, a ramp-colour-0 well, then
     * the rows and the arrows. At the 130-pixel preferred width the well starts at x 12 and is 106
     * pixels wide.
     */
    protected final void paintContent(final Graphics gfx) {
        final int width = getWidth();
        final int height = getHeight();
        final ColorRamp ramp = getOwner().getColorScheme();
        final int border = 8;
        final int lineTrim = 1;
        final int listTrim = 3;
        final int listLeftMargin = 4;

        gfx.setColor(Color.BLACK.getRgb());
        gfx.fillRect(0, 0, width, height);

        final int listX = 0;
        final int listY = 0;
        final int listWidth = width - border * 3;

        gfx.setColor(ramp.getColor(1));
        gfx.drawLine(border, listTrim + 3, width - border - lineTrim, listTrim + 3);
        gfx.drawLine(border, height - listTrim - listLeftMargin, width
                     - border - lineTrim, height - listTrim
                     - listLeftMargin);
        gfx.drawLine(border + listTrim, listTrim, border
                     + listTrim, height - listTrim - lineTrim);
        gfx.drawLine(width - border - listLeftMargin, listTrim, width - border
                     - listLeftMargin, height - listTrim - lineTrim);

        gfx.setColor(ramp.getColor(0));
        gfx.fillRect(border + listLeftMargin, listTrim + 4, listWidth, height
                     - (listTrim + 4) * 2);

        // Rows are placed so the selected row's top is at height/2 - itemHeight/2. For example,
        // with height 148 and a 22-pixel pitch, selection 0 puts row 0 at 64, while selection 2
        // puts row 0 at 20 and row 2 at 64. The clip keeps rows inside the well and is reset
        // afterwards so the arrows can be drawn outside it.
        synchronized (this) {
            if (!items.isEmpty()) {
                gfx.setClip(listX + border + listLeftMargin, listY + listTrim + 4,
                            listWidth, height - (listTrim + 4) * 2);
                paintItems(gfx,
                        listX + border + listLeftMargin,
                        listY + height / 2 - (itemHeight / 2)
                        - (selectedIndex * (itemHeight + 1)), listWidth);
                gfx.setClip(0, 0, width, height);
            }
        }

        paintArrows(gfx);
    }

    /**
     * Both arrows come from one image: the left clip at x 1 shows its columns 0 to 8, and the
     * right clip, with the image drawn at width-18, shows columns 8 to 16. When the arrows are
     * blinked off, the same windows are filled black instead.
     */
    private final void paintArrows(final Graphics gfx) {
        final int x = 0;
        final int y = 0;
        final int arrowWidth = 9;
        final int arrowHeight = tintedArrowImage.getHeight();

        final int width = getWidth();
        final int height = getHeight();

        final int arrowY = y + height / 2 - (arrowHeight / 2);

        gfx.setClip(x + 1, arrowY, arrowWidth, arrowHeight);
        gfx.setColor(Color.BLACK.getRgb());
        if (arrowsVisible) {
            gfx.drawImage(tintedArrowImage, x + 1, arrowY, Graphics.TOP
                          | Graphics.LEFT);
        } else {
            gfx.fillRect(x + 1, arrowY, arrowWidth, arrowHeight);
        }
        gfx.setClip(x + width - arrowWidth - 1, arrowY, arrowWidth, arrowHeight);
        if (arrowsVisible) {
            gfx.drawImage(tintedArrowImage, x + width - arrowWidth * 2,
                          arrowY, Graphics.TOP | Graphics.LEFT);
        } else {
            gfx.fillRect(x + width - arrowWidth - 1, arrowY, arrowWidth, arrowHeight);
        }
        gfx.setClip(0, 0, width, getHeight());
    }

    /**
     * Rows sit at a fixed pitch of item height plus one. Rows ending above the clip are skipped,
     * and the loop ends at the first row starting at or below the clip bottom, since every later
     * row is lower still.
     */
    private final void paintItems(final Graphics gfx, final int x, final int y,
                                  final int width) {
        if (items.isEmpty()) {
            return;
        }

        final int clipY = gfx.getClipY();
        final int clipBottom = clipY + gfx.getClipHeight();

        for (int i = 0; i < items.size(); ++i) {
            final int itemY;

            if ((itemY = y + i * (itemHeight + 1)) >= clipBottom) {
                return;
            } else if (itemY + itemHeight >= clipY) {
                paintItem(gfx, i, x, itemY, width);
            }
        }
    }

    /**
     * Even rows use ramp colour 2 and odd rows colour 3. Each row gets a bevel: white top and left
     * edges, with bottom and right edges in the colour midway between ramp positions 0 and 2.
     */
    private final void paintItem(final Graphics gfx, final int index, final int x,
                                 final int y, final int width) {
        ListItem item = (ListItem)(items.elementAt(index));
        ColorRamp ramp = getOwner().getColorScheme();
        final Image image = item.getImage();
        final String s = item.toString();
        int color;

        if (index % 2 == 0) {
            color = ramp.getColor(2);
        } else {
            color = ramp.getColor(3);
        }

        gfx.setColor(color);
        gfx.fillRect(x + 1, y + 1, width - 2, itemHeight - 2);

        gfx.setColor(Color.WHITE.getRgb());
        gfx.drawLine(x, y, x + width - 1, y);
        gfx.drawLine(x, y + 1, x, y + itemHeight - 1);
        gfx.setColor(ramp.getColor((ramp.getPosition(0)
                                    + ramp.getPosition(2))
                                   / 2.0f));
        gfx.drawLine(x + 1, y + itemHeight - 1, x + width - 1, y + itemHeight
                                                - 1);
        gfx.drawLine(x + width - 1, y + 1, x + width - 1, y + itemHeight - 1);

        if (image != null) {
            // A 15-pixel tile (21 - 6) sits behind the icon, framed one pixel outside in ramp
            // colour 0; the icon is centred vertically and is not clipped to the tile.
            final int tileSize = itemHeight - 6;

            gfx.setColor(0x84B1F0);
            gfx.fillRect(x + 3, y + 3, tileSize, tileSize);
            gfx.setColor(ramp.getColor(0));
            gfx.drawRect(x + 2, y + 2, tileSize + 1, tileSize + 1);

            final int contentWidth = 0;

            gfx.drawImage(image, x + 3, y + itemHeight / 2
                          - image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

            // Text starts 6 pixels past the icon's right edge, and its width shrinks by the icon
            // width plus 6.
            final int itemWidth = width - image.getWidth() - 6;
            itemFont.drawString(gfx, s, x + 3 + 6 + image.getWidth(),
                                y + itemHeight / 2 - itemFont.getHeight() / 2,
                                itemWidth);
        } else {
            itemFont.drawString(gfx, s, x + 4, y + itemHeight / 2 - itemFont.getHeight()
                                / 2, width - 2);
        }
    }

    /**
     * Row data. The constructor rejects null text, so toString always returns the label that
     * getSelectedLabel reports.
     */
    private static final class ListItem {

        private final String text;
        private final Image image;

        ListItem(final String text, final Image image) {
            if (text == null) {
                throw new NullPointerException();
            }
            this.text = text;
            this.image = image;
        }

        public String toString() {
            return text;
        }

        public Image getImage() {
            return image;
        }

    }
}
