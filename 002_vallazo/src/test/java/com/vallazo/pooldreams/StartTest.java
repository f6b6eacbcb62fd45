package com.vallazo.pooldreams;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsToMainMenu() throws Exception {
		PoolDreams game = Emulator.start();
		assertNotNull(game);
	}
}
