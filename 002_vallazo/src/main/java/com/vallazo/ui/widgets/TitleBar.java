package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.view.game.FontFace;
import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.FontNotFoundException;
import com.vallazo.ui.Widget;

import javax.microedition.lcdui.Graphics;

/**A bar that displays a message on a darkened background.*/
public final class TitleBar extends Widget {
	private final BitmapFont titleFont;		//{A: titleFont != null}
	private final BitmapFont shadowFont;	//{A: shadowFont != null}
	private volatile String text;	//{!} may be <code>null</code>
		
	/**Constructs a new title bar.*/
	public TitleBar(int textColor) throws FontNotFoundException {
		super();
		titleFont = BitmapFont.get(FontFace.fatPixel, 12, textColor);
		shadowFont = BitmapFont.get(FontFace.fatPixel, 12, Color.BLACK.getRgb());
		
		setPosition(0, 0);
	}
	
	/**Sets the text that this title bar should display.
	*@param newText The new text.*/
	public final void setText(String newText) {
		text = newText;
		repaint();
	}
	
	public final void setFocusable(boolean focusable) {return;}
	
	protected final void paintContent(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		ColorRamp ramp = getOwner().getColorScheme();
		
		//screen style
		g.setColor(Color.BLACK.getRgb());
		g.fillRect(0, 0, width, height);
		
		g.setColor(ramp.getColor(1));
		g.fillRect(2, 2, width-4, height-7);
		g.drawLine(2, height-3, width-3, height-3);
		
		g.setColor(ramp.getColor(0));
		g.fillRect(7, 3, width-14, height-9);
		
		//draw the text, right-aligned, with a shadow
		if(text != null) {
			int maxWidth = width-9;
			int stringWidth = Math.min(maxWidth, titleFont.getStringWidth(text));
			shadowFont.drawString(g, text, width-9-stringWidth, 6, maxWidth);
			titleFont.drawString(g, text, width-10-stringWidth, 5, maxWidth);
		}
	}
}
