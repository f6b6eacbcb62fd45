/*
 * Shows one message as a TitledImagePanel overlay on a MessageScreen, then restores whichever
 * overlay was there before. The whole display runs inside the screen's message lock, so a timed
 * message holds it through its sleep and later messages on that screen wait; with duration -1 a
 * key listener is installed instead, which restores the earlier overlay on the next key press.
 */
package com.vallazo.ui;

import com.vallazo.ui.widgets.TitledImagePanel;
import com.vallazo.util.MusicPlayer;

import java.io.IOException;

import javax.microedition.lcdui.Image;

//to be used by MessageScreen

final class MessageThread extends Thread {
	private final MessageScreen screen;		//{I: screen != null}
	private final String title;				//{I: title != null}
	private final String detail;			//{I: detail != null}
	private final boolean playSound;
	private final long durationMillis;		//{I: durationMillis >= 0 || durationMillis == -1}
	
	MessageThread(MessageScreen screen, String title, String detail, boolean playSound, long durationMillis) {
		this.screen = screen;
		this.title = title;
		this.detail = detail;
		this.playSound = playSound;
		this.durationMillis = durationMillis;
	}
	
	public final void run() {
		synchronized(MessageScreen.getLock(screen)) {
			TitledImagePanel messageBox;
			try {
				messageBox = new TitledImagePanel();
				Image image = Image.createImage("/images/tablescreen/girl1.png");
				messageBox.setContent(title, detail, image);
			} catch(IOException e) {
				// If the image cannot be loaded the message is dropped and nothing is shown.
				return;
			}
			//determine width, height, and x and y coordinates of the message box
			int minWidth = 122;
			// Width is 85% of the screen but never under 122 pixels: a 176-pixel screen gives 149,
			// placed at x=14.
			int width = Math.max(minWidth, (int)(screen.getWidth()*.85f));
			int height = messageBox.getPreferredHeight();
			int centerX = screen.getWidth()/2;
			int centerY = screen.getHeight()/2;
			int x = centerX-width/2;
			int y = centerY-height/2;
			//show the message box
			messageBox.setBounds(x, y, width, height); final Widget previousOverlay = screen.getOverlay(); screen.setOverlay(messageBox);
			if(playSound) MusicPlayer.getInstance().play("/sounds/bleep.mp3", "audio/mpeg");
			if(durationMillis != -1) {
				try {Thread.sleep(durationMillis);}
				catch (InterruptedException e) {}
				if(previousOverlay != null) screen.setOverlay(previousOverlay);
				else screen.clearOverlay();
			}
			else messageBox.setKeyListener(new KeyListener() {
				public final void keyPressed(int keyCode, int gameAction) {
					if(previousOverlay != null) screen.setOverlay(previousOverlay);
					else screen.clearOverlay();
				}
				public final void keyRepeated(int keyCode, int gameAction) {}
			});
		}
	}
}
