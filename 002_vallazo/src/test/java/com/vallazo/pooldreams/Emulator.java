package com.vallazo.pooldreams;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in a headless MicroEmulator, in this JVM, and drives it by its keys.
 */
final class Emulator {

	static final int SOFT_LEFT = -6;
	static final int SOFT_RIGHT = -7;
	static final int FIRE = -5;
	static final int UP = -1;
	static final int DOWN = -2;

	interface Condition {
		boolean holds() throws Exception;
	}

	private Emulator() {
	}

	/** Starts the game and waits for its main menu. */
	static PoolDreams start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", PoolDreams.class.getName() });
		waitFor(new Condition() {
			public boolean holds() {
				return current() instanceof com.vallazo.pooldreams.view.menu.MainMenu;
			}
		}, 30000);
		return (PoolDreams) MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		return access == null ? null : access.getCurrent();
	}

	static void press(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
