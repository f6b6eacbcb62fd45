package com.vallazo.ui;

public final class ColorRamp {
	private static final float[] presetStops = {
		0.15f, 0.36f, 0.583f, 0.79f
	};

	private final float[] stopPositions;
	private final float hue;
	private final float saturation;
	private final int[] stopColors;
	private final int baseColor;

	/**
	 * @param hue The intended hue.
	 * @param saturation The intended saturation.
	 * @param baseColor The base color, in ARGB format.
	 */
	public ColorRamp(float hue, float saturation, int baseColor) {
		this.hue = hue;
		this.saturation = saturation;
		this.baseColor = baseColor;
		this.stopPositions = new float[4];
		this.stopColors = new int[4];

		// initialize positions for fixed stops
		for (int i = 0; i < stopColors.length; ++i) {
			this.stopColors[i] = toArgb(ColorRamp.presetStops[i]);
			this.stopPositions[i] = ColorRamp.presetStops[i];
		}
	}

	/**
	 * @return The default version of the color ramp.
	 */
	public final static ColorRamp createDefault() {
		int red   =0x66;
		int green =0x8D;
		int blue  =0xC1;
		return new ColorRamp(0.36f, 0.5f,
			0xFF000000 | red << 16 | green << 8 | blue);
	}
	/**
	 * @param lightness The lightness at the position.
	 * @return The color from the ramp at the given position.
	 */
	private final int toArgb(float lightness) {

		int red, green, blue;
		if (saturation == 0) {
			red = (int)(lightness*255);
			green = (int)(lightness*255);
			blue = (int)(lightness*255);

		} else {
			float upper;
			if (lightness < 0.5) {
				upper = lightness*(1 + saturation);

			} else {
				upper = lightness + saturation - saturation*lightness;
			}

			float lower = 2*lightness - upper;
			red = (int)(255*hueToChannel(lower, upper, this.hue + 1f/3f));
			green = (int)(255*hueToChannel(lower, upper, this.hue));
			blue = (int)(255*hueToChannel(lower, upper, this.hue - 1f/3f));
		}

		return 0xFF000000 | (red << 16) | (green << 8) | blue;
	}

	/**
	 * Convert a hue to a single color channel value.
	 * @param lower The lower temporary value.
	 * @param upper The upper temporary value.
	 * @param hue The hue.
	 * @return The channel value, between 0 and 1.
	 */
	private final float hueToChannel(final float lower, final float upper,
		float hue) {

		if (hue < 0f) hue += 1.0f;
		if (hue > 1f) hue -= 1.0f;

		float channel;
		if (6*hue < 1) {
			channel = lower + (upper-lower)*6*hue;

		} else if (2*hue < 1) {
			channel = upper;

		} else if (3*hue < 2) {
			channel = lower + (upper-lower)*((2f/3f) - hue)*6;

		} else {
			channel = lower;
		}

		return channel;
	}

	/**
	 * @param stop The index of an available stop between 0 and 3.
	 * @return The color value at {@link #getPosition(int) getPosition(index)}.
	 * @throws IllegalArgumentException if the index is not valid.
	 */
	public final int getColor(final int stop) {
		if ((stop < 0) || (stop >= stopColors.length)) {
			throw new IllegalArgumentException();
		}

		return this.stopColors[stop];
	}

	/**
	 * @param stop An index between 0 and 3.
	 * @return The position of the stop relative to the start of the ramp.
	 * @throws IllegalArgumentException if the index is not valid.
	 */
	public final float getPosition(final int stop) {
		if ((stop < 0) || (stop >= stopPositions.length)) {
			throw new IllegalArgumentException();
		}

		return this.stopPositions[stop];
	}

	/**
	 * @param p The position of a stop, relative to the length of the ramp.  If
	 * the position is not one of the standard positions
	 * ({@link #getPosition(int) getPosition(0-3)}), then it is interpolated.
	 * @return The color value at p.
	 * @throws IllegalArgumentException if the position is not valid.
	 */
	public final int getColor(final float p) {
		if ((p < 0f) || (p > 1f)) {
			throw new IllegalArgumentException();
		}

		return toArgb(p);
	}

	/**
	 * @return The default base color.
	 */
	public final int getBaseColor() {
		return baseColor;
	}
}
