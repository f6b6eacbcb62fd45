package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.FontNotFoundException;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.Widget;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BallTypeBar extends Widget {

	// Timer period for blinking the label text, in milliseconds
	private static final int TIMER_PERIOD = 200;

	// Height of the default font, used for the preferred height
	private final int defaultFontHeight;

	// Ball images representing if the player is yellow or red
	private final Image stripeImage;
	private final Image solidImage;

	private BitmapFont font;

	private String text;

	// Ball type whose icon is shown (-1 for none), and whether the icon is drawn twice
	private int ballType;
	private boolean doubled;

	// Count for keeping track of the number of times the label has blinked
	private int blinkCount = 0;

	// Visibility of the text
	private volatile boolean textVisible = true;

	// Timer object for controlling the blinking of the label text
	private Timer timer;

	public BallTypeBar() throws IOException {
		BitmapFont defaultFont = BitmapFont.get(FontFace.silkscreen, 8, Color.WHITE.getRgb());
		defaultFontHeight = defaultFont.getHeight();

		// Load ball images from files
		stripeImage = Image.createImage("/images/balls/stripe_mini.png");
		solidImage = Image.createImage("/images/balls/solid_mini.png");

		// Set default properties
		ballType = -1;
		doubled = false;
	}

	public final synchronized void reset() {
		ballType = -1;
		doubled = false;
		setText(null);
	}

	public final synchronized void setDoubled(boolean doubled) {
		this.doubled = doubled;
		repaint();
	}

	public final synchronized void setBallType(int ballType) {
		if (ballType != -1 && ballType != 1 && ballType != 2) {
			throw new IllegalArgumentException("illegal ball type");
		}
		this.ballType = ballType;
		repaint();
	}

	public final synchronized void setText(String text) {
		this.text = text;

		// If a timer is already running, wait for it to time out
		if (timer != null) {
			blinkCount = 10;
			try {
				while (timer != null) {
					wait();
				}
			} catch (InterruptedException e) {
				return;
			}
		}

		// If the text is empty, do not schedule a timer
		if (text == null) {
			repaint();
			return;
		}

		// Schedule a new timer
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public final void run() {
				synchronized (BallTypeBar.this) {
					if (blinkCount++ >= 5) {
						blinkCount = 0;
						textVisible = true;
						timer.cancel();
						timer = null;
						BallTypeBar.this.notifyAll();
					} else {
						textVisible = !textVisible;
					}
				}
				repaint();
			}
		};
		timer.schedule(task, TIMER_PERIOD, TIMER_PERIOD);
	}

	public final int getPreferredHeight() {
		return defaultFontHeight + 5;
	}

	public final void setFocusable(boolean focusable) {
		// Ignore
	}

	protected final void setOwner(UiCanvas owner) {
		super.setOwner(owner);

		// Update colors if there is a change in the color scheme
		int newTextColor = owner.getColorScheme().getBaseColor();
		synchronized (this) {
			try {
				font = BitmapFont.get(FontFace.silkscreen, 8, newTextColor);
			} catch (FontNotFoundException e) {
				// Ignore
			}
		}
	}

	protected final void paintContent(Graphics g) {
		// Cache widget dimensions and font height
		int width = getWidth();
		int height = getHeight();
		int fontHeight = font.getHeight();

		ColorRamp scheme = getOwner().getColorScheme();

		g.setColor(Color.BLACK.getRgb());
		g.fillRect(0, 0, width, height);

		g.setColor(scheme.getColor(1));
		g.drawLine(3, fontHeight + 2, width - 4, fontHeight + 2);

		synchronized (this) {
			if (textVisible && font != null && text != null) {
				font.drawString(g, text, 2, 1, width - 6);
			}

			if (ballType == 2) {
				int imageWidth = stripeImage.getWidth();
				g.drawImage(stripeImage, width - imageWidth - 2, 2, Graphics.TOP | Graphics.LEFT);
				if (doubled) {
					g.drawImage(stripeImage, width - 2 * (imageWidth + 2), 2, Graphics.TOP | Graphics.LEFT);
				}
			} else if (ballType == 1) {
				int imageWidth = solidImage.getWidth();
				g.drawImage(solidImage, width - imageWidth - 2, 2, Graphics.TOP | Graphics.LEFT);
				if (doubled) {
					g.drawImage(solidImage, width - 2 * (imageWidth + 2), 2, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}
}
