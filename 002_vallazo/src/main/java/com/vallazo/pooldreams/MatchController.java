package com.vallazo.pooldreams;

import com.vallazo.pooldreams.model.Ball;
import com.vallazo.pooldreams.model.PoolTable;
import com.vallazo.pooldreams.model.ShotPlanner;
import com.vallazo.pooldreams.model.Vector3;
import com.vallazo.pooldreams.rms.BankStore;
import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.pooldreams.view.game.BoardView;
import com.vallazo.pooldreams.view.game.CameraPreset;
import com.vallazo.pooldreams.view.game.GameMenu;
import com.vallazo.pooldreams.view.game.TableColor;
import com.vallazo.pooldreams.view.game.TableScreen;
import com.vallazo.pooldreams.view.game.ViewpointListener;
import com.vallazo.ui.ActionListener;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.widgets.TextSink;
import com.vallazo.util.Localization;
import com.vallazo.util.MusicPlayer;
import com.vallazo.util.PreferenceListener;
import com.vallazo.util.Preferences;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public final class MatchController implements ActionListener, TextSink,
		PreferenceListener, ViewpointListener
{
	private final PoolDreams game;
	private final TableScreen gameView;
	private final PoolTable table;
	private final ShotPlanner shotAdvisor;
	private final Preferences strings;
	private final Preferences userPrefs;
	private Stage turnPhase;
	private PlayerSlot currentPlayer;
	private PlayerSlot player1;
	private PlayerSlot player2;
	private int ownBallsLeft;
	private int turnStage;
	private Random random;
	private boolean switchTurnPending;
	private boolean firstShot;
	private MessageThread messageThread;
	private boolean messagesEnabled = true;
	private int wager;
	private boolean computerMatchOn = false;

	public MatchController(PoolDreams pd) throws IOException {
		game = pd;

		Localization loc = Localization.getInstance();
		strings = loc.getStrings();
		userPrefs = PrefsStore.getInstance().getUserPrefs();
		userPrefs.addListener(this);

		table = new PoolTable();
		shotAdvisor = new ShotPlanner(table);
		gameView = new TableScreen(table);
		gameView.setListener((ActionListener) this);
		gameView.setListener((TextSink) this);

		BoardView tableView = gameView.getTableView();
		tableView.addViewpointListener(this);

		turnPhase = Stage.INTER;
		random = new Random();
	}

	public final void startMatch(int wager, Opponent opponent) {
		BoardView tableView = gameView.getTableView();
		GameMenu menu = tableView.getMenu();
		menu.setEnabled(false);

		gameView.setPaused(true);

		// reset the middle box view to its default state:
		// cancel all messages that might be displayed,
		synchronized (this) {
			messagesEnabled = false;
			if (messageThread != null)
				messageThread.cancel();
		}
		// restore the initial table layout,
		gameView.reset();
		// and show the default title with no actions.
		gameView.setTitle(null);
		gameView.getControlBar().setRightText(null);
		// Lastly, restore the shot advisor with its default properties.
		shotAdvisor.reset();

		synchronized (this) {
			messagesEnabled = true;
		}

		gameView.setPaused(false);
		menu.setEnabled(true);

		// now prepare for the new match:

		this.wager = wager;
		turnPhase = Stage.INTER;
		switchTurnPending = true;
		ownBallsLeft = -1;
		firstShot = true;
		turnStage = 0;
		gameView.setDoubled(false);
		shotAdvisor.setBreakShot(true);

		String player1Name = (new StringBuffer()).append(strings.get("gc_player")).append(" 1").toString();
		String player2Name = (new StringBuffer()).append(strings.get("gc_player")).append(" 2").toString();
		player1 = new PlayerSlot(player1Name, 1);
		boolean computerOpponent;
		if (computerOpponent = userPrefs.getBoolean("opponent")) {
			player2 = new PlayerSlot(player2Name, 0);
			shotAdvisor.setDifficulty(opponent.getSkill());
		} else {
			player2 = new PlayerSlot(player2Name, 1);
		}
		synchronized (this) {
			computerMatchOn = computerOpponent;
		}

		if (random.nextFloat() - 0.5F > 0.0F)
			currentPlayer = player1;
		else
			currentPlayer = player2;

		Calendar cal = Calendar.getInstance();
		int hours = cal.get(Calendar.HOUR_OF_DAY);

		String greetingTitle;
		String greetingMessage;
		if (hours >= 0 && hours < 4) {
			greetingTitle = strings.get("gc_wt_4");
			greetingMessage = strings.get("gc_wte_4");
		} else if (hours >= 4 && hours < 12) {
			greetingTitle = strings.get("gc_wt_1");
			greetingMessage = strings.get("gc_wte_1");
		} else if (hours >= 12 && hours < 18) {
			greetingTitle = strings.get("gc_wt_2");
			greetingMessage = strings.get("gc_wte_2");
		} else {
			greetingTitle = strings.get("gc_wt_3");
			greetingMessage = strings.get("gc_wte_3");
		}

		String fi = strings.get("gc_fi");
		greetingMessage = (new StringBuffer()).append(greetingMessage).append(" ").append(fi).toString();

		Runnable onConfirm = new Runnable()
		{
			private final MatchController match;

			public final void run() {
				BoardView tableView = match.gameView.getTableView();
				// move the camera to the start view
				tableView.setCamera(CameraPreset.presetOne);
			}

			
			{
				match = MatchController.this;
			}
		};
		gameView.showDialog(greetingTitle, greetingMessage, -1L, onConfirm, true);
	}

	public final void showGameView() {
		game.setScreen(gameView);
	}

	/**
	 * Tells whether a match against the computer is on, from its start until
	 * its result shows.
	 */
	public final synchronized boolean isComputerMatchOn() {
		return computerMatchOn;
	}

	public final void onBack(UiCanvas canvas) {
		game.showMenu();
	}

	public final void onConfirm(UiCanvas view) {
		// we need to advance to the next phase:

		// check that the state makes sense to go forward
		BoardView tableView = gameView.getTableView();
		if (tableView.isAnimating() || tableView.isBusy() || turnPhase == Stage.INTER)
			return; // ignore the event on unexpected states

		// turn phase is advanced...
		turnPhase = turnPhase.next();

		// enable the rotation widget when needed
		if (turnPhase == Stage.SPIN)
			gameView.activate();

		// change the right softbutton label to
		// signal a shot in the 'POWER' phase
		if (turnPhase == Stage.POWER) {
			String shootLabel = strings.get("gc_shoot");
			gameView.getControlBar().setRightText(shootLabel);
		}

		// update the widgets on the board view
		gameView.showPanel(turnPhase.getValue());
		gameView.setTitle(turnPhase.getText());

		if (turnPhase == Stage.INTER) { // this means a complete turn

			// deactivate rotation controls
			gameView.deactivate();
			// clear the right softbutton to disable the default action
			gameView.getControlBar().setRightText(null);

			// the shot has been set up: take it
			takePlayerShot();
		}
	}

	private final void handleTurnChange(PlayerSlot newPlayer) {
		if ((turnStage == 1) && newPlayer != currentPlayer) {
			turnStage = 0;
			gameView.setDoubled(false);
			newPlayer = otherPlayer(newPlayer);
		}

		int controlType = newPlayer.getControlType();

		if (newPlayer == player2) {
			// Only on single player modes.
			int playerType;
			if (((playerType = player2.getSide()) != -1) &&
					player2.getControlType() == 0) {
				// when the computer player has no balls of its type left,
				// change ai to take any ball
				if (table.countBallsOfType(playerType) == 0)
					shotAdvisor.setBallType(3);
			}
		}

		if (newPlayer != currentPlayer) {

			currentPlayer = newPlayer;

			int type;
			if ((type = newPlayer.getSide()) != -1)
				gameView.setBallType(type);

			if (turnStage == 2) {
				turnStage = 1;
				gameView.setDoubled(true);
			}

			String message;
			if (controlType == 1)
				message = (new StringBuffer()).append(newPlayer).append(" ").append(strings.get("gc_move")).toString();
			else
				message = strings.get("gc_myturn");
			showMessage(message);

			return;
		}
		if (controlType == 0) {
			// When AI takes the turn, we set the message null.
			// This will cause the following showMessage() call
			// to show nothing but simply take the next shot.
			showMessage(null);
		} else
			// A human player keeps the turn:
			// prompt for the next shot.
			showNextTurnPrompt();
	}

	private final void showNextTurnPrompt() {
		// restore the default left panel and title
		turnPhase = Stage.TABLE;
		gameView.showPanel(turnPhase.getValue());
		gameView.setTitle(turnPhase.getText());

		String nextLabel = strings.get("gc_next");
		gameView.getControlBar().setRightText(nextLabel);
	}

	private final void showMessage(String message) {
		// show the message on a separate thread, then let
		// the AI shoot or prompt the human player
		synchronized (this) {
			if (messagesEnabled) {
				messageThread = new MessageThread(message);
				messageThread.start();
			}
		}
	}

	private final PlayerSlot otherPlayer(PlayerSlot player) {
		if (player == player1)
			return player2;
		return player1;
	}

	private final void countOwnBallsLeft() {
		int playerType;
		if ((playerType = currentPlayer.getSide()) != -1)
			ownBallsLeft = table.countBallsOfType(playerType);
	}

	private final void takePlayerShot() {
		countOwnBallsLeft();
		Vector3 cueVector = gameView.getCueVector();
		Vector3 spinOffset = gameView.getSpinOffset();

		// start the shot animation
		gameView.takeShot(cueVector, spinOffset);
	}

	private final void takeComputerShot() {
		// before choosing a shot, snapshot the ball count
		// of the current player's type:
		countOwnBallsLeft();
		Vector3 cueVector = shotAdvisor.chooseShot();
		Vector3 spinOffset;
		(spinOffset = new Vector3(cueVector)).normalize().scale(0.028575F);

		gameView.takeShot(cueVector, spinOffset);
	}

	/**
	 * Handles confirmed text input the same way as the confirm action.
	 */
	public final void accept(String s) {
		onConfirm(gameView);
	}

	public final void onPreferenceChanged(Preferences prefs, String key,
			String oldValue, String newValue) {
		if (key.equals("tablecolor")) {
			int color = Integer.parseInt(newValue);
			BoardView tableView = gameView.getTableView();
			tableView.setTableColor(TableColor.fromIndex(color));
		}
	}

	public final void cancelMatch() {
		BoardView tableView = gameView.getTableView();
		GameMenu menu = tableView.getMenu();
		menu.setEnabled(false);

		gameView.setPaused(true);

		// reset the middle box view to its default state:
		// cancel all messages that might be displayed,
		synchronized (this) {
			messagesEnabled = false;
			if (messageThread != null)
				messageThread.cancel();
		}
		// restore the initial table layout,
		gameView.reset();
		// and show the default title with no actions.
		gameView.setTitle(null);

		menu.reset();
	}

	public final void pauseGame() {
		gameView.resetAim();
	}

	public final void disableViewpoint(boolean shotEnded) {
	}

	public final void enableViewpoint(boolean shotEnded) {
		if (switchTurnPending) {
			switchTurnPending = false;
			PlayerSlot newPlayer = otherPlayer(currentPlayer);
			handleTurnChange(newPlayer);
		} else if (shotEnded)
			resolveShotOutcome();
	}

	private final void resolveShotOutcome() {
		Ball firstBall = table.getFirstContactBall();
		Vector<Ball> pocketed = table.getPocketOrder();

		boolean cueInPocket = false, eightInPocket = false, solidInPocket = false, stripeInPocket = false;

		for (Enumeration<Ball> en = pocketed.elements(); en.hasMoreElements();) {
			Ball ball = en.nextElement();
			switch (ball.getType()) {
			case 0: // cue
				cueInPocket = true;
				break;
			case 3: // eight
				eightInPocket = true;
				break;
			case 1: // solid
				solidInPocket = true;
				break;
			case 2: // stripe
				stripeInPocket = true;
			}
		}
		PlayerSlot opponent = otherPlayer(currentPlayer);
		if (eightInPocket) {
			// The current player wins only if the eight was the only
			// ball pocketed and none of the player's own balls were left;
			// otherwise the opponent wins.
			PlayerSlot winner;
			if ((pocketed.size() <= 1) && (ownBallsLeft == 0))
				winner = currentPlayer;
			else
				winner = opponent;
			showMatchResult(winner);
		} else if (cueInPocket) {
			// cue ball into a pocket costs the turn
			table.placeCueBall();
			gameView.getTableView().updateBalls();
			showMissMessage();
		} else {
			if (firstBall == null) {
				// no ball was hit,
				// the player has lost his turn
				showMissMessage();
			} else {
				if (firstShot) {
					if (pocketed.isEmpty())
						handleTurnChange(opponent);
					else
						handleTurnChange(currentPlayer);
				} else {
					int playerType = currentPlayer.getSide();
					int firstType;
					if ((firstType = firstBall.getType()) == 3) {
						if (ownBallsLeft == 0)
							// hitting the eight first is legal once
							// the player's own balls are all gone
							handleTurnChange(opponent);
						else
							showMissMessage();
					} else if (playerType == -1) {
						// no sides assigned yet
						if (pocketed.isEmpty())
							handleTurnChange(opponent);
						else {
							// the pocketed balls decide the sides
							int side;
							if (stripeInPocket)
								side = 2;
							else
								side = 1;
							currentPlayer.setSide(side);
							gameView.setBallType(side);
							int otherSide;
							if (side == 1)
								otherSide = 2;
							else
								otherSide = 1;
							PlayerSlot other;
							(other = otherPlayer(currentPlayer)).setSide(otherSide);
							if (currentPlayer.getControlType() == 0)
								shotAdvisor.setBallType(side);
							else if (other.getControlType() == 0)
								shotAdvisor.setBallType(otherSide);
							showHitMessage();
						}
					} else if (firstType != playerType) {
						// hitting a ball of the other side first is a foul
						showMissMessage();
					} else if (pocketed.isEmpty()) {
						// no balls in the pocket: turn changes
						handleTurnChange(opponent);
					} else {
						// pocketing a ball of the other side ends the turn
						if (stripeInPocket && (playerType == 1) ||
								solidInPocket && (playerType == 2))
							handleTurnChange(opponent);
						else
							showHitMessage();
					}
				}
			}
		}
		firstShot = false;
		shotAdvisor.setBreakShot(false);
	}

	private final void showHitMessage() {
		if (currentPlayer.getControlType() != 0) {
			int idx;
			idx = (int) Math.floor(random.nextFloat() * 9F) + 1;
			String title = (new StringBuffer()).append("gc_hitt").append(idx).toString();
			idx = (int) Math.floor(random.nextFloat() * 9F) + 1;
			String message = (new StringBuffer()).append("gc_hit").append(idx).toString();
			title = strings.get(title);
			message = strings.get(message);

			Runnable onConfirm = new Runnable()
			{
				private final MatchController match;

				public final void run() {
					match.handleTurnChange(match.currentPlayer);
				}

				
				{
					match = MatchController.this;
				}
			};
			gameView.showDialog(title, message, -1L, onConfirm, true);

		} else {
			handleTurnChange(currentPlayer);
		}
	}

	private final void showMissMessage() {
		// after a foul the next player gets two visits
		turnStage = 2;
		if (currentPlayer.getControlType() != 0) {
			int idx;
			idx = (int) Math.floor(random.nextFloat() * 9F) + 1;
			String title = (new StringBuffer()).append("gc_oopst").append(idx).toString();
			idx = (int) Math.floor(random.nextFloat() * 9F) + 1;
			String message = (new StringBuffer()).append("gc_oops").append(idx).toString();
			title = strings.get(title);
			message = strings.get(message);

			Runnable onConfirm = new Runnable()
			{
				private final MatchController match;

				public final void run() {
					PlayerSlot next = match.otherPlayer(match.currentPlayer);
					match.handleTurnChange(next);
				}

				
				{
					match = MatchController.this;
				}
			};
			gameView.showDialog(title, message, -1L, onConfirm, true);

		} else {
			PlayerSlot next = otherPlayer(currentPlayer);
			handleTurnChange(next);
		}
	}

	private final void showMatchResult(PlayerSlot winner) {
		turnPhase = Stage.INTER;
		synchronized (this) {
			computerMatchOn = false;
		}
		String title;
		String message;
		if (player2.getControlType() == 0) {
			if (winner == player1) {
				BankStore bankStore = BankStore.getInstance();
				int credit = bankStore.getBalance();
				credit += wager * 2;
				bankStore.setBalance(credit);

				title = strings.get("gc_win");
				message = (new StringBuffer()).append(strings.get("gc_win1"))
						.append(". $")
						.append(wager)
						.append(" ")
						.append(strings.get("gc_money_won")).toString();
			} else {
				// loser
				title = strings.get("gc_loset");
				message = (new StringBuffer()).append(strings.get("gc_lose"))
						.append(". $")
						.append(wager)
						.append(" ")
						.append(strings.get("gc_money_lost")).toString();
			}
		} else { // multiplayer
			title = (new StringBuffer()).append(winner).append(" ")
					.append(strings.get("gc_wint")).toString();
			message = (new StringBuffer()).append(strings.get("gc_win1"))
					.append(", ")
					.append(winner).append("!").toString();
		}
		gameView.showDialog(title, message, -1L, null, false);
		MusicPlayer.getInstance().play("/sounds/endgame.mid", "audio/midi");
	}

	private final class MessageThread extends Thread
	{
		private String message;
		private int delay;
		private boolean running;
		private boolean cancelled;

		private final MatchController match;

		MessageThread(String message) {
			match = MatchController.this;
			running = false;
			cancelled = false;
			this.message = message;
			if (message == null)
				delay = 1000;
			else
				delay = 2500;
		}

		public final synchronized void cancel() {
			cancelled = true;
			if (running) {
				notifyAll();
				try {
					for (; running; wait())
						;
				} catch (InterruptedException e) {
				}
			}
		}

		public final void run() {
			synchronized (this) {
				if (cancelled)
					return;
				running = true;
			}

			match.gameView.setTitle(message);

			// keep the message up for 'delay' millisec.
			// unless cancelled meanwhile
			long now, finish = (now = System.currentTimeMillis()) + delay;
			synchronized (this) {
				try {
					while ((now + 1L < finish) && !cancelled) {
						wait(finish - now);
						now = System.currentTimeMillis();
					}
				} catch (InterruptedException ire) {
				}
				if (cancelled) {
					running = false;
					notifyAll();
					return;
				}
			}

			// finished sleeping:
			if (match.currentPlayer.getControlType() == 0) {
				if (message != null)
					// clear the message shown above
					match.gameView.setTitle(null);

				match.takeComputerShot();

			} else {
				match.showNextTurnPrompt();
			}
			// report the end of execution
			synchronized (this) {
				running = false;
				notifyAll();
			}
		}
	}
}
