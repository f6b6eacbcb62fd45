package com.vallazo.pooldreams.view.game;

import com.vallazo.pooldreams.model.PoolModel;
import com.vallazo.pooldreams.model.Vector3;
import com.vallazo.ui.Command;
import com.vallazo.ui.Widget;
import com.vallazo.ui.widgets.DoubleLabelWidget;
import com.vallazo.ui.widgets.ValueListener;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;

import javax.microedition.m3g.Transform;

/**
 * The gameplay table's Command.
 */    
public final class GameScreen extends Command implements GameListener {
    private final TableCanvas table;
    private final PowerBar powerBar;
    private final SpinSelector spinSelector;
    private final ViewpointPanel viewpointPanel;
    private final BallTypeSelector ballSelector;
    private final ScoreDisplay statusBar;
    private final DoubleLabelWidget controlBar;
    
    private final PoolModel model;
    
    private final byte[] lock = new byte[0];
    // true if message is currently being displayed
    private boolean showingMessage = false;
    // true if processing for message thread should stop
    private boolean skipRequested = false;
    // true if a shot waiting for the screen to become visible should be cancelled
    private boolean paused = false;
    // true if scene is visible on screen
    private boolean visible = false;
    // true if scene is idle, waiting for permission to shoot
    private boolean waiting = false;
    
    public GameScreen(final PoolModel model) throws IOException {
        this.model = model;
        
        final KeyValueStore strings = ResourceLocator.getInstance().getStrings();
        int top = 0;
        
        // initialize control bar on bottom
        controlBar = new DoubleLabelWidget(50);
        final int ctlHeight = controlBar.getPreferredHeight();
        controlBar.setBounds(0, getHeight() - ctlHeight, getWidth(), ctlHeight);
        addWidget(controlBar);
        controlBar.setLeftText(strings.get("tablescreen_leftbutton"));

        // score display over the bottom bar, inset 50 pixels on each side
        statusBar = new ScoreDisplay();
        statusBar.setBounds(50, getHeight() - ctlHeight, getWidth() - 100, ctlHeight);
        addWidget(statusBar);
        
        // initialize caption and ball icon bar along the top
        ballSelector = new BallTypeSelector();
        final int balHeight = ballSelector.getPreferredHeight();
        ballSelector.setBounds(0, top, getWidth(), balHeight);
        addWidget(ballSelector);
        top += balHeight;
        
        // fill with table view
        table = new TableCanvas(model);
        table.setBounds(0, top, getWidth(), getHeight() - ctlHeight - top);
        table.setGameListener(this);
        addWidget(table);
        
        // initialize power bar at left, slightly above bottom bar
        powerBar = new PowerBar();
        final int pwrHeight = powerBar.getPreferredHeight();
        powerBar.setBounds(2, getHeight() - ctlHeight - pwrHeight - 1, getWidth()/2, pwrHeight);
        addWidget(powerBar);
        
        // initialize spin selector in upper-left, just beneath ball icon
        spinSelector = new SpinSelector();
        spinSelector.setPosition(2, top + 2);
        addWidget(spinSelector);
        
        // initialize viewpoint panel in bottom right, just above bottom bar
        viewpointPanel = new ViewpointPanel();        
        viewpointPanel.setPosition(
                getWidth() - viewpointPanel.getWidth() - 1,
                getHeight() - ctlHeight - viewpointPanel.getHeight() - 1);
        addWidget(viewpointPanel);
        
        table.setSelectionListener(viewpointPanel);
        table.initialize();
        updateStatus();
        setActive(false);
    }
    
    public final int getHeight() {
        return 208;
    }
    
    public synchronized final void setInputListener(final ValueListener listener) {
        table.setListener(listener);
        powerBar.setListener(listener);
        spinSelector.setListener(listener);
    }
    
    public final TableCanvas getTable() {
        return table;
    }
    
    public final DoubleLabelWidget getControlBar() {
        return controlBar;
    }
    
    public final void reset() {
        synchronized (this) {
            if (waiting) {
                paused = true;
                notifyAll();
                try {
                    while (waiting) { wait(); }
                } catch (InterruptedException e) {
                }
                paused = false;
            }
        }
        
        table.reset();
        disableControls();
        setFocus((Widget) null);
        ballSelector.reset();
        powerBar.setPower(0);
        spinSelector.resetSpin();
        dismissMessage();
        updateStatus();
    }
    
    public final void disableControls() {
        powerBar.setVisible(false);
        spinSelector.setVisible(false);
        refresh();
    }
    
    public final void enableControls() {
        powerBar.setPower(0);
        powerBar.setVisible(true);
        spinSelector.resetSpin();
        spinSelector.setVisible(true);
        refresh();
    }
    
    public final void showView(final int index) {        
        switch (index) {
        case -1: setFocus((Widget) null); break;
        case 0: setFocus(table); break;
        case 1: setFocus(spinSelector); break;
        case 2: setFocus(powerBar); break;
        }
    }
    
    public final void setCaption(final String caption) {
        ballSelector.setText(caption);
    }
    
    public final void setBallType(final int type) {
        ballSelector.setBallType(type);
    }
    
    public final void setTwoBallIcons(final boolean show) {
        ballSelector.setShowTwoIcons(show);
    }
    
