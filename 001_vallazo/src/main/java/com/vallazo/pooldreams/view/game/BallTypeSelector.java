/*
 * Draws a strip with a caption on the left and one or two solid or stripe ball icons on the right,
 * and makes each new caption blink briefly. setText starts a 200 ms java.util.Timer whose task
 * toggles textVisible and, after five toggles, cancels itself, clears timer and notifies waiters.
 * setText, reset and that task share the object monitor, so a new caption first forces any running
 * blink to end and waits for it. paint reads the caption, ball type and icon count under the same
 * monitor.
 */
package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.ColorScheme;
import com.vallazo.ui.Command;
import com.vallazo.ui.FontException;
import com.vallazo.ui.Palette;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.Widget;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays solid or stripe ball icons, and blinking text messages.
 */
public final class BallTypeSelector extends Widget {
    /**
     * Both icons are loaded once in the constructor, and an IOException there aborts construction.
     */
    private final Image stripeIcon;
    private final Image solidIcon;
    /**
     * Height of the default-palette font, fixed at construction so the preferred height is known
     * before any screen is attached.
     */
    private final int fontHeight;
    
    /**
     * Font in the screen's color scheme; null until setScreen succeeds.
     */
    private TextFont font;
    private String text;
    // -1 undetermined, 1 solids, 2 stripes
    private int ballType;
    /**
     * When true, paint draws a second icon of the same type to the left of the first.
     */
    private boolean showTwoIcons;
    /**
     * Toggled by the timer thread; paint hides the caption while it is false.
     */
    private volatile boolean textVisible = true;
    /**
     * Ticks of the current blink; the task ends the blink once the count reaches 5, and setText
     * jumps it to 10 to end it on the next tick.
     */
    private int blinkCount = 0;
    /**
     * Non-null only while a blink runs; the task sets it back to null when it finishes.
     */
    private Timer timer;

    public BallTypeSelector() throws IOException {
        // compute height of text message label
        fontHeight = TextFont.getFont(FontType.SILKSCREEN, 8, Palette.DEFAULT.getValue()).getHeight();
        
        // load balls
        stripeIcon = Image.createImage(
                "/images/balls/stripe_mini.png");
        solidIcon = Image.createImage(
                "/images/balls/solid_mini.png");
        
        // initialize ball type
        ballType = -1;
        showTwoIcons = false;
    }
    
    public synchronized final void reset() {
        ballType = -1;
        showTwoIcons = false;
        // Passing null ends any running blink and repaints, so the caption disappears without
        // blinking.
        setText(null);
    }
    
    public synchronized final void setShowTwoIcons(final boolean show) {
        showTwoIcons = show;
        repaint();
    }
    
    public synchronized final void setBallType(final int ballType) {
        // Only -1, 1 and 2 are accepted; any other value leaves the current type unchanged.
        if (ballType != -1
                && ballType != 1
                && ballType != 2) {
            throw new IllegalArgumentException("illegal ball type");
        } else {
            this.ballType = ballType;
            repaint();
        }
    }

    public synchronized final void setText(final String text) {
        this.text = text;
        // Setting the count to 10 makes the next tick take the finishing branch; wait releases the
        // monitor so the task can enter it, and the loop exits once the task has set timer to
        // null.
        if (timer != null) {
            blinkCount = 10;
            try {
                while (timer != null) { wait(); }
            } catch (InterruptedException e) {
                // When interrupted, the new text stays stored but no blink is started.
                return;
            }
        }

        if (text == null) {
            repaint();
            return;
        }
        
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public final void run() {
                synchronized (BallTypeSelector.this) {
                    // Ticks arrive every 200 ms after a 200 ms delay: counts 0 to 4 toggle
                    // visibility five times (off, on, off, on, off), and the sixth tick, at 1200
                    // ms, shows the text for good and stops.
                    if (blinkCount++ >= 5) {
                        blinkCount = 0;
                        textVisible = true;
                        timer.cancel();
                        timer = null;
                        BallTypeSelector.this.notifyAll();
                    } else {
                        textVisible = !textVisible;
                    }
                }
                // Repaint is requested outside the monitor after every tick.
                repaint();
            }
        };
        timer.schedule(task, 200, 200);
    }

    public final int getPreferredHeight() {
        // Five pixels beyond the font height leave room for the divider line drawn at font height
        // + 2.
        return fontHeight + 5;
    }
    
    public final void setSelected(final boolean isSelected) {
    }
    
    /**
     * On FontException the previous font is kept, which is null if none was ever set.
     */
    protected final void setScreen(final Command parent) {
        super.setScreen(parent);
        final int paletteType = parent.getColorScheme().getId();
        synchronized (this) {
            try {
                font = TextFont.getFont(FontType.SILKSCREEN, 8, paletteType);
            } catch (FontException e) {
            }
        }
    }
    
    protected final void paint(final Graphics g) {
        final int width = getWidth();
        final int height = getHeight();
        final int summaryHeight = font.getHeight();
        final ColorScheme colors = getScreen().getColorScheme();
        
        g.setColor(Palette.SHADOW.getValue());
        g.fillRect(0, 0, width, height);
        
        g.setColor(colors.getColor(1));
        g.drawLine(3, summaryHeight+2, width-4, summaryHeight+2);
        
        synchronized (this) {
            // conditionally draw text
            if (textVisible && font != null && text != null) {
                font.drawString(g, text, 2, 1, width-6);
            }
            
            // conditionally draw icons
            if (ballType == 2) {
                // Icons are right-aligned with a 2-pixel gap: an icon 10 pixels wide gives offset
                // 12, so the first sits at width-12 and the second at width-24.
                int offset = stripeIcon.getWidth() + 2;
                g.drawImage(stripeIcon, width-offset, 2, Graphics.LEFT|Graphics.TOP);
                if (showTwoIcons) {
                    g.drawImage(stripeIcon, width-2*offset, 2, Graphics.LEFT|Graphics.TOP);
                }
            } else if (ballType == 1) {
                int offset = solidIcon.getWidth() + 2;
                g.drawImage(solidIcon, width-offset, 2, Graphics.LEFT|Graphics.TOP);
                if (showTwoIcons) {
                    g.drawImage(solidIcon, width-2*offset, 2, Graphics.LEFT|Graphics.TOP);
                }
            }
        }
    }
}
