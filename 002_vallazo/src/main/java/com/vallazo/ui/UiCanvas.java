package com.vallazo.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiCanvas extends Canvas {

	public static int leftKeyCode=0;
	public static int rightKeyCode=0;
	
	private final Vector screens;

	private volatile int focusIndex = -1;
	private volatile boolean atStart = true;
	private volatile boolean atEnd = true;
	private volatile boolean navigationEnabled = true;

	private ActionListener listener;

	private static Image buffer;

	private volatile boolean dirty = true;
	private volatile Widget currentScreen = null;

	private static Image stripe = null;
	private volatile boolean firstFrame = false;

	private ColorRamp colorScheme;

	private Object lock = new byte[0];

	public UiCanvas() { 
		screens = new Vector();
		this.setFullScreenMode(true);
		colorScheme = ColorRamp.createDefault();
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

	public synchronized final void addScreen(final Widget _screen) {
		unfocusCurrent();
		_screen.setOwner(this);
		if (!screens.contains(_screen)) {
			screens.addElement(_screen);
		}
		_screen.clearDirty();
	}

	public synchronized final void removeScreen(final Widget _screen) {
		unfocusCurrent();
		_screen.clearOwner();
		screens.removeElement(_screen);
		_screen.clearDirty();
		synchronized (lock) {
			dirty = true;
			final Enumeration screenElements = screens.elements();
			while (screenElements.hasMoreElements()) {
				((Widget)screenElements.nextElement()).clearDirty();
			}
		}
	}

	public final void showScreen(final Widget _screen) {
		_screen.setOwner(this);
		synchronized (this) {
			if (currentScreen == null) {
				firstFrame = true;
			}
			currentScreen = _screen;
		}
		requestRedraw();
	}

	public synchronized final Widget getCurrentScreen() {
		return currentScreen;
	}

	public final void clearScreen() {
		if (currentScreen != null) {
			currentScreen.clearOwner();
			synchronized (this) {
				currentScreen = null;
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
			final Enumeration screenElements = screens.elements();
			while (screenElements.hasMoreElements()) {
				((Widget)screenElements.nextElement()).clearDirty();
			}
		}
		this.requestRedraw();
	}

	public synchronized void updateNavigation() {
		final Widget first;
		if (!screens.isEmpty() && (first = findNextFocusable(0)) != null) {
			atStart = true;
			focusScreen(first);

			final Widget nextFirst;
			if ((nextFirst = findNextFocusable(focusIndex)) == null) {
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

	public synchronized final Widget getFocusedScreen() {
		if (focusIndex == -1) {
			return null;
		}

		return (Widget)this.screens.elementAt(focusIndex);
	}

	private final void unfocusCurrent() {
		final Widget focused;

		if ((focused = getFocusedScreen()) != null) {
			focused.deactivate();
		}
		focusIndex = -1;
	}

	public synchronized final boolean focusScreen(final Widget _screen) {
		if (_screen == null) {
			unfocusCurrent();
			return true;
		}

		if (_screen.isSelected()) {
			final int index;
			if ((index = this.screens.indexOf(_screen)) == -1) {

				return false;

			} else if (index != focusIndex) {
				final Widget focused;

				if ((focused = getFocusedScreen()) != null) {
					focused.deactivate();
				}

				focusIndex = index;
				_screen.activate();
			}

		} else {
			return false;
		}

		return true;
	}

	public synchronized final Widget findNextFocusable(final int _startIndex) {
		if (_startIndex >= this.screens.size()) {
			throw new ArrayIndexOutOfBoundsException("Illegal startIndex: " +
				_startIndex);
		}

		int index;
		for (index = _startIndex; index < screens.size(); ++index) {
			final Widget screen;

			if ((screen = (Widget)this.screens.elementAt(index)).isSelected() &&
					(index != focusIndex)) {

				return screen;
			}
		}

		return null;
	}

	public synchronized final Widget findPreviousFocusable(final int _startIndex) {
		if (_startIndex < 0) {
			throw new ArrayIndexOutOfBoundsException("Illegal startIndex: " +
				_startIndex);
		}

		int index;
		for (index = _startIndex; index >= 0; --index) {
			final Widget screen;
			if ((screen = (Widget)this.screens.elementAt(index)).isSelected() &&
					(index != focusIndex)) {

				return screen;
			}
		}

		return null;
	}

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

	private final void paintFrame(final Graphics graphics) {
		synchronized (lock) {
			if (dirty) {
				paintBackground(graphics);
				dirty = false;

				if ((currentScreen != null) && (firstFrame == false)) {
					paintStripes(graphics);
				}
			}
			paintScreens(graphics);
		}
		paintCurrent(graphics);
	}

	protected void paintBackground(final Graphics graphics) {
		graphics.setColor(Color.BLACK.getRgb());
		graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
	}

	protected final void paintCurrent(final Graphics graphics) {
		final Widget current;

		if ((current = getCurrentScreen()) != null) {
			if (firstFrame) {
				paintStripes(graphics);
				firstFrame = false;
			}

			paintScreen(current, graphics);
		}
	}

	protected void showNotify() {
		invalidateAll();

		final Enumeration screenElements = screens.elements();
		while (screenElements.hasMoreElements()) {
			final Widget widget = (Widget)screenElements.nextElement();
			widget.onInit();
		}
	}

	protected void hideNotify() {
		final Enumeration screenElements = screens.elements();
		while (screenElements.hasMoreElements()) {
			final Widget screen = (Widget)screenElements.nextElement();
			screen.onLayout();
		}
	}

	private final void paintScreens(final Graphics graphics) {
		final Enumeration screenElements = this.screens.elements();
		while (screenElements.hasMoreElements()) {
			final Widget screen;
			if (!(screen = (Widget)screenElements.nextElement()).isDirty() &&
					screen.isVisible()) {

				screen.markDirty();
				paintScreen(screen, graphics);
			}
		}
	}

	private final void paintScreen(final Widget screen, final Graphics graphics) {
		graphics.translate(screen.getX(), screen.getY());
		graphics.setClip(0, 0, screen.getWidth(), screen.getHeight());
		screen.paintContent(graphics);

		if ((currentScreen != null) && (firstFrame == false) &&
				(screen != currentScreen)) {

			paintStripes(graphics);
		}

		graphics.translate(0-graphics.getTranslateX(), 0-graphics.getTranslateY());
		graphics.setClip(0, 0, this.getWidth(), this.getHeight());
	}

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

	protected void keyPressed(final int _keyCode) {
		int gameAction;
		try {
			gameAction = super.getGameAction(_keyCode);

		} catch (IllegalArgumentException iae) {
			gameAction = 0x00;
		}

		final Widget screen;
		if ((screen = getCurrentScreen()) != null) {
			screen.notifyKeyPressed(_keyCode, gameAction);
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

			if (!atStart && (gameAction == LEFT) && navigationEnabled) {
				final Widget last = findPreviousFocusable(focusIndex);
				atEnd = false;
				focusScreen(last);

				if (findPreviousFocusable(focusIndex) == null) {
					atStart = true;
				}
				return;

			} else if (!atEnd && (gameAction == RIGHT) && navigationEnabled) {
				final Widget first = findNextFocusable(focusIndex);
				atStart = false;
				focusScreen(first);

				if (findNextFocusable(focusIndex) == null) {
					atEnd = true;
				}
				return;

			} else {
				final Widget focused;
				if ((focused = getFocusedScreen()) != null) {
					focused.notifyKeyPressed(_keyCode, gameAction);
				}
			}
		}
	}

	protected final void keyReleased(final int _keyCode) {
		int gameAction;
		try {
			gameAction = super.getGameAction(_keyCode);

		} catch (IllegalArgumentException _iae) {
			gameAction = 0x00;
		}

		Widget screen;
		if ((screen = getCurrentScreen()) != null) {
			return;

		} else if ((screen = getFocusedScreen()) != null) {
			return;
		}
	}

	protected final void keyRepeated(final int _keyCode) {
		int gameAction;
		try {
			gameAction = super.getGameAction(_keyCode);

		} catch (IllegalArgumentException iae) {
			gameAction = 0x00;
		}

		Widget screen;
		if ((screen = getCurrentScreen()) != null) {
			screen.notifyKeyRepeated(_keyCode, gameAction);

		} else if ((screen = getFocusedScreen()) != null) {
			screen.notifyKeyRepeated(_keyCode, gameAction);
		}
	}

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
