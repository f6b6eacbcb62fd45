/*
 * Drives two-player matches in one shared emulated game. Balls are moved by hand, a shot is fired
 * at a chosen angle, and the test waits for the turn, score, title or overlay that should follow.
 * Two tests instead step a bare PoolTable's physics directly, and one checks that the table colour
 * preference reaches the cloth's material.
 */
package com.vallazo.pooldreams;

import static org.junit.Assert.*;

import com.vallazo.pooldreams.model.Ball;
import com.vallazo.pooldreams.model.PoolTable;
import com.vallazo.pooldreams.model.Vector3;
import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.pooldreams.view.game.TableColor;
import com.vallazo.pooldreams.view.game.TableScreen;
import com.vallazo.pooldreams.view.menu.MainMenu;
import com.vallazo.util.Localization;

import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;

import org.junit.BeforeClass;
import org.junit.Test;

/** Matches between two players, through TableScreen, BoardView and MatchController. */
public class MatchTest {

	private static final float PI = (float) Math.PI;

	private static Table t;

	@BeforeClass
	public static void startGame() throws Exception {
		t = new Table(Emulator.start());
	}

	@Test
	public void aPotKeepsTheTurnAndAFoulGivesTheOtherPlayerTwoVisits() throws Exception {
		t.newMatch(false);
		// The title is the current player's name followed by a space and the localised move text.
		String move = " " + Localization.getInstance().getStrings().get("gc_move");
		String whoseTurn = t.awaitTitle(move);
		assertEquals(t.current() + move, whoseTurn);
		t.awaitPrompt();
		// After awaitPrompt, the title must read the table stage's text.
		assertEquals(Stage.TABLE.getText(), t.awaitTitle(Stage.TABLE.getText()));
		PlayerSlot first = t.current();
		PlayerSlot second = first == t.player(1) ? t.player(2) : t.player(1);

		// The target at (1.15, 0.5) and the cue ball at (1.0, 0.35) differ by (0.15, 0.15), which
		// lies at 45 degrees. A shot at PI/4 therefore drives the cue ball straight at the target.
		Ball target = t.ballOfType(1);
		t.place(target, 1.15f, 0.5f);
		t.place(t.table.getCueBall(), 1.0f, 0.35f);
		t.shoot(PI / 4);
		assertTrue(t.table.getPocketedBalls().contains(target));
		// A pot keeps the turn with the same player.
		t.awaitTurnOf(first, 10000);
		Object scores = Emulator.field(t.screen, "hudPanel");
		// The HUD's two counts after this pot are read by reflection.
		assertEquals(6, Emulator.field(scores, "leftScore"));
		assertEquals(7, Emulator.field(scores, "rightScore"));

		// no ball hit: a foul
		t.place(t.table.getCueBall(), -1.0f, -0.3f);
		t.shoot(-PI / 2);
		// The foul's dialog is closed before the turn is checked.
		t.closeDialog();
		t.awaitTurnOf(second, 10000);

		// a ball hit and none pocketed, twice: the second visit, then the turn passes
		for (int visit = 0; visit < 2; visit++) {
			// The type-2 ball at (-0.3, 0.3) lies 0.5 straight ahead of the cue ball at (-0.3,
			// -0.2), along +y, the direction PI/2. Each shot therefore hits it, and the empty
			// pocket order shows nothing dropped.
			t.place(t.ballOfType(2), -0.3f, 0.3f);
			t.place(t.table.getCueBall(), -0.3f, -0.2f);
			t.shoot(PI / 2);
			assertTrue(t.table.getPocketOrder().isEmpty());
			// After the foul, the first such visit leaves the second player a further one, and the
			// next passes the turn to the first.
			t.awaitTurnOf(visit == 0 ? second : first, 10000);
		}
	}

	@Test
	public void theWinnerIsNamedAtTheEnd() throws Exception {
		t.newMatch(false);
		t.awaitPrompt();
		PlayerSlot winner = t.current();
		t.potTheEightLast(winner, winner == t.player(1) ? t.player(2) : t.player(1));
		// A won match shows an overlay titled with the winner's name and the localised win text.
		Emulator.waitFor(() -> t.screen.getOverlay() != null, 5000);
		assertEquals(winner + " " + Localization.getInstance().getStrings().get("gc_wint"),
				Emulator.field(t.screen.getOverlay(), "title"));
	}

