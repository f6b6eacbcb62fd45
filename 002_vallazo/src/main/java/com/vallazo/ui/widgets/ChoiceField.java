/*
 * Combo-box widget holding a list of strings and a selected index that both the field and its
 * PopupList overlay read and change. Up and down move the selection and open the popup on the
 * owner canvas; inside it they keep moving, and FIRE or the left key flashes the chosen row and
 * closes it. An owner that implements FlagListener gets its up and down arrows lit after each
 * move. The arrow image is loaded in the constructor and tinted in setOwner, so an owner must be
 * set before painting or opening the popup.
 */
package com.vallazo.ui.widgets;

import com.vallazo.pooldreams.StandardFontSizes;
import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.FlagListener;
import com.vallazo.ui.FontNotFoundException;
import com.vallazo.ui.KeyListener;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.Widget;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**A graphical combo box.*/
public final class ChoiceField extends Widget implements KeyListener {
	private final BitmapFont textFont;	//{A: textFont != null}
	private final Vector/*<String>*/ items;		//{A: items != null}
	private volatile int selectedIndex;			//{I: 0 <= selectedIndex <= items.size}
	/**
	 * Shared by every ChoiceField; tinted once, from the color scheme of the first owner set, and
	 * reused for all later owners.
	 */
	private static Image tintedArrowImage;			//{A: tintedArrowImage != null}
	private static Image arrowImage;
	private static ColorRamp arrowPalette;
	/**
	 * Set in setOwner when the owner implements FlagListener; while null, updateArrows and
	 * onDeactivate light nothing.
	 */
	private FlagListener indicatorScreen;
	
	/**Constructs a vacant choice field.*/
	public ChoiceField() throws IOException {
		super();
		textFont = BitmapFont.getStandard(StandardFontSizes.BODY, Color.BLACK.getRgb());
		items = new Vector();
		selectedIndex = 0;
		
		synchronized(getClass()) {
			if(tintedArrowImage == null) arrowImage = Image.createImage("/images/choicefield/choicearrows.png");
			if(arrowPalette == null) arrowPalette = new ColorRamp(.16f, .75f, Color.BLACK.getRgb());
		}
		setKeyListener(this);
		setFocusable(true);
	}
	
	/**@return The preferred height of this combo box, based on the height of the font.*/
	public final synchronized int getPreferredHeight() {return textFont.getHeight()+8;}
	
	/**Appends an item to the list and resets the selection to the first item.
	*@param item The item to add.
	*@throws NullPointerException <code>item</code> parameter is <code>null</code>.*/
	public final void addItem(String item) {
		if(item == null) throw new NullPointerException();
		items.addElement(item);
		
		// The selection returns to the first item on every add, whatever was selected before.
		selectedIndex = 0;
	}
	
	/**@return The index of the selected item.*/
	public final synchronized int getSelectedIndex() {return selectedIndex;}
	
	/**Sets the selected choice by index.
	*@param index The given index to assign to this widget.
	*@throws IndexOutOfBoundsException <code>index</code> < 0 || <code>index</code> >= number of items.*/
	public final synchronized void setSelectedIndex(int index) {
		if(index < 0 || index > items.size()-1) throw new IndexOutOfBoundsException();
		selectedIndex = index;
		repaint();
	}
	
	/**@return The current item.*/
	public final String getSelectedItem() {return (String)items.elementAt(selectedIndex);}
	
	/**@param item The item which you want to have selected.
	*@throws IllegalArgumentException The combo box does not contain the given item.
	*@throws NullPointerException <code>item</code> parameter is <code>null</code>.*/
	public final synchronized void setSelectedItem(String item) {
		if(item == null) throw new NullPointerException();
		int index;
		// indexOf compares with equals and returns the first match, so among duplicate items the
		// earliest is selected.
		if((index = items.indexOf(item)) == -1) throw new IllegalArgumentException();
		selectedIndex = index;
		repaint();
	}
	
	//KeyListener methods
	public final synchronized void keyPressed(int keyCode, int gameAction) {		
		// UP at the first item or DOWN at the last falls through to the final branch, which opens
		// the popup without moving: with 3 items at index 2, DOWN just opens it. On an empty list
		// these keys do nothing.
		if(gameAction == Canvas.UP && selectedIndex > 0) {
			selectedIndex --;
			updateArrows();
			openPopup();
		}
		else if(gameAction == Canvas.DOWN && selectedIndex < items.size()-1) {
			selectedIndex ++;
			updateArrows();
			openPopup();
		}
		else if((gameAction == Canvas.FIRE || gameAction == Canvas.DOWN || gameAction == Canvas.UP) && !items.isEmpty()) openPopup();
	}
	
	private final void openPopup() {
		PopupList list = new PopupList();
		getOwner().setOverlay(list);
	}
	
	public final void keyRepeated(int keyCode, int gameAction) {return;}
	//end KeyListener methods
	
