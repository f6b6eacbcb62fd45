package com.vallazo.ui;

import java.io.IOException;

/**
 * @see com.vallazo.ui.BitmapFont
 */
public final class FontNotFoundException extends IOException {

	/**
	 * Constructor.
	 */
	public FontNotFoundException() {
		// do nothing
	}

	/**
	 * Constructor.
	 * 
	 * @param message Exception string.
	 */
	public FontNotFoundException(final String message) {
		super(message);
	}
}
