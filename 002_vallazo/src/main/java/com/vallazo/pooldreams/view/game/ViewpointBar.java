/*
 * Draws a tab-shaped box holding a fixed localized title, with a band under it showing text set
 * through onText. The title uses a white font, while the text font is built in setOwner from the
 * owner's base color, so no text appears before an owner is set. The widget is always 50 wide and
 * two font lines plus 5 tall. The text and textFont fields are read and written under the widget's
 * lock.
 */
package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.FontNotFoundException;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.Widget;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ViewpointBar extends Widget implements TextListener {

	// Title text and the current viewpoint text
	private final String title;
	private String text;

	/**
	 * Also sets the height: with an 8-pixel-high font the widget is 2 * 8 + 5 = 21 pixels tall.
	 */
	private BitmapFont font = BitmapFont.get(FontFace.silkscreen, 8, Color.WHITE.getRgb());
	private BitmapFont textFont;

	public ViewpointBar() throws IOException {
		Preferences strings = Localization.getInstance().getStrings();

		// Load strings from the localization database
		title = strings.get("viewpoint_text");

		// Set the size of the widget
		setSize(50, 2 * font.getHeight() + 5);
	}

	/**
	 * Overridden with no body so that callers cannot make this widget focusable.
	 */
	public final void setFocusable(boolean focusable) {
		// Ignore
	}

	protected final void setOwner(UiCanvas owner) {
		super.setOwner(owner);

		// Update colors if there is a change in the color scheme
		int newTextColor = owner.getColorScheme().getBaseColor();
		synchronized (this) {
			try {
				// If the font is missing, textFont keeps its earlier value, which is null at
				// first, and paintContent then skips the text.
				textFont = BitmapFont.get(FontFace.silkscreen, 8, newTextColor);
			} catch (FontNotFoundException e) {
				// Ignore
			}
		}
	}

	protected final void paintContent(Graphics g) {
		// Cache widget dimensions and title metrics
		int width = getWidth();
		int height = getHeight();
		int titleWidth = font.getStringWidth(title);
		int fontHeight = font.getHeight();

		ColorRamp scheme = getOwner().getColorScheme();

		g.setColor(Color.BLACK.getRgb());
		// Both black fills are shifted two pixels right and down from the colored shapes drawn
		// next, so black shows along their lower and right edges.
		g.fillRect(2, 2, titleWidth + 6, height - 2);
		g.fillRect(titleWidth + 6, fontHeight + 3, width - (titleWidth + 6), height - (fontHeight + 3));

		g.setColor(scheme.getColor(1));
		g.drawRect(0, 0, titleWidth + 5, fontHeight + 1);
		// With fontHeight 8 the band runs from y 9 to y 18, which covers the text drawn at y 10.
		g.fillRect(0, fontHeight + 1, width - 2, fontHeight + 2);

		g.setColor(scheme.getColor(0));
		g.fillRect(1, 1, titleWidth + 4, fontHeight);
		font.drawString(g, title, 3, 1, titleWidth);

		synchronized (this) {
			if (textFont != null && text != null) {
				// The text is clipped to width - 6, which is 44 pixels at the fixed width of 50.
				textFont.drawString(g, text, 3, fontHeight + 2, width - 6);
			}
		}
	}

	public final void onText(String text) {
		synchronized (this) {
			this.text = text;
		}
		// Repaints after leaving the lock, so paintContent can take the lock without waiting on
		// this call.
		repaint();
	}
}
