package com.vallazo.ui;

import com.vallazo.pooldreams.StandardFontSizes;
import com.vallazo.pooldreams.view.game.FontFace;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font.
 */
public final class BitmapFont {

	private static final Hashtable fontCache = new Hashtable();
	private static final Hashtable metricsCache = new Hashtable();

	private final int size;
	private final FontFace face;
	private final Image fontImage;
	private final Metrics metrics;
	private final Vector wrapCache;

	private BitmapFont(final FontFace face, final int size, final int color)
		throws FontNotFoundException {

		this.face = face;
		this.size = size;
		wrapCache = new Vector(5);

		final String path = "/fonts/" + face + "/" + size + "/";

		try {
			fontImage = tint(Image.createImage(path+"font_image.png"), color);

			Metrics cached;
			if ((cached = (Metrics)metricsCache.get(path)) == null) {
				metrics = new Metrics(path);
				metricsCache.put(path, metrics);

			} else {
				metrics = cached;
			}

		} catch (IOException ioe) {
			throw new FontNotFoundException(
				"Font not found: face: " + face + ", size: " + size +
				", color: " + color);
		}
	}

	/**
	 * Retrieve a font from this factory.
	 * @param face The type of font.
	 * @param size The size of the font.
	 * @param color The color of the font.
	 * @return The font.
	 * @throws FontNotFoundException If the requested font was not found.
	 */
	public static final synchronized BitmapFont get(final FontFace face,
		final int size, final int color) throws FontNotFoundException {

		if (face == null) {
			throw new NullPointerException("face is null");
		}

		final FontKey key = new FontKey(face, size, color);

		BitmapFont font;
		if ((font = (BitmapFont)fontCache.get(key)) != null) {
			return font;
		}

		font = new BitmapFont(face, size, color);
		fontCache.put(key, font);
		return font;
	}

	/**
	 * Retrieve a standard font.
	 * @param standard The standard to use as a base.
	 * @param color The color of the font.
	 * @return The font.
	 * @throws FontNotFoundException if the requested font was not found.
	 */
	public static final synchronized BitmapFont getStandard(
		final StandardFontSizes standard, final int color)
		throws FontNotFoundException {

		if (standard == null) {
			throw new NullPointerException("size is null");
		}

		if (!StandardFontSizes.isInitialized()) {
			throw new IllegalStateException("StandardFontSizes not initialized");
		}

		final FontFace face = standard.getFace();
		final int size = standard.getSize();

		try {
			return get(face, size, color);

		} catch (FontNotFoundException fnfe) {
			return get(face, StandardFontSizes.TITLE.getSize(), color);
		}
	}

