package com.vallazo.pooldreams;

import com.vallazo.pooldreams.model.Ball;
import com.vallazo.pooldreams.model.PoolTable;
import com.vallazo.pooldreams.model.Vector3;
import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.pooldreams.view.game.BoardView;
import com.vallazo.pooldreams.view.game.CueController;
import com.vallazo.pooldreams.view.game.TableScreen;
import com.vallazo.pooldreams.view.menu.CreditsMenu;
import com.vallazo.pooldreams.view.menu.MainMenu;

import java.util.Enumeration;

/**
 * Plays matches in the running game: starts them from the main menu, sets balls
 * up by hand and takes the human's shots with the table's keys.
 */
final class Table {

	final PoolDreams game;
	final MatchController match;
	final TableScreen screen;
	final BoardView view;
	final PoolTable table;

	Table(PoolDreams game) throws Exception {
		this.game = game;
		match = game.getSession();
		screen = (TableScreen) Emulator.field(match, "gameView");
		view = screen.getTableView();
		table = (PoolTable) Emulator.field(match, "table");
	}

	/** Starts a match with New game; against the computer it takes the first opponent and stake. */
	void newMatch(boolean computer) throws Exception {
		PrefsStore.getInstance().getUserPrefs().putBoolean("opponent", computer);
		game.showMenu();
		Emulator.waitForScreen(MainMenu.class);
		Emulator.press(Emulator.SOFT_RIGHT);
		Emulator.waitFor(() -> !(Emulator.current() instanceof MainMenu), 20000);
		if (Emulator.current() instanceof CreditsMenu) {
			Emulator.waitForScreen(CreditsMenu.class);
			Emulator.press(Emulator.SOFT_RIGHT);
		}
		if (computer) {
			Emulator.waitForScreen(com.vallazo.pooldreams.view.menu.OpponentMenu.class);
			Emulator.press(Emulator.SOFT_RIGHT);
			Emulator.waitForScreen(com.vallazo.pooldreams.view.menu.BetScreen.class);
			Emulator.press(Emulator.SOFT_RIGHT);
		}
		Emulator.waitForScreen(TableScreen.class);
		closeDialog();
	}

	/** Waits for the table's dialog and closes it with a key. */
	void closeDialog() throws Exception {
		Emulator.waitFor(() -> screen.getOverlay() != null, 20000);
		Emulator.waitFor(() -> {
			Emulator.press(Emulator.FIRE);
			Thread.sleep(100);
			return screen.getOverlay() == null;
		}, 20000);
	}

	/** Waits until a human player is prompted to aim. */
	void awaitPrompt() throws Exception {
		Emulator.waitFor(() -> screen.getFocusedWidget() == view, 20000);
	}

	/** Waits until the given player is prompted to aim. */
	void awaitTurnOf(final PlayerSlot player, long millis) throws Exception {
		Emulator.waitFor(() -> screen.getFocusedWidget() == view && current() == player, millis);
	}

	/** Waits until the top bar shows a text that ends so, and returns it. */
	String awaitTitle(final String end) throws Exception {
		Emulator.waitFor(() -> title() != null && title().endsWith(end), 10000);
		return title();
	}

	private String title() throws Exception {
		return (String) Emulator.field(Emulator.field(screen, "ballTypeBar"), "text");
	}

	PlayerSlot current() throws Exception {
		return (PlayerSlot) Emulator.field(match, "currentPlayer");
	}

	PlayerSlot player(int number) throws Exception {
		return (PlayerSlot) Emulator.field(match, "player" + number);
	}

	/** Puts a ball on the table at (x, y). */
	void place(Ball ball, float x, float y) {
		ball.setPosition(new Vector3(x, y, 0f));
	}

	/** The first ball of the type still on the table. */
	Ball ballOfType(int type) {
		for (Enumeration e = table.getBalls().elements(); e.hasMoreElements();) {
			Ball ball = (Ball) e.nextElement();
			if (ball.getType() == type) {
				return ball;
			}
		}
		return null;
	}

	/** The shooter's group (solids) is cleared, and the shooter pots the eight. */
	void potTheEightLast(PlayerSlot shooter, PlayerSlot other) throws Exception {
		shooter.setSide(1);
		other.setSide(2);
		for (Ball ball = ballOfType(1); ball != null; ball = ballOfType(1)) {
			table.getBalls().removeElement(ball);
			ball.setState(-1);
			table.getPocketedBalls().addElement(ball);
		}
		place(ballOfType(3), 1.15f, 0.5f);
		place(table.getCueBall(), 1.0f, 0.35f);
		shoot((float) Math.PI / 4);
	}

	/**
	 * Takes the human's shot: aims the cue so the cue ball travels at the angle
	 * (radians, in the table's plane), then FIRE through spin and power.
	 */
	void shoot(float travel) throws Exception {
		view.updateBalls();
		CueController cue = view.getCueController();
		cue.adjustYaw((float) (travel + Math.PI) - cue.getYaw());
		Emulator.press(Emulator.FIRE);
		awaitStage(Stage.SPIN);
		Emulator.press(Emulator.FIRE);
		awaitStage(Stage.POWER);
		Thread.sleep(700);
		Emulator.press(Emulator.FIRE);
		Emulator.waitFor(() -> view.isBusy(), 10000);
		Emulator.waitFor(() -> !view.isBusy(), 60000);
	}

	private void awaitStage(final Stage stage) throws Exception {
		Emulator.waitFor(() -> Emulator.field(match, "turnPhase") == stage, 5000);
	}
}
