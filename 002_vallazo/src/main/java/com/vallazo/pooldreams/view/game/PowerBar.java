package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.Color;
import com.vallazo.ui.ColorRamp;
import com.vallazo.ui.KeyListener;
import com.vallazo.ui.Widget;
import com.vallazo.ui.widgets.TextSink;
import com.vallazo.util.Localization;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays the power for a shot in the pool game. Simulates a power meter
 * by illuminating a part of the bar.
 */
public final class PowerBar
    extends Widget implements KeyListener {

    /** start color for gradient */
    private final static int startColor = Color.YELLOW.getRgb();

    /** end color for gradient */
    private final static int endColor = Color.RED.getRgb();

    /** the font used to paint this widget */
    private final BitmapFont font;

    /** the gradient image */
    private Image gradientImage;

    /** any listener */
    private TextSink listener;

    /** flag indicating what text to display */
    private volatile boolean textVisible = true;

    /** flag asking the timers to stop */
    private volatile boolean stopRequested = false;

    /** timer used to blink this */
    private Timer timer;

    /** the text to display for this stat bar */
    private final String label;

    /** the current power level */
    private float power;

    /**
     * Creates a new instance of <code>PowerBar</code>.
     */
    public PowerBar() throws IOException {
        super();

        this.label = Localization.getInstance().getStrings().get("powerbar_text");
        this.font = BitmapFont.get(FontFace.silkscreen, 8, Color.WHITE.getRgb());

        // start with no power
        this.power = 0.0f;
        setKeyListener(this);
        setFocusable(true);
    }

    /**
     * Sets the listener for this widget. The listener is simply told when FIRE
     * (or key -23) is pressed on the power bar.
     *
     * @param listener the listener to invoke
     */
    public final synchronized void setListener(TextSink listener) {
        this.listener = listener;
    }

    /**
     * @inheritDoc
     */
    public final int getPreferredHeight() {
        // rule: make the caption visible and then with room to spare
        return font.getHeight() + 4 /* height of underneath part */ + 5 /* spacing */;
    }

    /**
     * Sets the power level for this stat bar.
     *
     * @param power float value power level
     */
    public final void setPower(float power) {
        this.power = power;
    }

    /**
     * Returns the power for this meter.
     *
     * @return the current power level
     */
    public final float getPower() {
        return power;
    }

    /**
     * Helper method that increments the amount that the power bar shows.
     * Specifically, this serves only to increment the amount that <tt>power</tt>
     * represents up to a value of 1.0. It also returns a value indicating
     * whether or not the maximum value was reached.
     *
     * @return boolean flag indicating if this has filled up
     */
    private final boolean stepFill() {
        power = Math.min(1.0f, power + 0.05f);

        if (power == 1.0f) {
            return true;
        }

        return false;
    }

    /**
     * Helper method, similar to <code>stepFill()</code>, that decrements the
     * power bar's power value. This method clamps its output to 0.0f.
     *
     * @see #stepFill()
     * @return boolean flag indicating if power has been drained to 0.0f.
     */
    private final boolean stepDrain() {
        power = Math.max(0.0f, power - 0.05f);

        if (power == 0.0f) {
            return true;
        }

        return false;
    }

    /**
     * Determines the bounds for this widget.
     *
     * @param x the new x-coordinate
     * @param y the new y-coordinate
     * @param width the new width to assign to this widget
     * @param height the new height to assign to this widget
     */
    public final synchronized void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        buildGradientImage();
    }

    /**
     * @inheritDoc
     */
    public final synchronized void setSize(int width, int height) {
        super.setSize(width, height);

        buildGradientImage();
    }

    /**
     * Helper, builds the gradient image used for this power bar.
     */
    private final void buildGradientImage() {
        int width = getWidth() - 4;
        int height = 4;

        int startRgb[] = new int[3];
        int endRgb[] = new int[3];

        for (int i = 0; i < 3; i++) {
            startRgb[i] = (startColor & (0xFF << (i * 8))) >>> (i * 8);
            endRgb[i] = (endColor & (0xFF << (i * 8))) >>> (i * 8);
        }

        int[] rgb = new int[width * height];

        for (int x = 0; x < width; x++) {
            int color = 0xFF << 24;

            // pop in the resulting RGB colors into the array
            for (int i = 0; i < 3; i++) {
                int c = (((width - x) * startRgb[i]) / width) +
                        ((x * endRgb[i]) / width);

                color |= c << (i * 8);
            }

            // replicate the column four times
            for (int y = 0; y < height; y++) {
                rgb[x + (y * width)] = color;
            }
        }

        // create the image
        gradientImage = Image.createRGBImage(rgb, width, height, true);
    }

    /**
     * @inheritDoc
     */
    protected final void paintContent(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();

        int labelWidth = font.getStringWidth(label);
        int labelHeight = font.getHeight();

        // retrieve the color scheme
        ColorRamp scheme = getOwner().getColorScheme();

        // first clear the label and power bar background
        {
            g.setColor(Color.BLACK.getRgb());
            g.fillRect(2, 2, labelWidth + 4 + 2, height - 2);
            g.fillRect(labelWidth + 4 + 2,
                    labelHeight + 1 + 2,
                    width - (labelWidth + 4 + 2), height - (labelHeight + 1 + 2));
        }

        // draw a rectangle around the text that we're about to draw. first
        // draw a rectangle to draw the outline of the label
        {
            // draw the outline
            g.setColor(scheme.getColor(1));
            g.drawRect(0, 0, labelWidth + 4 + 1, labelHeight + 1);

            // draw the volume bar outline
            g.drawRect(0, labelHeight + 1, width - 3, 5);

            // fill it all in with the background color
            g.setColor(scheme.getColor(0));
            g.fillRect(1, 1, labelWidth + 4, labelHeight - 0);

            // draw the gradient below the label
            g.drawImage(gradientImage, 1, labelHeight + 2, Graphics.LEFT | Graphics.TOP);

            if (textVisible) {
                font.drawString(g, label, 3, 1, labelWidth);
            }
        }

        // draw the bar for the power level
        {
            float power;
            int fill;

            // the fill is proportional to the power value
            synchronized (this) {
                power = this.power;
                fill = (int) (power * (width - (1 + 4 + 1)));
            }

            // fill in from left-to-right
            g.setColor(Color.BLACK.getRgb());
            g.fillRect(2, labelHeight + 1 + 2, fill, 2);
        }
    }

    /**
     * @inheritDoc
     */
    protected final void onDeactivate() {
        super.onDeactivate();

        requestStop();
    }

    /**
     * @inheritDoc
     */
    protected final void onActivate() {
        super.onActivate();

        startTimers();
    }

    /**
     * Synchronized method that starts the blinking of the text and the filling of the bar.
     */
    private final synchronized void startTimers() {
        try {
            while (stopRequested) {
                wait();
            }
        } catch (InterruptedException e) {
            return;
        }

        if (timer == null) {
            // no timer created yet, so start blinking
            timer = new Timer();
            TimerTask task = new TimerTask() {
                public final void run() {
                    synchronized (PowerBar.this) {
                        // flip the text visible field
                        if (!stopRequested) {
                            textVisible = !textVisible;
                        } else {
                            // stop the timers and wake up waiting threads
                            textVisible = true;
                            stopRequested = false;
                            timer.cancel();
                            timer = null;
                            PowerBar.this.notifyAll();
                        }
                    }

                    repaint();
                }
            };

            // schedule the blinking
            timer.schedule(task, 500L, 500L);

            // also start the fill timer
            task = new TimerTask() {
                private boolean filling = true;

                {
                    // zero out the power
                    power = 0.0f;
                }

                public final void run() {
                    synchronized (PowerBar.this) {
                        if (!stopRequested) {
                            if (filling) {
                                if (stepFill()) {
                                    // now start draining
                                    filling = false;
                                }
                            } else {
                                if (stepDrain()) {
                                    // now start filling
                                    filling = true;
                                }
                            }

                            repaint();
                        }
                    }
                }
            };

            // schedule the filling
            timer.schedule(task, 0L, 100L);
        }
    }

    /**
     * Synchronized method that asks the timers to stop if started.
     */
    private final synchronized void requestStop() {
        if (timer != null) {
            // stop requested from this moment on, the blink timer stops on its next run
            stopRequested = true;
        }
    }

    public final void keyPressed(int keyCode, int gameAction) {
        handleKey(keyCode, gameAction);
    }

    public final void keyRepeated(int keyCode, int gameAction) {
        handleKey(keyCode, gameAction);
    }

    /**
     * Notifies the listener when key -23 or the fire action is received.
     */
    private final void handleKey(int key, int action) {
        if ((key == -23) || (action == Canvas.FIRE)) {
            // select it, or fire it
            if (listener != null) {
                listener.accept(null);
            }
        }
    }
}
