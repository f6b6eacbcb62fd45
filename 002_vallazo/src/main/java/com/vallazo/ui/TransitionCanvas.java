package com.vallazo.ui;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows a sequence of images with a tiled transition between them, and then switches to
 * the given displayable.
 */
public final class TransitionCanvas extends Canvas {

	// constants:
	private static final int TILE_SIZE = 15;
	private static final int INITIAL_DELAY = 2000;
	private static final int FRAME_RATE = 1000 / 25;// 40 ms per frame
	private static final int DIR_HORIZONTAL = 0;
	private static final int DIR_DIAGONAL = 1;
	private static final int PHASE_VANISH = 0;
	private static final int PHASE_APPEAR = 1;
	private static final int PHASE_END = 2;

	// fields:
	private final Display display;
	private Displayable nextDisplayable;
	private String[] frames;
	private int frameIndex, columns, rows;
	private Image currentImage, bufferImage;
	private long delayMillis;
	private int phase, progress, direction, cellSize;

	/** Constructor. */
	public TransitionCanvas(Display display) {
		if (display == null) {
			throw new NullPointerException();
		}
		// assign fields
		this.display = display;
		frameIndex = 0;
		delayMillis = 2000L;
		setFullScreenMode(true);

		// by default, our transition is: diagonal, black, 15px square
		phase = PHASE_END;
		direction = DIR_DIAGONAL;
		cellSize = TILE_SIZE;
		columns = getWidth() / cellSize;
		if ((getWidth() % cellSize) != 0) {
			columns++;
		}
		rows = getHeight() / cellSize;
		if ((getHeight() % cellSize) != 0) {
			rows++;
		}
	}

	/**
	 * Starts transition.
	 */
	public final synchronized void startTransition() {
		phase = PHASE_VANISH;
		progress = 0;
		final Timer timer = new Timer();
		// timer task that advances the animation and repaints
		TimerTask task = new TimerTask() {
			public final void run() {
				synchronized (TransitionCanvas.this) {
					progress++;
					int limit = (direction == DIR_DIAGONAL) ? getHeight() + getWidth()
							: getHeight();
					if (progress > (cellSize + (limit / cellSize))) {
						progress = 0;
						if (phase == PHASE_VANISH) {
							frameIndex++;
							if (frameIndex > frames.length - 1) {
								// no more frames
								finish();
								return;
							}
							phase = PHASE_APPEAR;
							try {
								currentImage = Image
										.createImage(frames[frameIndex]);
							} catch (IOException e) {
								finish();
								return;
							}
						} else if (phase == PHASE_APPEAR) {
							try {
								TransitionCanvas.this.wait(delayMillis);
							} catch (InterruptedException e) {
								// ignored
							}
							progress = 0;
							phase = PHASE_VANISH;
						}
					}
				}

				repaint();
				serviceRepaints();
			}

			private final void finish() {
				phase = PHASE_END;
				cancel();
				timer.cancel();
				display.setCurrent(nextDisplayable);
			}
		};
		timer.schedule(task, INITIAL_DELAY, FRAME_RATE);
	}

	/**
	 * Sets the next scene for this transition canvas.
	 * 
	 * @param nextDisplayable scene
	 */
	public final synchronized void setNextDisplayable(Displayable nextDisplayable) {
		this.nextDisplayable = nextDisplayable;
	}

	/**
	 * Sets the frame images, one by one, from the current to the last in this array. you must call
	 * {@link #startTransition()} to commence rendering.
	 * 
	 * @throws IOException if images cannot be loaded.
	 * @see #setNextDisplayable(Displayable)
	 */
	public final synchronized void setFrames(String[] frames) throws IOException {
		this.frames = frames;
		frameIndex = 0;
		currentImage = Image.createImage(frames[frameIndex]);
	}

	/** Implementación de Canvas. */
	protected final void paint(Graphics g) {
		if (!isDoubleBuffered()) {
			if (bufferImage == null) {
				bufferImage = Image.createImage(getWidth(), getHeight());
			}
			drawFrame(bufferImage.getGraphics());
			g.drawImage(bufferImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		} else {
			drawFrame(g);
		}
	}

	private final synchronized void drawFrame(Graphics g) {
		// if the image does not cover the screen, fill it with the image's top-left pixel color
		int width = currentImage.getWidth(), height = currentImage.getHeight();
		if (getWidth() != width || getHeight() != height) {
			int rgb[] = new int[1];
			currentImage.getRGB(rgb, 0, 1, 0, 0, 1, 1);
			g.setColor(rgb[0]);
			g.fillRect(0, 0, getWidth(), getHeight());
		}

		// draw current frame, no transform:
		int x = (getWidth() == width ? 0 : (getWidth() / 2) - (width / 2));
		int y = (getHeight() == height ? 0 : (getHeight() / 2) - (height / 2));
		g.drawImage(currentImage, x, y, Graphics.TOP | Graphics.LEFT);

		// see if we need to draw squares over the image:
		if (phase != PHASE_END) {
			drawTiles(g);
		}
	}

	private final void drawTiles(Graphics g) {
		// draw ON TOP of the current frame
		g.setColor(0x000000);
		// check where we have to draw the current square
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// determine if we need to draw it
				int size = 0, index = ((direction == DIR_HORIZONTAL) ? r : r + c);
				switch (phase) {
				case PHASE_VANISH:
					size = progress - index;
					break;
				case PHASE_APPEAR:
					size = (index + cellSize) - progress;
					break;
				}
				if (size <= 0) {
					continue;
				} else if (size > cellSize) {
					size = cellSize;
				}
				g.fillRect(c * cellSize, r * cellSize, size, size);
			}
		}
	}
}
