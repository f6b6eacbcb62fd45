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
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int KEY_0 = 48;

	interface Condition {
		boolean holds() throws Exception;
	}

	private Emulator() {
	}

	/** Starts the game and waits for its main menu. */
	static PoolDreams start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", PoolDreams.class.getName() });
		waitFor(() -> current() instanceof com.vallazo.pooldreams.view.menu.MainMenu, 30000);
		return (PoolDreams) MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
		return access == null ? null : access.getCurrent();
	}

	static void press(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	/** Waits until a displayable of the given class is shown, and returns it. */
	static Displayable waitForScreen(final Class type) throws Exception {
		waitFor(() -> type.isInstance(current()) && current().isShown(), 20000);
		Thread.sleep(200);
		return current();
	}

	/** Reads a private field of the game's own classes, for what no getter shows. */
	static Object field(Object owner, String name) throws Exception {
		for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Moves a list's selection to the given index with UP and DOWN, a key at a time. */
	static void select(final com.vallazo.ui.widgets.ListWidget list, int index) throws Exception {
		while (list.getSelectedIndex() != index) {
			final int from = list.getSelectedIndex();
			press(from < index ? DOWN : UP);
			waitFor(() -> list.getSelectedIndex() != from, 5000);
		}
	}

	static void waitFor(Condition condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + current());
			}
			Thread.sleep(20);
		}
	}
}