	private final Image tint(final Image source, final int rgb) {

		final int width = source.getWidth();
		final int height = source.getHeight();
		final int[] data = new int[width*height];
		final int[] tint = new int[width*height];

		source.getRGB(data, 0, width, 0, 0, width, height);

		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				tint[y*width + x] =
					(data[y*width+x] & 0xFF000000) == 0 ? 0 : (0xFF000000|rgb);
			}
		}

		return Image.createRGBImage(tint, width, height, true);
	}

	/**
	 * Retrieve the maximum width for any character in this font.
	 * @return The maximum width, in whole pixels.
	 */
	public final int getMaxWidth() {
		return metrics.getMaxWidth();
	}

	/**
	 * Retrieve the width of a string.
	 * @param string The string to measure.
	 * @return The width of the string, in whole pixels.
	 */
	public final int getStringWidth(final String string) {
		int width = -1;

		for (int i = 0; i < string.length(); ++i) {
			width += metrics.getWidth(string.charAt(i)) + 1;
		}

		if (width == -1) {
			return 0;
		}

		return width;
	}

	private final int measureRange(final String string, final int start,
		final int end) {

		int width = -1;
		final int limit = Math.min(end, string.length());

		for (int i = start; i < limit; ++i) {
			width += metrics.getWidth(string.charAt(i)) + 1;
		}

		if (width == -1) {
			return 0;
		}

		return width;
	}

	/**
	 * Retrieve the height of this font.
	 * @return The height of the font, in whole pixels.
	 */
	public final int getHeight() {
		return fontImage.getHeight();
	}

	/**
	 * <p>Measure the absolute number of pixels it would take to render a string
	 * of text within a given width, wrapping on word boundaries.</p>
	 * @param string The string to measure.
	 * @param width The maximum width, in whole pixels.
	 * @return The height of the string, in whole pixels.
	 */
	public final int getWrappedHeight(final String string, final int width) {
		if (string.length() == 0) {
			return 0;
		}

		final int[] lines;
		final int lineCount;

		lineCount = (lines = wrapLines(string, width)).length + 1;

		return (lineCount)*(fontImage.getHeight() + 1) - 1;
	}

	/**
	 * @return The font face.
	 */
	public final FontFace getFace() {
		return face;
	}

	/**
	 * @return The font size.
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * Draw a string of text.
	 * @param graphics The graphics object to draw the string on.
	 * @param string The string to draw.
	 * @param x The x coordinate of the next character.
	 * @param y The y coordinate of the next character.
	 * @param maxWidth The maximum width of the string, in whole pixels.
	 * @exception NullPointerException if graphics or string is null.
	 */
	public final void drawString(final Graphics graphics, final String string,
		final int x, final int y, final int maxWidth) {

		if ((graphics != null) && (string != null)) {
			drawChars(string, graphics, 0, string.length(), x, y, maxWidth);

		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * <p>Draw a string of text.  If the text goes longer than the given width,
	 * it is wrapped onto the next line.</p>
	 * @param graphics The graphics object to draw the string on.
	 * @param string The string to draw.
	 * @param x The x coordinate of the upper left of the string.
	 * @param y The y coordinate of the upper left of the string.
	 * @param width The absoluate width of the string, in whole pixels.
	 * @param vph The height of the viewport.
	 * @exception NullPointerException if graphics or string is null.
	 */
	public final void drawString(final Graphics graphics, final String string,
		final int x, final int y, final int width, final int vph) {

		if ((graphics != null) && (string != null)) {
			this.drawWrapped(graphics, string, x, y, width, vph, 0);

		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * <p>Draw a string of wrapped text in a viewport along the y axis.</p>
	 * @param graphics The graphics object to draw the string on.
	 * @param string The string to draw.
	 * @param x The x coordinate of the upper left of the string.
	 * @param y The y coordinate of the upper left of the string.
	 * @param width The width of the string.
	 * @param vph The height of the viewport.
	 * @param vpy The y coordinate of the viewport.
	 */
	public final void drawWrapped(final Graphics graphics, final String string,
		final int x, final int y, final int width, final int vph,
		final int vpy) {

		if ((graphics == null) || (string == null)) {
			throw new NullPointerException();
		}

		if (width == 0) {
			// if there is no room to draw the string, don't
			return;
		}

		/* Determine the starting and ending y coordinates of the string
		 * with respect to the viewport.  We use -1 and 0 as an indicator for
		 * drawing only the last portion of a line. */
		final int lh = getHeight()+1;
		int sy = vpy/lh;
		int vpdy = vpy%lh - getHeight();
		if (vpdy < 0) {
			vpdy = -vpy%lh;

		} else {
			vpdy = 1 - vpdy;
			++sy;
		}
		final int ey = (vpy+vph)/lh;

		// save current clip
		final int cx = graphics.getClipX();
		final int cy = graphics.getClipY();
		final int cw = graphics.getClipWidth();
		final int ch = graphics.getClipHeight();

		// adjust clip
		graphics.clipRect(x, y, width, vph);

		// draw characters
		final int[] lineStart = wrapLines(string, width);
		for (int i = sy-1; i < ey; ++i) {
			// determine starting and ending character indexes
			final int sc;
			final int ec;

			if (i == -1) {
				sc = 0;

			} else if (i == lineStart.length) {
				break;

			} else {
				sc = lineStart[i];
			}

			ec = (i+1 == lineStart.length) ? string.length(): lineStart[i+1];

			// draw line
			drawChars(string, graphics, sc, ec, x, y + vpdy + (i-(sy-1))*lh,
				width);
		}

		// restore clip
		graphics.setClip(cx, cy, cw, ch);
	}

	/**
	 * <p>Draw a substring range on a given axis.</p>
	 * @param string The string to draw.
	 * @param graphics The graphics interface to draw with.
	 * @param start The starting index, inclusive.
	 * @param end The ending index, exclusive.
	 * @param x0 The bounding x coordinate.
	 * @param y0 The bounding y coordinate.
	 * @param dx The maximum width, in whole pixels.
	 */
	private final void drawChars(final String string, final Graphics graphics,
		final int start, final int end, final int x0, final int y0,
		final int dx) {

		final int width = measureRange(string, start, end);
		final int height = fontImage.getHeight();

		if ((width == 0) || (dx == 0)) {
			return;
		}

		final int limit = Math.min(width, dx);

		// save current clip
		final int cx = graphics.getClipX();
		final int cy = graphics.getClipY();
		final int cw = graphics.getClipWidth();
		final int ch = graphics.getClipHeight();

		// draw characters
		int ax = 0;

		for (int i = start; i < end; ++i) {
			final char character = string.charAt(i);
			final int charWidth = metrics.getWidth(character);
			final int offset = metrics.getOffset(character);

			if (ax + charWidth > limit) {
				// exceeded viewport
				break;
			}

			graphics.clipRect(x0 + ax, y0, charWidth, height);
			graphics.drawImage(fontImage, x0+ax-offset, y0,
				Graphics.TOP|Graphics.LEFT);

			ax += charWidth + 1;

			graphics.setClip(cx, cy, cw, ch);
		}
	}

	/**
	 * Wrap a series of lines.
	 * @param string The string to wrap.
	 * @param width The maximum width, in whole pixels.
	 * @return The indexes for line starts.
	 */
	private final int[] wrapLines(final String string, final int width) {

		// search for cached result
		final Enumeration entries = wrapCache.elements();
		WrapEntry entry;
		while (entries.hasMoreElements()) {
			if (((entry = (WrapEntry)entries.nextElement()).getHash() ==
					string.hashCode()) && (width == entry.getWidth())) {

				return entry.getLines();
			}
		}

		// wrap lines
		final int maxLines = (string.length()*(metrics.getMaxWidth()+1)) /
			(width/2);
		final int[] lineStarts = new int[maxLines];
		int lineCount = 0;

		int lineWidth = -1;
		int lastSpace = 0;
		int charAdvance = 0;

		for (int i = 0; i < string.length(); ++i) {
			char c;
			if ((c = string.charAt(i)) == ' ') {
				lastSpace = i;
			}

			charAdvance += metrics.getWidth(c)+1;

			if (lineWidth + charAdvance > width) {
				/* If a line starts between here and the last detected
				 * space, set the end to be the space, otherwise set
				 * the end to be the breakpoint. */
				int lineEnd;
				int spaceSize = 0;
				if (lastSpace == 0) {
					lineEnd = i;
					lineWidth = charAdvance;

				} else {
					lineEnd = lastSpace+1;
					i = lastSpace;
					lineWidth = 0;
				}

				lineStarts[lineCount++] = lineEnd;
				lastSpace = 0;
				charAdvance = spaceSize;

			} else {
				lineWidth += charAdvance;
				charAdvance = 0;
			}
		}

		// fit
		final int[] trimLines = new int[lineCount];
		if (lineCount != 0) {
			System.arraycopy(lineStarts, 0, trimLines, 0, lineCount);
		}

		// cache
		entry = new WrapEntry(trimLines, width, string.hashCode());
		if (wrapCache.size() == 5) {
			wrapCache.removeElementAt(4);
		}
		wrapCache.insertElementAt(entry, 0);
		return trimLines;
	}

	/**
	 * Stores glyph information.
	 */
	private static final class Metrics {

		private final byte[] widths;
		private final short[] offsets;
		private final int maxWidth;

		/**
		 * Metric loader.
		 * 
		 * @param path The path for the font image.
		 * @throws IOException If the glyph files failed to load.
		 */
		Metrics(final String path) throws IOException {
			widths = new byte[224];
			offsets = new short[224];

			// read in widths
			maxWidth = readWidths(path+"width_data.fdt");
			readOffsets(path+"offset_data.fdt");
		}

		/**
		 * Retrieve the maximum character width.
		 * @return The maximum character width, in whole pixels.
		 */
		public final int getMaxWidth() {
			return maxWidth;
		}

		/**
		 * Retrieve the width of a character.
		 * @param c The character to search for.
		 * @return The width, in whole pixels.
		 */
		public final int getWidth(char c) {
			if ((c < ' ') || (c > 0xFF)) {
				c = '#';
			}

			return widths[c-' '];
		}

		/**
		 * Retrieve the offset of a character.
		 * @param c The character to search for an offset for.
		 * @return The offset, in whole pixels.
		 */
		public final int getOffset(char c) {
			if ((c < ' ') || (c > 0xFF)) {
				c = '#';
			}

			return offsets[c-' '];
		}

		/**
		 * Read in character widths.
		 * @param path The widths file.
		 * @throws IOException If the file is not found, or if it will not read
		 * correctly.
		 */
		private final int readWidths(final String path) throws IOException {

			final InputStream stream;
			if ((stream = getClass().getResourceAsStream(path)) == null) {
				throw new IOException();
			}

			int maxWidth = 0;

			try {
				for (int i = 0; i < widths.length; ++i) {
					final byte b = (byte)stream.read();
					widths[i] = b;
					maxWidth = Math.max(b, maxWidth);
				}

			} finally {
				try {
					stream.close();

				} catch (IOException ioe) {
					// ignore
				}
			}

			return maxWidth;
		}

		/**
		 * Read in or fill in character offsets.
		 * @param path The offset file.
		 * @throws IOException If the file will not load or it is corrupted.
		 */
		private final void readOffsets(final String path) throws IOException {

			// read offsets if they are available
			final InputStream stream;
			if ((stream = getClass().getResourceAsStream(path)) == null) {
				// calculate offsets
				int offset = 0;
				for (int i = 1; i < offsets.length; ++i) {
					offsets[i] = (short)(offset += widths[i-1] + 1);
				}
				return;
			}

			try {
				final StringBuffer buffer = new StringBuffer();

				for (int i = 0; i < offsets.length; ++i) {
					char c;
					final int symbol = stream.read();

					while ((c = (char)stream.read()) != ',') {
						buffer.append(c);
					}

					offsets[symbol-' '] = (short)Integer.parseInt(buffer.toString());
					buffer.delete(0, 10);
				}

			} finally {
				try {
					stream.close();

				} catch (IOException ioe) {
					// ignore
				}
			}
		}
	}

	/**
	 * Stores a trial line wrapping.
	 */
	private static final class WrapEntry {

		private final int[] lines;
		private final int width;
		private final int hash;

		/**
		 * @param lines The lines that were generated.
		 * @param width The width of the line wrapping.
		 * @param hash The hash code for the text that was wrapped.
		 */
		WrapEntry(final int[] lines, final int width, final int hash) {
			this.lines = lines;
			this.width = width;
			this.hash = hash;
		}

		/**
		 * @return The generated lines.
		 */
		public final int[] getLines() {
			return lines;
		}

		/**
		 * @return The width of wrapped area.
		 */
		public final int getWidth() {
			return width;
		}

		/**
		 * @return The original hash used to generate the lines.
		 */
		public final int getHash() {
			return hash;
		}
	}

	/**
	 * A key in the font hash.
	 */
	private static final class FontKey {

		private final FontFace face;
		private final int size;
		private final int color;

		/**
		 * Generate a key.
		 * @param face The type of font.
		 * @param size The size of the font.
		 * @param color The colorization of the font.
		 */
		FontKey(final FontFace face, final int size, final int color) {
			this.face = face;
			this.size = size;
			this.color = color;
		}

		/**
		 * Compare two keys.
		 * @param key The key to compare.
		 * @return True, if the keys are equal.
		 */
		public final boolean equals(final Object key) {
			if (key == this) {
				return true;

			} else if (!(key instanceof FontKey)) {
				return false;
			}

			final FontKey fk = (FontKey)key;
			if ((fk.size != size) || (fk.color != color) ||
					(fk.face != face)) {

				return false;
			}

			return true;
		}

		/**
		 * @return The hashcode for the font key.
		 */
		public final int hashCode() {
			int hash = 0;

			hash = 37 * (37 * (17*37 + size) + color) + face.hashCode();

			return hash;
		}
	}
}
