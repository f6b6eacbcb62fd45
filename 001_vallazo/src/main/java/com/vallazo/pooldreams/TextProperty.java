package com.vallazo.pooldreams;

import com.vallazo.pooldreams.view.game.FontType;

public final class TextProperty {
	/** Text property 1 description. */
	public static final TextProperty first = new TextProperty();

	/** Text property 2 description. */
	public static final TextProperty second = new TextProperty();

	/** Text property 3 description. */
	public static final TextProperty third = new TextProperty();

	public static boolean configured = false;

	private FontType face;
	private int size;

	private TextProperty() {
	}

	/* Other methods ****************************************************** */

	/**
	 * Configure the fonts according to the overall screen size that is
	 * available.
	 * 
	 * @param width
	 *            The width of the screen.
	 * @param height
	 *            The height of the screen.
	 */
	public final static synchronized void configure(int width, int height) {
		if (height < 230) {
			// small screen
			synchronized (first) {
				first.face = FontType.SILKSCREEN;
				first.size = 8;
			}
			synchronized (second) {
				second.face = FontType.SILKSCREEN;
				second.size = 8;
			}
			synchronized (third) {
				third.face = FontType.FATPIXEL;
				third.size = 12;
			}
		} else {
			synchronized (first) {
				first.face = FontType.SILKSCREEN;
				first.size = 8;
			}
			synchronized (second) {
				second.face = FontType.ODARIM;
				second.size = 14;
			}
			synchronized (third) {
				third.face = FontType.FATPIXEL;
				third.size = 12;
			}
		}
		configured = true;
	}

	public final synchronized static boolean isConfigured() {
		return configured;
	}

	public final synchronized FontType getFace() {
		return face;
	}

	public final synchronized int getSize() {
		return size;
	}

	public final synchronized String toString() {
		return new StringBuffer().append("face: ").append(this.face.toString()).append(", size: ").append(this.size)
				.toString();
	}
}
