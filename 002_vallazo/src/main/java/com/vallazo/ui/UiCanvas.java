/*
 * Full-screen canvas that keeps an ordered list of widgets, moves focus between the focusable ones
 * with left/right game actions, and paints them, through a shared off-screen buffer when the
 * platform does not double buffer. A frame repaints the background only while the dirty flag is
 * set, then paints each visible widget not yet marked painted, so invalidateAll is needed for a
 * full redraw. An optional overlay widget receives all key presses and repeats and is painted
 * last, with translucent stripes drawn over the content beneath it. The lock object guards the
 * dirty flag and widget painting, while the canvas monitor guards focus, listener and overlay
 * changes.
 */
package com.vallazo.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiCanvas extends Canvas {

	/**
	 * Raw key codes compared with the pressed key before any navigation, so they take priority
	 * over left/right focus movement.
	 */
	public static int leftKeyCode=0;
	public static int rightKeyCode=0;
	
	private final Vector widgets;

	/**
	 * Index into widgets of the focused widget, or -1 when nothing is focused.
	 */
	private volatile int focusIndex = -1;
	/**
	 * keyPressed moves left only while atStart is false and right only while atEnd is false; both
	 * start true, so navigation stays blocked until updateNavigation runs.
	 */
	private volatile boolean atStart = true;
	private volatile boolean atEnd = true;
	private volatile boolean navigationEnabled = true;

	private ActionListener listener;

	/**
	 * Shared by all instances and created lazily in paint, sized from the first canvas that needs
	 * it.
	 */
	private static Image buffer;

	private volatile boolean dirty = true;
	private volatile Widget overlay = null;

	/**
	 * Shared by all instances, built once from the first canvas's width and tiled vertically over
	 * content beneath an overlay.
	 */
	private static Image stripe = null;
	/**
	 * True from the moment an overlay replaces no overlay until the first frame draws its stripes
	 * once over everything.
	 */
	private volatile boolean firstFrame = false;

	private ColorRamp colorScheme;

	/**
	 * Monitor separate from the canvas itself, so painting does not contend with focus changes; a
	 * zero-length array serves as a cheap object.
	 */
	private Object lock = new byte[0];

	public UiCanvas() { 
		widgets = new Vector();
		this.setFullScreenMode(true);
		colorScheme = ColorRamp.createDefault();
		// Class monitor makes sure the shared stripe is built only once across canvases.
		synchronized (this.getClass()) {
			if (stripe == null) {
				createStripe();
			}
		}
	}

	public synchronized final ColorRamp getColorScheme() {
		return colorScheme;
	}

	public synchronized final void setListener(final ActionListener _listener) {
		listener = _listener;
	}

	/**
	 * Focus is cleared first, so a later setFocus or updateNavigation is needed; a widget already
	 * present keeps its position and is not added twice.
	 */
	public synchronized final void addWidget(final Widget _widget) {
		unfocusCurrent();
		_widget.setOwner(this);
		if (!widgets.contains(_widget)) {
			widgets.addElement(_widget);
		}
		_widget.invalidate();
	}

	/**
	 * Focus is cleared before removal because focusIndex would otherwise point at a shifted
	 * element; every remaining widget is invalidated and dirty is set so the gap is covered by the
	 * background pass.
	 */
	public synchronized final void removeWidget(final Widget _widget) {
		unfocusCurrent();
		_widget.clearOwner();
		widgets.removeElement(_widget);
		_widget.invalidate();
		synchronized (lock) {
			dirty = true;
			final Enumeration widgetElements = widgets.elements();
			while (widgetElements.hasMoreElements()) {
				((Widget)widgetElements.nextElement()).invalidate();
			}
		}
	}

	/**
	 * firstFrame is set only when no overlay was showing, so swapping one overlay for another does
	 * not draw the stripes a second time.
	 */
	public final void setOverlay(final Widget _widget) {
		_widget.setOwner(this);
		synchronized (this) {
			if (overlay == null) {
				firstFrame = true;
			}
			overlay = _widget;
		}
		requestRedraw();
	}

	public synchronized final Widget getOverlay() {
		return overlay;
	}

	/**
	 * Everything is invalidated so the striped content is fully repainted without stripes.
	 */
	public final void clearOverlay() {
		if (overlay != null) {
			overlay.clearOwner();
			synchronized (this) {
				overlay = null;
			}
			invalidateAll();
		}
	}

	public void requestRedraw() {
		this.repaint();
	}

	public final void invalidateAll() {
		synchronized (lock) {
			dirty = true;
			final Enumeration widgetElements = widgets.elements();
			while (widgetElements.hasMoreElements()) {
				((Widget)widgetElements.nextElement()).invalidate();
			}
		}
		this.requestRedraw();
	}

	/**
	 * With nothing focused, focuses the first focusable widget and sets atEnd from whether another
	 * follows; e.g. focusable widgets at 1 and 3 give focus 1, atStart true, atEnd false.
	 */
	public synchronized void updateNavigation() {
		final Widget first;
		// isEmpty is tested first because findNextFocusable throws when startIndex is not below
		// the size.
		if (!widgets.isEmpty() && (first = findNextFocusable(0)) != null) {
			atStart = true;
			setFocus(first);

			if (findNextFocusable(focusIndex) == null) {
				atEnd = true;
			} else {
				atEnd = false;
			}
		} else {
			atEnd = atStart = true;
		}
	}

	public final void setNavigationEnabled(final boolean enabled) {
		navigationEnabled = enabled;
	}

	public final boolean isAtStart() {
		return atStart;
	}

	public final boolean isAtEnd() {
		return atEnd;
	}

	public synchronized final Widget getFocusedWidget() {
		if (focusIndex == -1) {
			return null;
		}

		return (Widget)this.widgets.elementAt(focusIndex);
	}

	/**
	 * Deactivates the focused widget and leaves no focus; each caller holds the canvas monitor.
	 */
	private final void unfocusCurrent() {
		final Widget focused;

		if ((focused = getFocusedWidget()) != null) {
			focused.deactivate();
		}
		focusIndex = -1;
	}

	/**
	 * Null clears focus; a widget that is not focusable or not in the list returns false with
	 * focus unchanged, and refocusing the current widget returns true without calling activate
	 * again.
	 */
	public synchronized final boolean setFocus(final Widget _widget) {
		if (_widget == null) {
			unfocusCurrent();
			return true;
		}

		if (_widget.isFocusable()) {
			final int index;
			if ((index = this.widgets.indexOf(_widget)) == -1) {

				return false;

			} else if (index != focusIndex) {
				final Widget focused;

				if ((focused = getFocusedWidget()) != null) {
					focused.deactivate();
				}

				focusIndex = index;
				_widget.activate();
			}

		} else {
			return false;
		}

		return true;
	}

	/**
	 * Scans forward from startIndex inclusive, skipping the focused index, so passing focusIndex
	 * yields the next focusable widget after it.
	 */
	public synchronized final Widget findNextFocusable(final int _startIndex) {
		if (_startIndex >= this.widgets.size()) {
			throw new ArrayIndexOutOfBoundsException("Illegal startIndex: " +
				_startIndex);
		}

		int index;
		for (index = _startIndex; index < widgets.size(); ++index) {
			final Widget widget;

			if ((widget = (Widget)this.widgets.elementAt(index)).isFocusable() &&
					(index != focusIndex)) {

				return widget;
			}
		}

		return null;
	}

	/**
	 * Scans backward from startIndex inclusive, skipping the focused index.
	 */
	public synchronized final Widget findPreviousFocusable(final int _startIndex) {
		if (_startIndex < 0) {
			throw new ArrayIndexOutOfBoundsException("Illegal startIndex: " +
				_startIndex);
		}

		int index;
		for (index = _startIndex; index >= 0; --index) {
			final Widget widget;
			if ((widget = (Widget)this.widgets.elementAt(index)).isFocusable() &&
					(index != focusIndex)) {

				return widget;
			}
		}

		return null;
	}

	/**
	 * Unchanged widgets are not repainted, so the shared buffer keeps their earlier pixels between
	 * frames.
	 */
	protected final void paint(final Graphics graphics) {
		if (!this.isDoubleBuffered()) {
			synchronized (this.getClass()) {
				if (buffer == null) {
					buffer = Image.createImage(this.getWidth(), this.getHeight());
				}
			}

			paintFrame(buffer.getGraphics());

			graphics.drawImage(buffer, 0, 0, Graphics.LEFT|Graphics.TOP);

		} else {
			paintFrame(graphics);
		}
	}

	/**
	 * Stripes drawn here cover only the fresh background; each widget under the overlay gets its
	 * own stripes in paintWidget, and the overlay itself is painted outside the lock.
	 */
	private final void paintFrame(final Graphics graphics) {
		synchronized (lock) {
			if (dirty) {
				paintBackground(graphics);
				dirty = false;

				if ((overlay != null) && (firstFrame == false)) {
					paintStripes(graphics);
				}
			}
			paintWidgets(graphics);
		}
		paintOverlay(graphics);
	}

	protected void paintBackground(final Graphics graphics) {
		graphics.setColor(Color.BLACK.getRgb());
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
	}

	protected final void paintOverlay(final Graphics graphics) {
		final Widget current;

		if ((current = getOverlay()) != null) {
			if (firstFrame) {
				paintStripes(graphics);
				firstFrame = false;
			}

			paintWidget(current, graphics);
		}
	}

	protected void showNotify() {
		invalidateAll();

		final Enumeration widgetElements = widgets.elements();
		while (widgetElements.hasMoreElements()) {
			final Widget widget = (Widget)widgetElements.nextElement();
			widget.onShow();
		}
	}

	protected void hideNotify() {
		final Enumeration widgetElements = widgets.elements();
		while (widgetElements.hasMoreElements()) {
			final Widget widget = (Widget)widgetElements.nextElement();
			widget.onHide();
		}
	}

	/**
	 * Each widget is marked before painting, so later frames skip it while isPainted stays true.
	 */
	private final void paintWidgets(final Graphics graphics) {
		final Enumeration widgetElements = this.widgets.elements();
		while (widgetElements.hasMoreElements()) {
			final Widget widget;
			if (!(widget = (Widget)widgetElements.nextElement()).isPainted() &&
					widget.isVisible()) {

				widget.markPainted();
				paintWidget(widget, graphics);
			}
		}
	}

	/**
	 * The widget paints in its own coordinates: the origin moves to its corner and the clip to its
	 * size; afterwards the translation is undone by subtracting the current offsets and the clip
	 * reset to the full canvas.
	 */
	private final void paintWidget(final Widget widget, final Graphics graphics) {
		graphics.translate(widget.getX(), widget.getY());
		graphics.setClip(0, 0, widget.getWidth(), widget.getHeight());
		widget.paintContent(graphics);

		if ((overlay != null) && (firstFrame == false) &&
				(widget != overlay)) {

			paintStripes(graphics);
		}

		graphics.translate(0-graphics.getTranslateX(), 0-graphics.getTranslateY());
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
	}

	/**
	 * The tile count is rounded up so a partial strip covers the bottom; e.g. 130 pixels of height
	 * with 20-pixel strips gives 7 tiles.
	 */
	private final void paintStripes(final Graphics graphics) {
		final int stripeHeight = stripe.getHeight();
		int stripeCount = getHeight()/stripeHeight;
		if ((getHeight() % stripeHeight) != 0) {
			++stripeCount;
		}

		for (int i = 0; i < stripeCount; ++i) {
			graphics.drawImage(stripe, 0, i*stripeHeight, Graphics.LEFT|Graphics.TOP);
		}
	}

	/**
	 * getGameAction may reject a key code with IllegalArgumentException; 0 is then used, which
	 * matches no game action.
	 */
	protected void keyPressed(final int _keyCode) {
		int gameAction;
		try {
			gameAction = super.getGameAction(_keyCode);

		} catch (IllegalArgumentException iae) {
			gameAction = 0x00;
		}

		final Widget widget;
		// An overlay consumes every press, bypassing the listener and navigation.
		if ((widget = getOverlay()) != null) {
			widget.notifyKeyPressed(_keyCode, gameAction);
			return;

		} else {
			final ActionListener currentListener;

			synchronized (this) {
				currentListener = listener;
			}

			if (currentListener != null) {
				if (_keyCode == leftKeyCode) {
					currentListener.onBack(this);
					return;

				} else if (_keyCode == rightKeyCode) {
					currentListener.onConfirm(this);
					return;
				}
			}

			// When navigation cannot move, left and right fall through to the focused widget like
			// any other key.
			if (!atStart && (gameAction == LEFT) && navigationEnabled) {
				final Widget last = findPreviousFocusable(focusIndex);
				atEnd = false;
				setFocus(last);

				if (findPreviousFocusable(focusIndex) == null) {
					atStart = true;
				}
				return;

			} else if (!atEnd && (gameAction == RIGHT) && navigationEnabled) {
				final Widget first = findNextFocusable(focusIndex);
				atStart = false;
				setFocus(first);

				if (findNextFocusable(focusIndex) == null) {
					atEnd = true;
				}
				return;

			} else {
				final Widget focused;
				if ((focused = getFocusedWidget()) != null) {
					focused.notifyKeyPressed(_keyCode, gameAction);
				}
			}
		}
	}

	/**
	 * Releases are forwarded neither to the overlay nor to the focused widget.
	 */
	protected final void keyReleased(final int _keyCode) {
		int gameAction;
		try {
			gameAction = super.getGameAction(_keyCode);

		} catch (IllegalArgumentException _iae) {
			gameAction = 0x00;
		}

		Widget widget;
		if ((widget = getOverlay()) != null) {
			return;

		} else if ((widget = getFocusedWidget()) != null) {
			return;
		}
	}

	/**
	 * Repeats skip the listener and navigation, going to the overlay if present, otherwise to the
	 * focused widget.
	 */
	protected final void keyRepeated(final int _keyCode) {
		int gameAction;
		try {
			gameAction = super.getGameAction(_keyCode);

		} catch (IllegalArgumentException iae) {
			gameAction = 0x00;
		}

		Widget widget;
		if ((widget = getOverlay()) != null) {
			widget.notifyKeyRepeated(_keyCode, gameAction);

		} else if ((widget = getFocusedWidget()) != null) {
			widget.notifyKeyRepeated(_keyCode, gameAction);
		}
	}

	/**
	 * Builds a 20-pixel-high strip as wide as the canvas at construction, filled with translucent
	 * white; the alpha flag keeps that transparency.
	 */
	private final void createStripe() {
		final int width = this.getWidth();
		final int height = 0x14;
		final int[] data = new int[width*height];
		final int background = 0x66FFFFFF;

		for (int i = 0; i < data.length; ++i) {
			data[i] = background;
		}

		stripe = Image.createRGBImage(data, width, height, true);
	}
}
