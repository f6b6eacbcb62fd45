package com.vallazo.pooldreams;

import static com.vallazo.pooldreams.Emulator.*;
import static org.junit.Assert.*;

import com.vallazo.ui.widgets.ListWidget;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit in the main menu ends the MIDlet. It has a JVM of its own, as the game is gone afterwards.
 * MicroEmulator, started without --quit, does not call System.exit: on notifyDestroyed it calls
 * destroyApp, drops the MIDlet's context and starts its own launcher.
 */
public class ExitTest {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		final PoolDreams game = start();
		ListWidget entries = (ListWidget) field(current(), "mainList");
		select(entries, 5);
		press(FIRE);
		waitFor(() -> MIDletBridge.getMIDletContext(game) == null, 5000);
		assertEquals("notifyDestroyed ran", Boolean.TRUE, field(game, "destroyed"));
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}
