/*
 * Full-screen canvas that frames content between a 22-pixel title bar and a bottom command bar,
 * with a direction indicator over the middle of the command bar, all on a tiled background image
 * shared by every instance. Callers set the title and labels, place one widget with placeCentered,
 * and post messages with showMessage, which gives each message its own MessageThread. Those
 * threads synchronize on messageLock, reached through getLock, so message boxes on one screen take
 * turns. As a FlagListener it lets widgets such as ChoiceField light the up and down arrows.
 */
package com.vallazo.ui;

import com.vallazo.ui.widgets.DirectionIndicator;
import com.vallazo.ui.widgets.TitleBar;
import com.vallazo.ui.widgets.TwoSidedLabel;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//to be used by MessageThread
public class MessageScreen extends UiCanvas implements FlagListener {
	private static Image backgroundImage;		//{A: when in paintBackground(Graphics)} != null
	private final byte[] messageLock = new byte[0];	//serializes the message boxes shown by MessageThread
	private final TitleBar titleBar;
	private final TwoSidedLabel commandBar;
	private final DirectionIndicator directionIndicator;
	
	public MessageScreen() throws IOException {
		super();
		// Class-wide lock so screens built at the same time load the shared image only once.
		synchronized(getClass()) {
			if(backgroundImage == null) backgroundImage = Image.createImage("/images/gui/frameback.png"); 
		}
		titleBar = new TitleBar(getColorScheme().getBaseColor());
		titleBar.setSize(getWidth(), 22);
		addWidget(titleBar);
		commandBar = new TwoSidedLabel(50);
		int commandBarHeight = commandBar.getPreferredHeight();
		commandBar.setBounds(0, getHeight()-commandBarHeight, getWidth(), commandBarHeight);
		addWidget(commandBar);
		directionIndicator = new DirectionIndicator();
		// Leaves 50 pixels of the command bar uncovered at each end.
		directionIndicator.setBounds(50, getHeight()-commandBarHeight, getWidth()-100, commandBarHeight);
		addWidget(directionIndicator);
	}
	
	public final synchronized void setTitle(String title) {
		titleBar.setText(title);
	}
	public final int getTitleHeight() {return titleBar.getHeight();}
	public final int getCommandBarHeight() {return commandBar.getHeight();}
	
	/**
	 * Fits the widget between the bars less a 4-pixel margin: a preferred size of -1, or one that
	 * does not fit, fills the area, otherwise it gets the larger of its preferred size and 65% of
	 * the screen. On a 176x208 screen with a 20-pixel command bar the area is 168x158; preferred
	 * width 100 gives max(100,114)=114, preferred height -1 gives 158, and the centre (88,105)
	 * puts it at x=31, y=26.
	 */
	public final void placeCentered(Widget widget) {
		int margin = 4;
		int availableWidth = getWidth()-margin*2;
		int availableHeight = getHeight()-margin*2-titleBar.getHeight()-commandBar.getHeight();
		
		int preferredWidth = widget.getPreferredWidth();
		int preferredHeight = widget.getPreferredHeight();
		boolean fillWidth = availableWidth <= preferredWidth || preferredWidth == -1;
		boolean fillHeight = availableHeight <= preferredHeight || preferredHeight == -1;
		int width = fillWidth ? availableWidth : Math.max(preferredWidth, (int)(getWidth()*.65f));
		int height = fillHeight ? availableHeight : Math.max(preferredHeight, (int)(getHeight()*.65f));
		
		int centerX = getWidth()/2;
		int centerY = (availableHeight+margin*2)/2+titleBar.getHeight();
		
		int x = centerX-width/2;
		int y = centerY-height/2;
		widget.setBounds(x, y, width, height);
		addWidget(widget);
	}
	
	public final synchronized void setCommandLabels(String leftLabel, String rightLabel) {
		commandBar.setLeftText(leftLabel);
		commandBar.setRightText(rightLabel);
	}
	
	public final void showMessage(String title, String message, long duration, boolean playSound) {
		if(title == null || message == null) throw new NullPointerException();
		// -1 keeps the message until a key is pressed; any other negative duration is rejected
		// here, on the caller's thread, before a thread is started.
		if(duration < 0 && duration != -1) throw new IllegalArgumentException();
		
		MessageThread thread = new MessageThread(this, title, message, playSound, duration);
		thread.start();
	}
	
	protected final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		if(getOverlay() == null) updateIndicators();
	}
	
	public final void updateNavigation() {
		super.updateNavigation();
		updateIndicators();
	}
	
	/**
	 * Left arrow is lit unless navigation is at the start, right arrow unless at the end; runs
	 * after updateNavigation and after each key press made while no overlay is shown.
	 */
	private final void updateIndicators() {
		if(isAtStart()) directionIndicator.setLeftLit(false);
		else directionIndicator.setLeftLit(true);
		if(isAtEnd()) directionIndicator.setRightLit(false);
		else directionIndicator.setRightLit(true);
	}
	
	protected void paintBackground(Graphics g) {
		int tileHeight = backgroundImage.getHeight();
		int tileWidth = backgroundImage.getWidth();
		// Tile counts round up so a partial tile covers the right and bottom edges: a 176-pixel
		// width with 32-pixel tiles gives 5 plus 1 = 6 columns.
		int tilesX = getWidth()/tileWidth;
		int tilesY = getHeight()/tileHeight;
		if(getWidth()%tileWidth != 0) tilesX += 1;
		if(getHeight()%tileHeight != 0) tilesY += 1;
		for(int y = 0; y < tilesY; y ++) for(int x = 0; x < tilesX; x ++) {
			g.drawImage(backgroundImage, tileWidth*x, tileHeight*y, Graphics.TOP|Graphics.LEFT);
		}
	}
	
	//FlagListener methods
	public final void setDownIndicator(boolean lit) {directionIndicator.setDownLit(lit);}
	public final void setUpIndicator(boolean lit) {directionIndicator.setUpLit(lit);}
	static final byte[] getLock(MessageScreen m) {return m.messageLock;}
}
