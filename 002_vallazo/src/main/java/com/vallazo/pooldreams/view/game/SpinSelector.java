package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.KeyListener;
import com.vallazo.ui.Widget;
import com.vallazo.ui.widgets.TextSink;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinSelector extends Widget implements KeyListener {

	// Timer period for blinking the label text, in milliseconds
	private static final int TIMER_PERIOD = 500;

	// Spin ball image, loaded once and shared by all instances
	private static Image spinBallImage = null;

	// Label to be drawn along with the widget contents
	private final String text;
	private final BitmapFont font;

	private float yaw, pitch;

	// Visibility of the text string drawn in the label area
	private volatile boolean textVisible = true;

	// Flag for signaling a request to stop the timer from the UI thread
	private volatile boolean stopRequested = false;

	// Timer object for controlling the blinking of the label text
	private Timer timer;

	// Listener notified when key code -23 or the FIRE action is received
	private TextSink listener;

	public SpinSelector() throws IOException {
		synchronized (getClass()) {
			if (spinBallImage == null) {
				spinBallImage = Image.createImage("/images/spin/spinball.png");
			}
		}

		Preferences strings = Localization.getInstance().getStrings();
		text = strings.get("spinselector_text");

		font = BitmapFont.get(FontFace.silkscreen, 8, Color.WHITE.getRgb());

		// Set the size of the widget
		int width = spinBallImage.getWidth() + 4;
		int height = font.getHeight() + spinBallImage.getHeight() + 7;

		setKeyListener(this);
		setFocusable(true);
		setSize(width, height);
	}

	public final synchronized void setListener(TextSink listener) {
		this.listener = listener;
	}

	public final float getYaw() {
		return yaw;
	}

	public final float getPitch() {
		return pitch;
	}

	public final void resetAngles() {
		yaw = 0.0f;
		pitch = 0.0f;
	}

	protected final void paintContent(Graphics g) {
		// Cache widget dimensions and font height
		int width = getWidth();
		int height = getHeight();
		int fontHeight = font.getHeight();

		ColorRamp scheme = getOwner().getColorScheme();

		g.setColor(Color.BLACK.getRgb());
		g.fillRect(2, 2, width - 2, height - 2);

		g.setColor(scheme.getColor(1));
		g.fillRect(0, 0, width - 2, height - 2);

		g.setColor(scheme.getColor(0));
		g.fillRect(1, 1, width - 4, fontHeight);

		if (textVisible) {
			font.drawString(g, text, 3, 1, width - 6);
		}

		g.drawImage(spinBallImage, 1, 3 + fontHeight, Graphics.TOP | Graphics.LEFT);

		float radius = spinBallImage.getWidth() / 2;

		int dx = (int) (radius * Math.cos(pitch) * Math.sin(yaw));
		int dy = -(int) (radius * Math.sin(pitch));

		int cx = 1 + spinBallImage.getWidth() / 2;
		int cy = 3 + fontHeight + spinBallImage.getWidth() / 2;
		int px = cx + dx - 1;
		int py = cy + dy - 1;

		g.setColor(0x666666);
		g.fillRect(px - 2, py - 2, 5, 5);

		g.setColor(Color.BLACK.getRgb());
		g.drawLine(px - 4, py, px + 4, py);
		g.drawLine(px, py - 4, px, py + 4);
	}

	protected final void onDeactivate() {
		super.onDeactivate();
		requestStop();
	}

	protected final void onActivate() {
		super.onActivate();
		startTimer();
	}

	private final synchronized void startTimer() {
		// Wait until a pending stop request has been carried out
		try {
			while (this.stopRequested) {
				wait();
			}
		} catch (InterruptedException e) {
			return;
		}

		// Start a new timer if necessary
		if (timer == null) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				public final void run() {
					synchronized (SpinSelector.this) {
						if (!stopRequested) {
							textVisible = !textVisible;
						} else {
							// Reset the visibility flag and notify any threads waiting for a stop
							textVisible = true;
							stopRequested = false;
							timer.cancel();
							timer = null;
							SpinSelector.this.notifyAll();
						}
					}
					repaint();
				}
			};
			timer.schedule(task, TIMER_PERIOD, TIMER_PERIOD);
		}
	}

	private final synchronized void requestStop() {
		if (timer != null) {
			stopRequested = true;
		}
	}

	public final void keyPressed(int keyCode, int gameAction) {
		handleKey(keyCode, gameAction);
	}

	public final void keyRepeated(int keyCode, int gameAction) {
		handleKey(keyCode, gameAction);
	}

	private final void handleKey(int key, int gameAction) {
		// Key code -23 or the FIRE action notifies the listener; other actions adjust the spin
		if ((key == -23 || gameAction == Canvas.FIRE) && listener != null) {
			listener.accept(null);
		} else {
			float maxAngle = (float) (Math.PI / 8);
			float delta = 5.0f * (float) Math.PI / 180.0f;
			synchronized (this) {
				switch (gameAction) {
				case Canvas.LEFT:
					yaw = Math.max(-maxAngle, yaw - delta);
					break;
				case Canvas.RIGHT:
					yaw = Math.min(maxAngle, yaw + delta);
					break;
				case Canvas.UP:
					pitch = Math.min(maxAngle, pitch + delta);
					break;
				case Canvas.DOWN:
					pitch = Math.max(-maxAngle, pitch - delta);
					break;
				}
			}

			repaint();
		}
	}
}