	@Test
	public void theArrowsAimTheCueAndTheCameraKeyMovesToANamedView() throws Exception {
		t.newMatch(false);
		t.awaitPrompt();
		// the cue is re-aimed along the line from the table's centre to the cue ball
		t.place(t.table.getCueBall(), 0.5f, 0.5f);
		t.view.updateBalls();
		assertEquals(PI / 4, t.view.getCueController().getYaw(), 0.002f);
		final float yaw = t.view.getCueController().getYaw();
		// LEFT adds AIM_STEP (2 degrees, about 0.035 radians) to the yaw, and UP adds it to the
		// pitch, so each value must grow.
		Emulator.press(Emulator.LEFT);
		Emulator.waitFor(() -> t.view.getCueController().getYaw() > yaw, 5000);
		final float pitch = t.view.getCueController().getPitch();
		Emulator.press(Emulator.UP);
		Emulator.waitFor(() -> t.view.getCueController().getPitch() > pitch, 5000);

		Object bar = Emulator.field(t.screen, "viewpointBar");
		Emulator.press(Emulator.KEY_0);
		// KEY_0 starts a move to a random preset. Waiting for its start and then its end means the
		// bar is read only after the move is done.
		Emulator.waitFor(() -> t.view.isAnimating(), 5000);
		Emulator.waitFor(() -> !t.view.isAnimating(), 5000);
		String label = (String) Emulator.field(bar, "text");
		boolean named = false;
		// The bar's text must equal one of the six localised view names.
		for (int i = 1; i <= 6; i++) {
			named |= Localization.getInstance().getStrings().get("cameraview_" + i).equals(label);
		}
		assertTrue(label, named);
	}

	@Test
	public void softKeysGoFromTheTableToTheMenuAndBack() throws Exception {
		t.newMatch(false);
		t.awaitPrompt();
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForScreen(MainMenu.class);
		Emulator.press(Emulator.SOFT_LEFT);
		Emulator.waitForScreen(TableScreen.class);
	}

	@Test
	public void eachStepMovesEveryBallAndACushionSpinsTheBallFromItsRim() {
		PoolTable table = new PoolTable();
		// setSize(1) keeps only the rack's first ball, so the two balls added below are the only
		// others.
		table.getBalls().setSize(1);
		Ball dropping = sliding(table, 1, 0f, 0.6f, 0f, 1f);
		Ball behind = sliding(table, 2, -0.5f, -0.3f, 1f, 0f);
		// In one 0.1 s step, the ball leaving (0, 0.6) along +y is pocketed. In the same step, the
		// ball moving at 1 along x goes from -0.5 to -0.4.
		table.advance(0.1f);
		assertTrue(table.getPocketedBalls().contains(dropping));
		assertEquals(-0.4f, behind.getPosition().getX(), 0.001f);

		// a slanting hit: the cushion's friction, a ball's radius from its centre, gives it side spin
		table.getBalls().setSize(1);
		// Starting at (1.2, 0) with velocity (1, 0.5), the ball meets a cushion at a slant within
		// the step. The expected spin of about 0.42 comes from the cushion's friction.
		Ball ball = sliding(table, 1, 1.2f, 0f, 1f, 0.5f);
		table.advance(0.1f);
		assertEquals(0.42f, Math.abs(ball.getSpin().getZ()), 0.05f);
	}

	/**
	 * Adds a ball with the given id at (x, y, 0), moving at (vx, vy, 0), with its state set to 1.
	 */
	private static Ball sliding(PoolTable table, int id, float x, float y, float vx, float vy) {
		Ball ball = new Ball(id, 1, new Vector3(x, y, 0f));
		ball.setVelocity(new Vector3(vx, vy, 0f));
		ball.setState(1);
		table.getBalls().addElement(ball);
		return ball;
	}

	@Test
	public void aNewMatchStartsFromAFreshRack() throws Exception {
		t.newMatch(false);
		t.place(t.table.getCueBall(), 0.3f, 0.3f);
		// Disturbs the rack with a moved cue ball and one ball fewer, which the next newMatch must
		// undo.
		t.table.getBalls().removeElement(t.ballOfType(2));
		t.newMatch(false);
		// A fresh rack has all 16 balls, with the cue ball back at exactly (-0.65, 0).
		assertEquals(16, t.table.getBalls().size());
		assertEquals(-0.65f, t.table.getCueBall().getPosition().getX(), 0f);
		assertEquals(0f, t.table.getCueBall().getPosition().getY(), 0f);
	}

	@Test
	public void theSavedTableColourAndItsChangesReachTheCloth() throws Exception {
		// Read by reflection from the view's private cloth field.
		Material cloth = ((Mesh) Emulator.field(t.view, "cloth")).getAppearance(0).getMaterial();
		int saved = PrefsStore.getInstance().getUserPrefs().getInt("tablecolor");
		assertEquals(TableColor.fromIndex(saved).getPrimary(), cloth.getColor(Material.DIFFUSE));
		// (saved + 2) % 4 gives another of the four indices: 1 becomes 3, and 3 becomes 1. The
		// next line checks the cloth with no wait, so putting the preference must update the
		// material at once.
		PrefsStore.getInstance().getUserPrefs().putInt("tablecolor", (saved + 2) % 4);
		assertEquals(TableColor.fromIndex((saved + 2) % 4).getPrimary(), cloth.getColor(Material.DIFFUSE));
	}
}
