/*
 * Shows a titled message box with a picture over the owner's screen on a thread of its own, with
 * an optional sound. A flag on the owner is read and set under the owner's lock, so only one
 * message shows at a time. A skip request, also checked under that lock, cuts the wait short. Any
 * duration other than -1 hides the box after that many milliseconds and then runs the callback. A
 * duration of -1 keeps the box up and, after one second, waits for a key.
 */
package com.vallazo.pooldreams.view.game;

import com.vallazo.ui.KeyListener;
import com.vallazo.ui.widgets.MessageBox;
import com.vallazo.util.MidiPlayer;

import java.io.IOException;

import javax.microedition.lcdui.Image;

final class MessageOverlayThread extends Thread {
    private final String title, message;
    private final boolean playSound;
    /**
     * Milliseconds the box stays up; -1 keeps it until a key is pressed.
     */
    private final long durationMillis;
    private final Runnable onFinished;
    private final GameScreen owner;
    
    MessageOverlayThread(final GameScreen owner, final String title, final String message,
            final boolean playSound, final long durationMillis,
            final Runnable onFinished) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.playSound = playSound;
        this.durationMillis = durationMillis;
        this.onFinished = onFinished;
    }
    
    public final void run() {
        // give up if a message or another overlay is already shown
        synchronized (GameScreen.getLock(owner)) {
            // The check and the setting of the flag happen in one lock hold, so two threads can't
            // both pass and each show a box.
            if (GameScreen.isShowingMessage(owner) || owner.getOverlay() != null) {
                return;
            } else {
                GameScreen.setShowingMessage(owner, true);
            }
        }
        // create message overlay
        final MessageBox overlay;
        try {
            overlay = new MessageBox();
            final Image image = Image.createImage("/images/tablescreen/girl1.png");
            overlay.setContent(title, message, image);
        } catch (IOException e) {
            return;
        }
        
        // The box takes 85% of the screen width, but never less than 122 pixels, and is centred.
        // On a screen 176 wide, 149.6 truncates to 149 and x is 88 - 74 = 14. On a screen 120
        // wide, the 102 it works out to is raised to 122.
        final int ovWidth = Math.max(122, (int)(owner.getWidth() * 0.85f));
        final int ovHeight = overlay.getPreferredHeight();
        overlay.setBounds(owner.getWidth()/2-ovWidth/2, owner.getHeight()/2-ovHeight/2, ovWidth, ovHeight);
        
        // skip current overlay
        owner.clearOverlay();
        
        // display new overlay immediately with beep
        owner.setOverlay(overlay);
        if (playSound) {
            MidiPlayer.getInstance().play("/sounds/bleep.mp3", "audio/mpeg");
        }
        
        // obey timing rules
        if (durationMillis != -1) {
            final long now = System.currentTimeMillis();
            final long timeout = now + durationMillis;
            synchronized (GameScreen.getLock(owner)) {
                try {
                    long prev = now;
                    // Waiting releases the lock, so a skip can be requested and notified; each
                    // wakeup checks the time left and the skip flag again. Stopping once fewer
                    // than 2 ms remain keeps the argument to wait at 2 or more, because wait(0)
                    // would block with no timeout.
                    while (prev+1 < timeout && !GameScreen.isSkipRequested(owner)) {
                        GameScreen.getLock(owner).wait(timeout-prev);
                        prev = System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {}
                // The box goes whether the time ran out or a skip came, but on a skip the callback
                // is not run.
                owner.clearOverlay();
                if (GameScreen.isSkipRequested(owner)) {
                    GameScreen.setShowingMessage(owner, false);
                    GameScreen.getLock(owner).notifyAll();
                    return;
                }
            }
            // The callback runs outside the lock and before the flag is cleared below, so the
            // message still counts as showing while it runs.
            if (onFinished != null) {
                onFinished.run();
            }
        } else {
            final long now = System.currentTimeMillis();
            // Keys are ignored for the first second, because the listener is attached only after
            // this wait.
            final long timeout = now + 1000;
            synchronized (GameScreen.getLock(owner)) {
                try {
                    long prev = now;
                    while (prev+1 < timeout && !GameScreen.isSkipRequested(owner)) {
                        GameScreen.getLock(owner).wait(timeout-prev);
                        prev = System.currentTimeMillis();
                    }
                } catch (InterruptedException e) {}
                // Only a skip removes the box here; otherwise it stays up until a key is pressed.
                if (GameScreen.isSkipRequested(owner)) {
                    owner.clearOverlay();
                    GameScreen.setShowingMessage(owner, false);
                    GameScreen.getLock(owner).notifyAll();
                    return;
                }
            }
            // Any press closes the box and runs the callback, and repeats do nothing. The flag is
            // cleared below while the box is still up.
            overlay.setKeyListener(new KeyListener() {
                public final void keyRepeated(int index, int action) {
                }
                public final void keyPressed(int index, int action) {
                    owner.clearOverlay();
                    if (onFinished != null) {
                        onFinished.run();
                    }
                }
            });
        }
        
        // Clearing the flag and notifying under the lock wakes any thread waiting for this message
        // to end.
        synchronized (GameScreen.getLock(owner)) {
            GameScreen.setShowingMessage(owner, false);
            GameScreen.getLock(owner).notifyAll();
        }
    }
}