    /**
     * Returns shot velocity based on <ul>
     * <li>Cue yaw and pitch</li>
     * <li>Power bar percentage</li>
     * </ul>
     */
    public final Vector3 getShotVelocity() {
        final CueController ctrl = table.getCue();
        final float yaw = ctrl.getYaw();
        final float pitch = ctrl.getPitch();
        final float p = 7 * powerBar.getPower();
        
        final float xv = (float)(p * Math.cos(pitch) * Math.cos(yaw));
        final float yv = (float)(p * Math.cos(pitch) * Math.sin(yaw));
        final float zv = p * (float)Math.sin(pitch);
        return new Vector3(xv, yv, zv);
    }
    
    /**
     * Returns position offset based on <ul>
     * <li>Spin selector yaw and pitch</li>
     * <li>Ball radius</li>
     * <li>Cue yaw and pitch</li>
     * </ul>
     */
    public final Vector3 getSpinOffset() {
        final CueController ctrl = table.getCue();
        // cue yaw and pitch
        final float yaw = ctrl.getYaw();
        final float pitch = ctrl.getPitch();
        // spin yaw and pitch
        final float sy = spinSelector.getYaw();
        final float sp = spinSelector.getPitch();
        // radius of the ball
        final float rad = 0.028575f;
        
        // get vertex with same yaw/pitch as spin
        float[] spinOffset = new float[] {
                (float)(rad * Math.cos(sp) * Math.cos(sy)),
                (float)(rad * Math.cos(sp) * Math.sin(sy)),
                rad * (float)Math.sin(sp),
                1.0f };
        
        final float PI = (float)Math.PI;
        Transform tmp = new Transform();
        tmp.postRotate(yaw * 180 / PI, 0, 0, 1);
        tmp.postRotate(pitch * 180 / PI, 0, -1, 0);
        tmp.transform(spinOffset);
        return new Vector3(spinOffset[0], spinOffset[1], spinOffset[2]);
    }
    
    public synchronized final void setPaused(final boolean paused) {
        if (!paused) {
            this.paused = false;
        } else {
            this.paused = true;
            if (waiting) {
                notifyAll();
                try {
                    while (waiting) {
                        wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }
    
    /**
     * Called from the simulation thread when the player shoots. Waits until
     * the screen is visible, and returns false if the wait is cancelled.
     */
    public final boolean shoot(final Vector3 shotVel, final Vector3 spinOffset) {
        table.prepareShot();        
        
        synchronized (this) {
            try {
                while (!visible && !paused) {
                    waiting = true;
                    wait();
                }
            } catch (InterruptedException e) {
            }
            waiting = false;
            if (paused) {
                notifyAll();
                return false;
            }
        }
        
        return table.shoot(shotVel, spinOffset);
    }
    
    protected final void showNotify() {
        super.showNotify();
        synchronized (this) {
            visible = true;
            notifyAll();
        }
    }
    
    protected final void hideNotify() {
        super.hideNotify();
        synchronized (this) {
            visible = false;
        }    
    }

    public final void refresh() {
        if (viewpointPanel != null && table != null &&
                powerBar != null && spinSelector != null) {
            if (!table.isAnimating()) {
                powerBar.invalidate();
                spinSelector.invalidate();
                viewpointPanel.invalidate();
            }
        }
        repaint();
    }
    
    public final void resetAim() {
        table.resetAim();
    }

    public final void hideViewpoint(final boolean shotEnded) {
        viewpointPanel.setVisible(false);
        refresh();
    }

    public final void showViewpoint(final boolean shotEnded) {
        viewpointPanel.setVisible(true);
        refresh();
        if (shotEnded) {
            updateStatus();
        }
    }
    
    private final void updateStatus() {
        final int team2Count = model.getScore(2);
        final int team1Count = model.getScore(1);
        statusBar.setScores(team1Count, team2Count);
    }
    
    /**
     * Displays the given title and message in an overlay, from a background
     * thread. Nothing is shown if a message or another overlay is already up.
     * <p>
     * If duration is '-1', the message stays until a key is pressed; keys are
     * only accepted after one second has elapsed. Otherwise it is hidden once
     * the duration elapses.
     * <p>
     * Once the overlay is dismissed, the callback's '.run' method is called,
     * unless the message was skipped by a reset.
     * 
     * @throws NullPointerException if title or message is null
     * @throws IllegalArgumentException if duration is less than -1
     */
    public final void showMessage(final String title, final String message,
            final long durationMillis, final Runnable onFinished,
            final boolean sound) {
        if (title == null || message == null) {
            throw new NullPointerException();
        } else if (durationMillis < 0 && durationMillis != -1) {
            throw new IllegalArgumentException();
        }
        
        new MessageOverlayThread(this, title, message, sound, durationMillis, onFinished).start();
    }
    
    private final void dismissMessage() {
        synchronized (lock) {
            if (showingMessage) {
                skipRequested = true;
                lock.notifyAll();
                try {
                    while (showingMessage) { lock.wait(); }
                } catch (InterruptedException e) {
                }
                skipRequested = false;
            } else {
                clearOverlay();
            }
        }
    }

    // accessors for the message thread
    static final byte[] getLock(final GameScreen screen) {
        return screen.lock;
    }

    static final boolean isShowingMessage(final GameScreen screen) {
        return screen.showingMessage;
    }

    static final boolean setShowingMessage(final GameScreen screen, final boolean showingMessage) {
        screen.showingMessage = showingMessage;
        return showingMessage;
    }

    static final boolean isSkipRequested(final GameScreen screen) {
        return screen.skipRequested;
    }
}