	private final synchronized void updateArrows() {
		if(indicatorScreen != null) {
			if(items.size() > 1) {
				// With more than one item, up is lit unless at index 0 and down unless at the last
				// index: 3 items at index 0 lights only down. One or no item turns both off.
				if(selectedIndex == 0) indicatorScreen.setUpIndicator(false);
				else indicatorScreen.setUpIndicator(true);
				if(selectedIndex == items.size()-1) indicatorScreen.setDownIndicator(false);
				else indicatorScreen.setDownIndicator(true);
			}
			else {
				indicatorScreen.setUpIndicator(false);
				indicatorScreen.setDownIndicator(false);
			}
		}
	}
	
	/**
	 * Drop-down overlay that reads and changes the enclosing field's items and selectedIndex
	 * directly, so a choice made here is the field's selection.
	 */
	private final class PopupList extends Widget implements KeyListener {
		private BitmapFont font;
		private final int popupWidth;
		private final int popupHeight;
		private final int itemWidth;
		private final int rowHeight;
		private final int visibleRows;
		private volatile boolean highlightOn = true;	//toggling with value in loop in keyPressed()
		private volatile boolean closing = false;	//closing is true if the drop-down list is in the middle of disappearing
		
		public PopupList() {
			super();
			setKeyListener(this);
			
			try {font = BitmapFont.get(textFont.getFace(), textFont.getSize(), Color.WHITE.getRgb());}
			catch(FontNotFoundException e) {font = textFont;}
			
			visibleRows = items.size() < 3 ? items.size() : 3;
			itemWidth = ChoiceField.this.getWidth()-(4+tintedArrowImage.getWidth());
			rowHeight = 8+textFont.getHeight();
			popupWidth = 9+itemWidth;
			popupHeight = 2+rowHeight*visibleRows+4;
			int x = 2+tintedArrowImage.getWidth()+2+ChoiceField.this.getX();
			// Puts the middle visible row level with the field's vertical centre: with 3 rows of
			// height 18, y is the centre minus 31, so that row's top lies 10 pixels above it.
			int y = ChoiceField.this.getY()+ChoiceField.this.getHeight()/2-(rowHeight*(visibleRows/2)+1+2+rowHeight/2)-1;
			// Shifts left by any overflow past the owner's right edge; the top is then clamped to
			// 0 and the popup moved up by any overflow past the bottom, so on an owner shorter
			// than the popup the bottom edge wins.
			int xDiff = x+popupWidth-ChoiceField.this.getOwner().getWidth();
			if(xDiff <= 0) xDiff = 0;
			x -= xDiff;
			if(y < 0) y = 0;
			int yDiff = y+popupHeight-ChoiceField.this.getOwner().getHeight();
			if(yDiff <= 0) yDiff = 0;
			y -= yDiff;
			this.setBounds(x, y, popupWidth, popupHeight);
		}
		
		public final void keyRepeated(int keyCode, int gameAction) {return;}
		public final synchronized void keyPressed(int keyCode, int gameAction) {
			if(closing) return;	//ignore input while the popup is closing
			if(gameAction == Canvas.UP && selectedIndex > 0) {
				selectedIndex --;
				updateArrows();
				repaint();
			}
			else if(gameAction == Canvas.DOWN && selectedIndex < items.size()-1) {
				selectedIndex ++;
				updateArrows();
				repaint();
			}
			else if(gameAction == Canvas.FIRE || keyCode == UiCanvas.leftKeyCode) {
				closing = true;
				new Thread() {
					public final void run() {
						// Six toggles of highlightOn, one per 70 ms slot counted from start, leave
						// it true again after about 420 ms.
						long start = System.currentTimeMillis();
						for(int i = 0; i < 6; i ++) {
							highlightOn = !highlightOn;
							
							repaint(); flushRepaints();
							
							// The wait is taken against the fixed schedule so slow repaints do not
							// add up: if the repaint for i=2 ends 160 ms after start, the wait is
							// 70-(160-140)=50 ms.
							long wait = 70-(System.currentTimeMillis()-(start+i*70));
							if(wait > 0) try {Thread.sleep(wait);} catch(InterruptedException e) {}
						}
						ChoiceField.this.getOwner().clearOverlay(); ChoiceField.this.repaint();
						closing = false;
					}
				}.start();
			}
		}
		
		protected final synchronized void paintContent(Graphics g) {
			// Centres the visible window on the selection and slides it at either end. With 5
			// items and 3 rows, index 0 shows rows 0-2 with the highlight on row 0; index 4 gives
			// toIndex 6, one past the end, so rows 2-4 with the highlight on row 2.
			int fromIndex = selectedIndex-visibleRows/2;
			int highlightedItemIndex = visibleRows/2;
			if(fromIndex < 0) {
				highlightedItemIndex += fromIndex;
				fromIndex = 0;
			}
			int toIndex = fromIndex+visibleRows;
			if(items.size()-toIndex < 0) {
				fromIndex += items.size()-toIndex;
				highlightedItemIndex -= items.size()-toIndex;
			}
			paintList(highlightOn, g, highlightedItemIndex, fromIndex);
		}
		
