/*
 * Plays matches against the computer in one emulated game that all tests share, and each test
 * starts its own match through the Table helper. The tests check three things: that the computer
 * takes its turn, that a win pays back twice the stake, and that New game and Exit ask first only
 * while a computer match is on.
 */
package com.vallazo.pooldreams;

import static org.junit.Assert.*;

import com.vallazo.pooldreams.rms.BankStore;
import com.vallazo.pooldreams.view.game.TableScreen;
import com.vallazo.pooldreams.view.menu.CreditsMenu;
import com.vallazo.pooldreams.view.menu.MainMenu;
import com.vallazo.pooldreams.view.menu.OpponentMenu;
import com.vallazo.ui.widgets.ListWidget;

import org.junit.BeforeClass;
import org.junit.Test;

/** Matches against the computer. */
public class ComputerMatchTest {

	private static final float PI = (float) Math.PI;

	/**
	 * Built once for the class, so each test begins on whatever screen the previous one left.
	 */
	private static Table t;

	@BeforeClass
	public static void startGame() throws Exception {
		t = new Table(Emulator.start());
	}

	/** Waits for the human's turn or the computer's shot; on the human's turn, misses to pass it. */
	private void handTheTurnToTheComputer() throws Exception {
		// Either the table view is focused for the human to aim, or a shot is already playing.
		Emulator.waitFor(() -> t.screen.getFocusedWidget() == t.view || t.view.isBusy(), 20000);
		if (t.current() == t.player(1)) {
			t.place(t.table.getCueBall(), -1.0f, -0.3f);
			t.shoot(-PI / 2);
			t.closeDialog();
		}
	}

	@Test
	public void theComputerShootsOnItsTurn() throws Exception {
		t.newMatch(true);
		handTheTurnToTheComputer();
		// Player 2 must be the current player with a shot running within 20 seconds.
		Emulator.waitFor(() -> t.current() == t.player(2) && t.view.isBusy(), 20000);
	}

	@Test
	public void aWinPaysTwiceTheStake() throws Exception {
		final BankStore bank = BankStore.getInstance();
		bank.setBalance(100);
		t.newMatch(true);
		// newMatch(true) takes the stake off the balance. If 90 is left, the stake is 10, and a
		// win must bring the balance to 110, which is a payout of 20, twice the stake.
		final int stake = 100 - bank.getBalance();
		assertTrue(stake > 0);
		// The timeout is long because the computer may play several visits before player 1's turn
		// comes.
		t.awaitTurnOf(t.player(1), 120000);

		t.potTheEightLast(t.player(1), t.player(2));
		Emulator.waitFor(() -> bank.getBalance() == 100 + stake, 5000);
		assertFalse(t.match.isComputerMatchOn());
	}

	@Test
	public void newGameAndExitAskFirstDuringAMatchAgainstTheComputer() throws Exception {
		t.newMatch(true);
		t.game.showMenu();
		Emulator.waitForScreen(MainMenu.class);

		// New game: No goes back to the menu, and Table to the kept match
		Emulator.press(Emulator.SOFT_RIGHT);
		// The question is shown as a CreditsMenu. SOFT_LEFT declines, and a second SOFT_LEFT from
		// the menu returns to the table.
		Emulator.waitForScreen(CreditsMenu.class);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForScreen(MainMenu.class);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForScreen(TableScreen.class);
		assertTrue(t.match.isComputerMatchOn());

		// Exit asks too
		t.game.showMenu();
		ListWidget mainList = (ListWidget) Emulator.field(Emulator.waitForScreen(MainMenu.class), "mainList");
		// As MenuTest lists them, entry 5 is Exit and entry 0 is New game.
		Emulator.select(mainList, 5);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForScreen(CreditsMenu.class);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForScreen(MainMenu.class);
		Emulator.select(mainList, 0);

		// New game, Yes: on to the opponents
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForScreen(CreditsMenu.class);
		// SOFT_RIGHT accepts, leaving the match for the opponent list.
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForScreen(OpponentMenu.class);

		// in a two-player match New game acts at once
		t.newMatch(false);
		t.game.showMenu();
		Emulator.waitForScreen(MainMenu.class);
		// With no computer match, SOFT_RIGHT goes straight to the table.
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitForScreen(TableScreen.class);
	}
}
