/*
 * Draws a small panel with a label strip and a cue ball image, marking the chosen hit point with a
 * cross, and lets arrow keys move that point. Yaw and pitch, in radians, are clamped to plus or
 * minus pi/8, and the fire key hands control back through the ValueListener. Activation starts a
 * 500 ms java.util.Timer that blinks the label. Deactivation only raises the stopping flag, which
 * the next tick honors by restoring the label, cancelling the timer and notifying any startTimer
 * call waiting on the monitor.
 */
package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.ColorScheme;
import com.vallazo.ui.KeyListener;
import com.vallazo.ui.Palette;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.Widget;
import com.vallazo.ui.widgets.ValueListener;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Spin selector showing the cue ball's hit point, with a label that blinks
 * while the selector is active.
 */
public final class SpinSelector extends Widget implements KeyListener {
    private final TextFont font;
    private ValueListener listener;
    /**
     * Static, so every instance shares one image, loaded by the first constructor under the class
     * lock.
     */
    private static Image ballImage;
    private final String label;
    
    private volatile boolean showLabel = true;
    /**
     * Set by requestStop and cleared by the timer task on its final tick; while it is set,
     * startTimer blocks.
     */
    private volatile boolean stopping = false;
    private Timer timer;
    
    private float yaw, pitch;
    
    public SpinSelector() throws IOException {
        synchronized (getClass()) {
            if (ballImage == null) {
                ballImage = Image.createImage("/images/spin/spinball.png");
            }
        }
        label = ResourceLocator.getInstance().getStrings().get("spinselector_text");
        font = TextFont.getFont(FontType.SILKSCREEN, 8, Palette.DEFAULT.getValue());
        // The size fits the image plus border and shadow horizontally, and the label strip, image
        // and spacing vertically.
        final int width = ballImage.getWidth() + 4;
        final int height = font.getHeight() + ballImage.getHeight() + 7;
        setKeyListener((KeyListener) this);
        setSelected(true);
        setSize(width, height);
    }
    
    public synchronized final void setListener(final ValueListener listener) {
        this.listener = listener;
    }
    
    public final float getYaw() {
        return yaw;
    }
    
    public final float getPitch() {
        return pitch;
    }
    
    public final void resetSpin() {
        yaw = 0;
        pitch = 0;
    }
    
    protected final void paint(final Graphics g) {
        final int width = getWidth();
        final int height = getHeight();
        final int summaryHeight = font.getHeight();
        final ColorScheme colors = getScreen().getColorScheme();
        
        g.setColor(Palette.SHADOW.getValue());
        // The shadow is drawn offset by 2 pixels and the panel over it, leaving a drop shadow on
        // the right and bottom.
        g.fillRect(2, 2, width-2, height-2);
        
        g.setColor(colors.getColor(1));
        g.fillRect(0, 0, width-2, height-2);
        
        g.setColor(colors.getColor(0));
        g.fillRect(1, 1, width-4, summaryHeight);
        if (showLabel) {
            font.drawString(g, label, 3, 1, width-6);
        }
        
        // draw main ball
        g.drawImage(ballImage, 1, summaryHeight+3, Graphics.LEFT|Graphics.TOP);
        // compute vector offset difference plus midpoint
        final float radius = ballImage.getWidth()/2;
        // Screen y grows downward, so positive pitch moves the marker up. With a 40-pixel image
        // (radius 20), pitch pi/8 and yaw 0 give xoffset 0 and yoffset -(int)(20*0.383) = -7.
        final int xoffset = (int)(radius * Math.cos(pitch) * Math.sin(yaw));
        final int yoffset = -(int)(radius * Math.sin(pitch));
        final int x = 1+(ballImage.getWidth()/2);
        final int y = summaryHeight+3+(ballImage.getWidth()/2);
        // fill small grey square
        final int cx = x+xoffset-1;
        final int cy = y+yoffset-1;
        g.setColor(0x666666);
        g.fillRect(cx-2, cy-2, 5, 5);
        // draw 9-pixel cross centered there
        g.setColor(Palette.SHADOW.getValue());
        g.drawLine(cx-4, cy, cx+4, cy);
        g.drawLine(cx, cy-4, cx, cy+4);
    }
    
    protected final void onDeactivate() {
        super.onDeactivate();
        requestStop();
    }
    
    protected final void onActivate() {
        super.onActivate();
        startTimer();
    }
    
    private final synchronized void startTimer() {
        // wait until previous timer stops
        try {
            // After a quick deactivate and activate, this waits up to one 500 ms tick for the old
            // timer's final run; wait releases the monitor so that run can finish.
            while (stopping) { wait(); }
        } catch (InterruptedException e) {
            // When interrupted, no timer is started.
            return;
        }
        
        // ensure only one timer per instance
        if (timer == null) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public final void run() {
                    synchronized (SpinSelector.this) {
                        // toggle label on and off until stopping flag set
                        if (!stopping) {
                            showLabel = !showLabel;
                        // restore label and cancel timer
                        } else {
                            showLabel = true;
                            stopping = false;
                            timer.cancel();
                            timer = null;
                            // signal task has stopped
                            SpinSelector.this.notifyAll();
                        }
                    }
                    
                    // Repaint is requested outside the monitor after every tick.
                    repaint();
                }
            };
            // blink once per second
            timer.schedule(task, 500, 500);
        }
    }
    
    private final synchronized void requestStop() {
        // With no timer there is nothing to stop; setting the flag anyway would block the next
        // startTimer indefinitely, since only the task clears it.
        if (timer != null) {
            stopping = true;
        }
    }
    
    public final void keyPressed(final int index, final int actionCode) {
        applyKey(index, actionCode);
    }
    
    public final void keyRepeated(final int index, final int actionCode) {
        applyKey(index, actionCode);
    }
    
    private final void applyKey(final int index, final int actionCode) {
        // Key index -23 or FIRE reports a null value to the listener. With no listener, the key
        // falls through to the arrow switch, matches no case and only repaints.
        if ((index == -23 || actionCode == Canvas.FIRE) && listener != null) {
            listener.onValueChanged(null);
        } else {
            // Steps of 5 degrees are clamped to pi/8 (22.5 degrees): from 0, five UP presses give
            // 5, 10, 15, 20 and then 22.5 degrees.
            final float max = (float)Math.PI / 8;
            final float delta = 5 * (float)Math.PI / 180;
            synchronized (this) {
                switch (actionCode) {
                case Canvas.UP:
                    pitch = Math.min(max, pitch+delta);
                    break;
                case Canvas.DOWN:
                    pitch = Math.max(-max, pitch-delta);
                    break;
                case Canvas.LEFT:
                    yaw = Math.max(-max, yaw-delta);
                    break;
                case Canvas.RIGHT:
                    yaw = Math.min(max, yaw+delta);
                    break;
                }
            }
            repaint();
        }
    }
}
