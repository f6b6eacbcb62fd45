package com.vallazo.pooldreams;

import com.vallazo.pooldreams.view.game.FontFace;

public final class StandardFontSizes {
	
	private StandardFontSizes() {}
	
	/**
	 * Title font
	 */
	public static final StandardFontSizes TITLE = new StandardFontSizes();
	
	/**
	 * Body font
	 */
	public static final StandardFontSizes BODY = new StandardFontSizes();
	
	/**
	 * Caption font
	 */
	public static final StandardFontSizes CAPTION = new StandardFontSizes();
	
	
	/**
	 * Shows that the font data has already been initialized
	 */
	public static boolean initialized = false;

	/**
	 * Executes initialization of the fonts data according to current screen size (Note: call this method before use the fonts and only once)  
	 * 
	 * @param screenWidth
	 * @param screenHeight
	 */
	public static final synchronized void applyForScreen(final int screenWidth, final int screenHeight) {
		if (screenHeight < 230) {
			synchronized (TITLE) {
				/* Title */
				TITLE.face = FontFace.silkscreen;
				TITLE.size = 8;
			}
		
			synchronized (BODY) {
				/* Body size */	
				BODY.face = FontFace.silkscreen;
				BODY.size = 8;
			}
			
			synchronized (CAPTION) {
				/* Caption size of small text */
				CAPTION.face = FontFace.fatPixel;
				CAPTION.size = 12;
			}
		} else {
			synchronized (TITLE) {
				/* Title */
				TITLE.face = FontFace.silkscreen;
				TITLE.size = 8;
			}
		
			synchronized (BODY) {
				/* Body size */	
				BODY.face = FontFace.odarim;
				BODY.size = 14;
			}
			
			synchronized (CAPTION) {
				/* Caption size */
				CAPTION.face = FontFace.fatPixel;
				CAPTION.size = 12;
			}			
		}
		
		initialized = true;
	}
	
	/**
	 * Checks whether the fonts data has been initialized
	 * 
	 * @return
	 */
	public static final synchronized boolean isInitialized() {
		return initialized;
	}

	/**
	 * Synchronized operation
	 * 
	 * @return
	 */
	public synchronized final FontFace getFace() {
		return face;
	}

	/**
	 * Synchronized operation
	 * 
	 * @return
	 */
	public synchronized final int getSize() {
		return size;
	}
	
	/**
	 * Synchronized operation
	 */
	public synchronized final String toString() {
		return "face: " + face.toString() + ", size: " + size;
	}	
	
	/**
	 * Font face
	 */
	private FontFace face;
	
	/**
	 * Font size
	 */
	private int size;
}