		private final void paintList(boolean shouldDrawItem, Graphics g, int itemIndex, int offset) {
			ColorRamp ramp = getOwner().getColorScheme();
			
			g.setColor(Color.BLACK.getRgb());
			g.fillRect(0, 0, popupWidth, popupHeight);
			g.setColor(Color.WHITE.getRgb());
			g.fillRect(1, 1, popupWidth-5, popupHeight-2);
			
			//text: items
			int rest = 0;
			int itemY = 3+itemIndex*rowHeight;
			// When shouldDrawItem is false the selected row gets no bar and is printed plainly by
			// the loop below, which makes the flash.
			if(shouldDrawItem) {
				g.setColor(ramp.getBaseColor());
				g.fillRect(3, itemY, itemWidth, rowHeight);
				String s = (String)items.elementAt(selectedIndex);
				font.drawString(g, s, 5, itemY+4, itemWidth-4);
			}
			for(int i = 0; i < visibleRows; i ++) {
				if(shouldDrawItem && i == itemIndex) continue;
				int rowY = 7+i*rowHeight+rest;
				String s = (String)items.elementAt(offset+i);
				textFont.drawString(g, s, 5, rowY, itemWidth-4);
			}
			
			//scroll bar
			paintScrollbar(g, itemIndex, offset);
		}
		
		private final void paintScrollbar(Graphics g, int itemIndex, int offset) {
			g.setColor(Color.BLACK.getRgb());
			g.fillRect(popupWidth-4, 1, 3, popupHeight-2);
			
			int scrollbarWidth = 2;
			int scrollbarHeight = 0;	//determined below
			// Thumb height is proportional to the visible share, at least 2 pixels: 3 of 7 items
			// in a 60-pixel popup gives 3*58/7 = 24.
			if(visibleRows == items.size()) scrollbarHeight = popupHeight-2;
			else {
				scrollbarHeight = visibleRows*(popupHeight-2)/items.size();
				if(scrollbarHeight < 2) scrollbarHeight = 2;
			}
			
			int thumbY = 0;	//determined below
			// At the last window the thumb is pinned to the bottom: offset 4 of 7 gives 60-1-24 =
			// 35, where the formula below would give 4*58/7+1 = 34.
			if(offset+visibleRows == items.size()) thumbY = popupHeight-1-scrollbarHeight;
			else thumbY = offset*(popupHeight-2)/items.size()+1;
			
			g.setColor(Color.WHITE.getRgb());
			g.fillRect(popupWidth-3, thumbY, scrollbarWidth, scrollbarHeight);
		 }
	}
	
	protected final void onDeactivate() {
		super.onDeactivate();
		synchronized(this) {
			if(indicatorScreen != null) {
				indicatorScreen.setUpIndicator(false);
				indicatorScreen.setDownIndicator(false);
			}
		}
	}
	
	protected final void onActivate() {
		super.onActivate();
		updateArrows();
	}
	
	protected final void setOwner(UiCanvas owner) {
		super.setOwner(owner);
		synchronized(this) {
			if(owner instanceof FlagListener) indicatorScreen = (FlagListener)owner;
		}
		synchronized(getClass()) {
			if(tintedArrowImage == null) {
				int color = getOwner().getColorScheme().getColor(1);
				tintedArrowImage = tintImage(arrowImage, color);
			}
		}
	}
	
	private final Image tintImage(Image image, int newColor) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width*height];
		int[] tinted = new int[width*height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
        
		for(int y = 0; y < height; y ++) for(int x = 0; x < width; x ++) {
			int alpha = pixels[y*width+x] & 0xFF000000;
			// Any pixel with nonzero alpha becomes fully opaque newColor and only fully
			// transparent pixels stay transparent, so semi-transparent edges turn solid.
			tinted[y*width+x] = alpha == 0 ? 0 : 0xFF000000 | newColor;
		}
		return Image.createRGBImage(tinted, width, height, true);
	}
	
	protected final void paintContent(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		ColorRamp ramp;
		if(isActive()) ramp = arrowPalette;
		else ramp = getOwner().getColorScheme();
		
		//arrow-button style
		g.setColor(ramp.getColor(2));
		g.fillRect(1, 1, width-2, height-2);
		g.setColor(Color.WHITE.getRgb());
		g.drawLine(0, 0, width-1, 0);
		g.drawLine(0, 1, 0, height-1);
		// Bottom and right edges take the color halfway between ramp positions 0 and 2, against
		// white top and left edges, giving a raised button look.
		g.setColor(ramp.getColor((ramp.getPosition(0)+ramp.getPosition(2))/2f));
		g.drawLine(1, height-1, width-1, height-1);
		g.drawLine(width-1, 1, width-1, height-1);
		g.drawImage(tintedArrowImage, 2, height/2-tintedArrowImage.getHeight()/2, Graphics.TOP|Graphics.LEFT);
		
		// Skipped on an empty list, where there is no item to fetch; the text starts 4 pixels
		// right of the arrow and is centred vertically.
		if(!items.isEmpty()) {
			int x = 6+tintedArrowImage.getWidth();
			int textWidth = width-x-2;
			String s = (String)items.elementAt(selectedIndex);
			//integer y for text painting
			int textY = height/2-textFont.getHeight()/2;
			//draw the text
			textFont.drawString(g, s, x, textY, textWidth);
		}
	}
}
