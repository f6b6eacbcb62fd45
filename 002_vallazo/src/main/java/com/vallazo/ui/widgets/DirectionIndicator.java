package com.vallazo.ui.widgets;

import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.Widget;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**A widget that displays symbols for up, down, left and right.*/
public final class DirectionIndicator extends Widget {
	private volatile boolean upLit;
	private volatile boolean downLit;
	private volatile boolean leftLit;
	private volatile boolean rightLit;
	private static volatile Image edgeImage;		//{A: edgeImage != null} {master: static}
	private static volatile Image upArrowImage;		//{A: upArrowImage != null} {master: static}
	private static volatile Image downArrowImage;	//{A: downArrowImage != null} {master: static}
	private static volatile Image leftArrowImage;	//{A: leftArrowImage != null} {master: static}
	private static volatile Image rightArrowImage;	//{A: rightArrowImage != null} {master: static}
	
	private static volatile Image upHighlightImage;		//{A: upHighlightImage != null} {master: static}
	private static volatile Image downHighlightImage;	//{A: downHighlightImage != null} {master: static}
	private static volatile Image leftHighlightImage;	//{A: leftHighlightImage != null} {master: static}
	private static volatile Image rightHighlightImage;	//{A: rightHighlightImage != null} {master: static}
		
	public DirectionIndicator() throws IOException {
		super();
		upLit = false;
		downLit = false;
		leftLit = false;
		rightLit = false;
		
		synchronized(getClass()) {
			if(upArrowImage == null) upArrowImage = Image.createImage("/images/directionview/up.png");
			if(downArrowImage == null) downArrowImage = Image.createImage("/images/directionview/down.png");
			if(leftArrowImage == null) leftArrowImage = Image.createImage("/images/directionview/left.png");
			if(rightArrowImage == null) rightArrowImage = Image.createImage("/images/directionview/right.png");
		}
		setSize(50, 15);
	}
	
	/**
	*@param active <code>true</code> to light the up 'button'.
	*/
	public final void setUpLit(boolean active) {
		upLit = active;
		repaint();
	}
	/**
	*@param active <code>true</code> to light the down 'button'.
	*/
	public final void setDownLit(boolean active) {
		downLit = active;
		repaint();
	}
	/**
	*@param active <code>true</code> to light the left 'button'.
	*/
	public final void setLeftLit(boolean active) {
		leftLit = active;
		repaint();
	}
	/**
	*@param active <code>true</code> to light the right 'button'.
	*/
	public final void setRightLit(boolean active) {
		rightLit = active;
		repaint();
	}
	
	public final void setFocusable(boolean focusable) {return;}
	
	protected final void setOwner(UiCanvas owner) {
		super.setOwner(owner);
		synchronized(getClass()) {
			if(upHighlightImage == null) {
				buildHighlightImages();
				buildEdgeImage();
			}
		}
	}
	private final void buildEdgeImage() {
		ColorRamp scheme = getOwner().getColorScheme();
		int color = scheme.getColor(1);
		int width = 6;
		int height = getHeight()-9;
		int[] pixels = new int[width*height];
		for(int y = 0; y < height; y ++) for(int x = 0; x < width; x ++) {
			pixels[y*width+x] = y%2 == 0 ? 0 : color;
		}
		edgeImage = Image.createRGBImage(pixels, width, height, true);
	}
	
	private final void buildHighlightImages() {
		ColorRamp colorScheme = getOwner().getColorScheme();
		int color = colorScheme.getBaseColor();
		upHighlightImage = tintImage(upArrowImage, color);
		downHighlightImage = tintImage(downArrowImage, color);
		leftHighlightImage = tintImage(leftArrowImage, color);
		rightHighlightImage = tintImage(rightArrowImage, color);
	}
	/**Tints the opaque regions in the image with the specified color.
	 * 
	 * 
	 */
	private final Image tintImage(Image image, int newColor) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width*height];
		int[] tinted = new int[width*height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
        
		for(int y = 0; y < height; y ++) for(int x = 0; x < width; x ++) {
			int alpha = pixels[y*width+x] & 0xFF000000;
			tinted[y*width+x] = alpha == 0 ? 0 : 0xFF000000 | newColor;
		}
		return Image.createRGBImage(tinted, width, height, true);
	}
	
	protected final void paintContent(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		ColorRamp ramp = getOwner().getColorScheme();
		
		//screen style
		g.setColor(Color.BLACK.getRgb());
		g.fillRect(0, 0, width, height);
		g.setColor(ramp.getColor(0));
		g.fillRect(0, 5, width, height-7);
		g.setColor(ramp.getColor(1));
		g.drawLine(0, 2, width-1, 2);
		
		//arrows
		int imageWidth = upHighlightImage.getWidth();
		int x = width/2-imageWidth/2;
		int y = 2+5;
		if(upLit) g.drawImage(upHighlightImage, x, y, Graphics.TOP|Graphics.LEFT);
		if(downLit) g.drawImage(downHighlightImage, x, y, Graphics.TOP|Graphics.LEFT);
		if(leftLit) g.drawImage(leftHighlightImage, x, y, Graphics.TOP|Graphics.LEFT);
		if(rightLit) g.drawImage(rightHighlightImage, x, y, Graphics.TOP|Graphics.LEFT);
		
		//screen style
		int leftSquareX = x-2-edgeImage.getWidth();
		int rightSquareX = x+imageWidth+2;
		g.drawImage(edgeImage, leftSquareX, 6, Graphics.TOP|Graphics.LEFT);
		g.drawImage(edgeImage, rightSquareX, 6, Graphics.TOP|Graphics.LEFT);
	}
}
