package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.KeyListener;
import com.vallazo.ui.Palette;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.Theme;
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
 * Extends the <code>Widget</code> base class to render a dynamic power bar widget. Registers itself as
 * its own <code>KeyListener</code> to receive key events.
 * 
 * <p>
 * Subclassing is not recommended.
 */
public final class PowerBar extends Widget implements KeyListener {
    private static final int startColor = Palette.BAR_START.getRgb();
    private static final int endColor = Palette.BAR_END.getRgb();

    private final String labelText;

    private volatile boolean showText = true;
    private volatile boolean waiting = false;
    private Timer timer;

    private final TextFont font;
    private float power;
    private Image gradientImage;

    /**
     * The <code>ValueListener</code> object that should be notified via its <code>onValueChanged</code>
     * method when the user is done entering a value.
     */
    private ValueListener listener;

    /**
     * Constructs and initializes a new PowerBar widget.
     * 
     * @throws IOException if a resource cannot be loaded
     */
    public PowerBar() throws IOException {
        super();

        labelText = ResourceLocator.getInstance().getStrings().get("powerbar_text");

        this.font = TextFont.create(FontType.SILKSCREEN, 8, Palette.FONT.getRgb());

        power = 0.0f;
        setKeyListener(this);
        setFocused(true);
    }

    /**
     * Sets this PowerBar's <code>listener</code>. If this value is non-null, then the fire key is
     * handled by the PowerBar and reported to the listener.
     * 
     * @param listener the listener
     */
    public synchronized final void setListener(ValueListener listener) {
        this.listener = listener;
    }

    /**
     * Gets the minimum required height of the PowerBar.
     */
    public final int getMinimumHeight() {
        return font.getHeight() + 4 + 5;
    }

    /**
     * Sets the value of <code>power</code>.
     */
    public final void setPower(float newPower) {
        power = newPower;
    }

    /**
     * Gets the current value of <code>power</code>.
     */
    public final float getPower() {
        return power;
    }

    /**
     * Increases <code>power</code>.
     * 
     * @return <code>true</code> if the value maxed out (value is equal to one after
     *         incrementation); <code>false</code> otherwise
     */
    private final boolean raisePower() {
        power = Math.min(1.0f, power + 0.05f);

        // If bar is full, tell the caller to reverse the bar's direction.
        if (power == 1.0f) {
            return true;
        }

        return false;
    }

    /**
     * Decreases <code>power</code>.
     * 
     * @return <code>true</code> if the value minimized (value is equal to zero after
     *         decrementation); <code>false</code> otherwise
     */
    private final boolean lowerPower() {
        power = Math.max(0.0f, power - 0.05f);

        // If bar is empty, tell the caller to reverse the bar's direction.
        if (power == 0.0f) {
            return true;
        }

        return false;
    }

