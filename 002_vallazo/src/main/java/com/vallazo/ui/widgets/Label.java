package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.StandardFontSizes;
import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**A text label on a framed background.*/
public final class Label extends Widget {
	private final BitmapFont font;	//{A: font != null}
	private String text;
		
	public Label() throws IOException {
		font = BitmapFont.getStandard(StandardFontSizes.BODY, Color.WHITE.getRgb());
	}
	
	/**@return The preferred height of this label, based on the height of the font.*/
	public final synchronized int getPreferredHeight() {return font.getHeight()+8;}
	
	/**Sets the text that this label should display.
	*@param newText The new text.*/
	public final void setText(String newText) {
		synchronized(this) {text = newText;}
		repaint();
	}
	
	public final void setFocusable(boolean focusable) {return;}
	
	protected final synchronized void paintContent(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		ColorRamp ramp = getOwner().getColorScheme();
		
		g.setColor(ramp.getColor(1));
		g.fillRect(0, 0, width, height);
		g.setColor(ramp.getColor(0));
		g.fillRect(1, 2, width-2, height-4);
		if(text != null) font.drawString(g, text, 5, 4, width-10);
	}
}
