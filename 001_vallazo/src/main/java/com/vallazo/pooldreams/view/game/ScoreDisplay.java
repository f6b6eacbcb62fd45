package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.Command;
import com.vallazo.ui.FontException;
import com.vallazo.ui.Palette;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.Theme;
import com.vallazo.ui.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a widget that displays two score values.
 * 
 * <p>
 * Subclassing is not recommended.
 */
public final class ScoreDisplay extends Widget {
    private TextFont font;
    private static volatile Image stripes;

    private int leftValue;
    private int rightValue;

    /**
     * Constructs a new <code>ScoreDisplay</code> with default values of zero
     * for the left and right score.
     */
    public ScoreDisplay() {
        super();
        setSize(50, 15);
    }

    /**
     * Sets the left and right scores.
     * 
     * @param leftValue the left score
     * @param rightValue the right score
     */
    public final synchronized void setValues(int leftValue, int rightValue) {
        this.leftValue = leftValue;
        this.rightValue = rightValue;

        repaint();
    }

    public final void setFocused(boolean focused) {
    }

    protected final void setCommand(Command cmd) {
        super.setCommand(cmd);

        synchronized (getClass()) {
            if (stripes == null) {
                buildStripes();
            }
        }

        int foreground = cmd.getTheme().getColor(2);

        synchronized (this) {
            try {
                font = TextFont.create(FontType.PIXEL_04B19, 14, foreground);
            } catch (FontException ise) {
            }
        }
    }

    private final void buildStripes() {
        int stripeColorL1 = getCommand().getTheme().getColor(1);
        int stripeHeight = getHeight() - 9;
        int data[] = new int[6 * stripeHeight];

        for (int y = 0; y < stripeHeight; y++) {
            for (int x = 0; x < 6; x++) {
                data[y * 6 + x] = y % 2 == 0 ? 0 : stripeColorL1;
            }
        }

        stripes = Image.createRGBImage(data, 6, stripeHeight, true);
    }

    protected final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        Theme palette = getCommand().getTheme();

        // Draw the background color.
        g.setColor(Palette.BACKGROUND.getRgb());
        g.fillRect(0, 0, width, height);

        // Fill the panel below the top border.
        g.setColor(palette.getColor(0));
        g.fillRect(0, 5, width, height - 7);

        // Draw the top border.
        g.setColor(palette.getColor(1));
        g.drawLine(0, 2, width - 1, 2);

        // Draw the decorative stripes between the score values.
        int x = width / 2 - stripes.getWidth() / 2;
        g.drawImage(stripes, x, 6, Graphics.TOP | Graphics.LEFT);

        // Draw the current scores.
        synchronized (this) {
            String leftStr = String.valueOf(leftValue);
            if (leftStr.length() == 1) {
                leftStr = "0" + leftStr;
            }

            String rightStr = String.valueOf(rightValue);
            if (rightStr.length() == 1) {
                rightStr = "0" + rightStr;
            }

            // Compute text width.
            int leftStrWidth = font.stringWidth(leftStr);
            int rightStrWidth = font.stringWidth(rightStr);

            // Draw the left score to the left of the stripes, and the right score to the right.
            font.drawString(g, leftStr, x - 2 - leftStrWidth, 6, leftStrWidth);
            font.drawString(g, rightStr, x + stripes.getWidth() + 2, 6, rightStrWidth);
        }
    }
}