    public synchronized final void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        buildGradient();
    }

    public synchronized final void setSize(int width, int height) {
        super.setSize(width, height);
        buildGradient();
    }

    private final void buildGradient() {
        // Get the target width of the image.
        int width = getWidth() - 4;
        int height = 4;

        // The image is made of identical one-pixel rows.
        int segmentHeight = 1;
        int segments = height / segmentHeight;
        int segmentWidth = width;

        // Create the raw data for the image.
        int[] data = new int[segmentWidth * segmentHeight * segments];
        int channels = 3;

        // Create the gradient for the power bar in image format.
        int[] startChannelColor = new int[channels];
        int[] endChannelColor = new int[channels];
        for (int i = 0; i < channels; i++) {
            startChannelColor[i] = (255 << (8 * i) & startColor) >>> (8 * i);
            endChannelColor[i] = (255 << (8 * i) & endColor) >>> (8 * i);
        }

        int rgba;
        for (int x = 0; x < segmentWidth; x++) {
            rgba = 0xFF000000;

            for (int c = 0; c < channels; c++) {
                rgba |= (segmentWidth - x) * startChannelColor[c] / segmentWidth + x
                        * endChannelColor[c] / segmentWidth << 8 * c;
            }

            for (int segment = 0; segment < segments; segment++) {
                data[segment * segmentWidth * segmentHeight + x] = rgba;
            }
        }

        gradientImage = Image.createRGBImage(data, segmentWidth, segments * segmentHeight, true);
    }

    /**
     * Draws this PowerBar to the specified <code>Graphics</code>.
     * 
     * @param g the <code>Graphics</code> object to paint this PowerBar to.
     */
    protected final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int labelTextWidth = font.stringWidth(labelText);
        int fontHeight = font.getHeight();
        Theme palette = getCommand().getTheme();

        // Paint part 1 of the widget (label part) background.
        g.setColor(Palette.BACKGROUND.getRgb());
        g.fillRect(2, 2, labelTextWidth + 6, height - 2);

        // Paint part 2 of the widget (dynamic bar part) background.
        g.fillRect(labelTextWidth + 6, fontHeight + 3, width - (labelTextWidth + 6), height
                - (fontHeight + 3));

        // Draw part 1 border of the widget.
        g.setColor(palette.getColor(1));
        g.drawRect(0, 0, labelTextWidth + 5, fontHeight + 1);

        // Draw part 2 border of the widget.
        g.drawRect(0, fontHeight + 1, width - 3, 5);

        // Fill the inside of part 1.
        g.setColor(palette.getColor(0));
        g.fillRect(1, 1, labelTextWidth + 4, fontHeight);

        // Fill the inside of part 2 with the gradient.
        g.drawImage(gradientImage, 1, fontHeight + 2, Graphics.TOP | Graphics.LEFT);

        // Draw label text (part 1).
        if (showText) {
            font.drawString(g, labelText, 3, 1, labelTextWidth);
        }

        // Draw dynamic bar (part 2), don't forget about the border.
        int endX;
        synchronized (this) {
            endX = (int) (power * (width - 6));
        }
        g.setColor(Palette.BACKGROUND.getRgb());
        g.fillRect(2, fontHeight + 3, endX, 2);
    }

    /**
     * Notifies this PowerBar that it is now disabled. If its timer is running, it is asked to
     * stop.
     */
    protected final void onDisabled() {
        super.onDisabled();
        pauseTimers();
    }

    /**
     * Notifies this PowerBar that it now responds to user interaction. If its timer is not
     * running, then it is started.
     */
    protected final void onEnabled() {
        super.onEnabled();
        startTimers();
    }

    private synchronized final void startTimers() {
        try {
            while (waiting) {
                wait();
            }
        } catch (InterruptedException ie) {
            return;
        }

        if (timer == null) {
            timer = new Timer();

            TimerTask blinkTask = new TimerTask() {
                private final PowerBar bar;
                { bar = PowerBar.this; }

                public final void run() {
                    synchronized (bar) {
                        if (!isWaiting(bar)) {
                            setShowText(bar, !isShowText(bar));
                        } else {
                            setShowText(bar, true);

                            setWaiting(bar, false);

                            getTimer(bar).cancel();

                            setTimer(bar, null);

                            // Wake up a thread waiting in startTimers().
                            bar.notifyAll();
                        }
                    }

                    bar.repaint();
                }
            };

            timer.schedule(blinkTask, 500, 500);

            TimerTask powerTask = new TimerTask() {
                private boolean rising;
                private final PowerBar bar;
                { bar = PowerBar.this; rising = true; setPowerOf(bar, 0.0f); }

                public final void run() {
                    synchronized (bar) {
                        if (!isWaiting(bar)) {
                            if (rising) {
                                boolean maxed;

                                if ((maxed) = raisePowerOf(bar)) {
                                    rising = false;
                                }
                            } else {
                                boolean minimized;

                                if ((minimized) = lowerPowerOf(bar)) {
                                    rising = true;
                                }
                            }
                            bar.repaint();
                        }
                    }
                }
            };

            timer.schedule(powerTask, 0, 100);
        }
    }

    private synchronized final void pauseTimers() {
        if (timer != null) {
            waiting = true;
        }
    }

    public final void keyPressed(int keyCode, int gameKeyCode) {
        handleKey(keyCode, gameKeyCode);
    }

    public final void keyRepeated(int keyCode, int gameKeyCode) {
        handleKey(keyCode, gameKeyCode);
    }

    /**
     * Handles key events sent to this PowerBar. If the key code is -23 or the game action is
     * <code>Canvas.FIRE</code>, the client <code>ValueListener</code> for this PowerBar is
     * notified via its <code>onValueChanged</code> method.
     * 
     * @param keyCode the key code
     * @param gameKeyCode the game action
     */
    private final void handleKey(int keyCode, int gameKeyCode) {
        if (keyCode != -23 && gameKeyCode != Canvas.FIRE) {
            return;
        }

        if (listener != null) {
            // Send the value to the client.
            listener.onValueChanged(null);
            return;
        }
    }

    static final boolean isWaiting(final PowerBar ref) {
        return ref.waiting;
    }

    static final boolean setShowText(final PowerBar ref, boolean val) {
        return ref.showText = val;
    }

    static final boolean isShowText(final PowerBar ref) {
        return ref.showText;
    }

    static final boolean setWaiting(final PowerBar ref, boolean val) {
        return ref.waiting = val;
    }

    static final Timer getTimer(final PowerBar ref) {
        return ref.timer;
    }

    static final Timer setTimer(final PowerBar ref, Timer val) {
        return ref.timer = val;
    }

    static final float setPowerOf(final PowerBar ref, float val) {
        return ref.power = val;
    }

    static final boolean raisePowerOf(final PowerBar ref) {
        return ref.raisePower();
    }

    static final boolean lowerPowerOf(final PowerBar ref) {
        return ref.lowerPower();
    }
}
