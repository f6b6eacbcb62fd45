package com.vallazo.pooldreams;

import com.vallazo.pooldreams.model.Ball;
import com.vallazo.pooldreams.model.PoolModel;
import com.vallazo.pooldreams.model.Referee;
import com.vallazo.pooldreams.model.Vector3;
import com.vallazo.pooldreams.rms.PlayerProfile;
import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.pooldreams.view.game.CameraView;
import com.vallazo.pooldreams.view.game.CueView;
import com.vallazo.pooldreams.view.game.GameListener;
import com.vallazo.pooldreams.view.game.GameScreen;
import com.vallazo.pooldreams.view.game.TableCanvas;
import com.vallazo.pooldreams.view.game.TableColor;
import com.vallazo.ui.Command;
import com.vallazo.ui.MenuListener;
import com.vallazo.ui.widgets.ValueListener;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.MidiPlayer;
import com.vallazo.util.ResourceLocator;
import com.vallazo.util.Resumable;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

/**
 * <p>
 * The GameController class is important for communicating events between the
 * executing game's model on the one hand, and the view that users interact with
 * on the other hand. Communicating between the model and the view in a loosely
 * coupled way is done using classes that implement the
 * {@link com.vallazo.pooldreams.view.game.GameListener} interface,
 * such as this class. It receives events from the view and interacts with the
 * model to capture those events in action. The other way round, this class
 * hosts a reference to the view that listens to changes by the model.
 * </p>
 */
public final class GameController implements MenuListener, ValueListener, Resumable, GameListener {

	private final PoolDreams midlet;

	private final GameScreen gameView;
	private final PoolModel table;
	private final Referee referee;

	private final KeyValueStore strings;
	private final KeyValueStore saveData;

	private GameStage stage;

	private Player currentPlayer;
	private Player player1;
	private Player player2;

	private int ownBallsLeft;
	private int turnPhase;
	private Random random;
	private boolean startingTurn;
	private boolean firstShot;

	private boolean messagesEnabled = true;

	private MessageThread messageThread;

	private int bet;

	private boolean computerMatchOn = false;

	/**
	 * Creates a new game controller.
	 * 
	 * @param midlet
	 *            A reference to the current midlet of the game.
	 * @throws IOException
	 */
	public GameController(PoolDreams midlet) throws IOException {
		super();
		this.midlet = midlet;
		this.strings = ResourceLocator.getInstance().getStrings();

		saveData = PrefsStore.getInstance().getUserPrefs();
		saveData.addListener(this);

		table = new PoolModel();
		referee = new Referee(table);
		gameView = new GameScreen(table);
		gameView.setInputListener((MenuListener) this);
		gameView.setValueListener((ValueListener) this);
		gameView.getTable().setGameListener((GameListener) this);

		stage = GameStage.INTER;
		random = new Random();
	}

	/**
	 * Starts the game and creates the players. The view and the referee are
	 * reset, the player to move first is drawn at random and a message is
	 * displayed to the user.
	 * 
	 * @param bet
	 *            The amount of money a player bets with using his balance.
	 * @param opponent
	 *            The type of opponent that will play in this game.
	 */
	public final void startGame(int bet, Opponent opponent) {
		CueView cv = gameView.getTable().getCue();
		cv.setActive(false);
		gameView.setPaused(true);

		/*
		 * Enforce that the input is disabled, and cancel any message thread
		 * that's potentially still running.
		 */
		synchronized (this) {
			messagesEnabled = false;
			if (messageThread != null) {
				messageThread.cancel();
			}
		}

		/* Reset the view state */
		gameView.reset();
		gameView.setCaption(null);
		gameView.getControlBar().setText(null);

		/* Reset the referee. */
		referee.reset();

		/* Now re-enable input. */
		synchronized (this) {
			messagesEnabled = true;
		}

		gameView.setPaused(false);
		cv.setActive(true);

		this.bet = bet;
		stage = GameStage.INTER;
		startingTurn = true;
		ownBallsLeft = -1;
		firstShot = true;
		turnPhase = 0;

		gameView.setTwoBallIcons(false);
		referee.setBreakShot(true);

		/*
		 * Create players 1 and 2 and find the current player at random.
		 */
		String player1Name = strings.getString("gc_player") + " 1";
		String player2Name = strings.getString("gc_player") + " 2";

		this.player1 = new Player(player1Name, 1);
		boolean computerOpponent;
		if (computerOpponent = this.saveData.getBoolean("opponent")) {
			this.player2 = new Player(player2Name, 0);

			/*
			 * The rules need to know what strategy to apply for the computer
			 * opponent.
			 */
			referee.setStrategy(opponent.getStrategy());
			synchronized (this) {
				this.computerMatchOn = true;
			}
		} else {
			this.player2 = new Player(player2Name, 1);
			synchronized (this) {
				this.computerMatchOn = false;
			}
		}

		float prob = this.random.nextFloat() - 0.5f;
		if (prob > 0) {
			currentPlayer = this.player1;
		} else {
			currentPlayer = this.player2;
		}

		/*
		 * Greet the user depending on the time of day.
		 */
		String msg1;
		String msg2;
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		if (hour >= 0 && hour < 4) {
			msg1 = strings.getString("gc_wt_4");
			msg2 = strings.getString("gc_wte_4");
		} else if (hour >= 4 && hour < 12) {
			msg1 = strings.getString("gc_wt_1");
			msg2 = strings.getString("gc_wte_1");
		} else if (hour >= 12 && hour < 18) {
			msg1 = strings.getString("gc_wt_2");
			msg2 = strings.getString("gc_wte_2");
		} else {
			msg1 = strings.getString("gc_wt_3");
			msg2 = strings.getString("gc_wte_3");
		}

		String msgend = strings.getString("gc_fi");

		Runnable savedAction = new Runnable() {
			private final GameController controller;
			{
				controller = GameController.this;
			}

			public final void run() {
				GameController.getView(this.controller).getTable().setCameraView(CameraView.VIEW_1);
			}
		};
		gameView.showMessage(msg1, msg2 + " " + msgend, -1, savedAction, true);
	}

	/**
	 * Displays the game's main screen ({@link GameScreen}).
	 */
	public final void showGameView() {
		midlet.show(gameView);
	}

	/**
	 * Tells whether a game against the computer is running.
	 * 
	 * @return <code>true</code> while a game against the computer is running,
	 *         <code>false</code> otherwise.
	 */
	public final synchronized boolean isComputerMatchOn() {
		return this.computerMatchOn;
	}

	public final void onCancel(Command cmd) {
		midlet.showMenu();
	}

	public final void onNext(Command cmd) {
		TableCanvas table = gameView.getTable();
		if (table.isRolling() || table.isAnimating() || stage == GameStage.INTER) {
			return;
		}

		stage = stage.next();
		if (stage == GameStage.SPIN) {
			gameView.enableControls();
		}

		if (stage == GameStage.POWER) {
			gameView.getControlBar().setText(strings.getString("gc_shoot"));
		}

		gameView.showView(stage.getValue());
		gameView.setCaption(stage.getText());

		if (stage == GameStage.INTER) {
			gameView.disableControls();
			gameView.getControlBar().setText(null);
			takePlayerShot();
		}
	}

	private final void endTurn(Player turn) {
		Player next;
		int type;
		String message;
		int state;

		if (this.turnPhase == 1 && turn != this.currentPlayer) {
			/*
			 * After a foul the current player keeps the table for a second
			 * visit.
			 */
			this.turnPhase = 0;
			gameView.setTwoBallIcons(false);
			next = otherPlayer(turn);
		} else {
			next = turn;
		}
		state = next.getType();

		if (next == this.player2) {
			int ball = this.player2.getGroup();
			if (player2.getType() == 0 && ball != -1) {
				/*
				 * Once the computer has no balls of its group left, it aims at
				 * the eight ball.
				 */
				int tally = table.countRemaining(ball);
				if (tally == 0) {
					referee.setTargetGroup(3);
				}
			}
		}

		if (next != this.currentPlayer) {
			this.currentPlayer = next;

			type = next.getGroup();
			if (type != -1) {
				gameView.setBallType(type);
			}

			if (this.turnPhase == 2) {
				this.turnPhase = 1;
				gameView.setTwoBallIcons(true);
			}

			if (state == 1) {
				message = (new StringBuffer().append(next).append(" ").append(strings.getString("gc_move")))
						.toString();
			} else {
				message = strings.getString("gc_myturn");
			}
			showMessage(message);

		} else if (state == 0) {
			showMessage(null);
		} else {
			setTableStage();
		}
	}

	private final void setTableStage() {
		stage = GameStage.TABLE;

		gameView.showView(stage.getValue());
		gameView.setCaption(stage.getText());
		gameView.getControlBar().setText(strings.getString("gc_next"));
	}

	private final void showMessage(String message) {
		/* Messages are only shown while input is enabled. */
		synchronized (this) {
			if (!this.messagesEnabled) {
				return;
			}

			this.messageThread = new MessageThread(this, message);
			this.messageThread.start();
		}
	}

	private final Player otherPlayer(Player player) {
		if (player == player1) {
			return player2;
		} else {
			return player1;
		}
	}

	private final void countOwnBallsLeft() {
		int type = currentPlayer.getGroup();
		if (type != -1) {
			ownBallsLeft = table.countRemaining(type);
		}
	}

	private final void takePlayerShot() {
		Vector3 direction;
		Vector3 spin;

		countOwnBallsLeft();
		direction = gameView.getShotVelocity();
		spin = gameView.getSpinOffset();
		gameView.shoot(direction, spin);
	}

	private final void takeComputerShot() {
		countOwnBallsLeft();

		Vector3 direction;
		Vector3 spin;

		direction = referee.computeShot();

		spin = new Vector3(direction);
		spin.normalize().scale(0.028575F);

		gameView.shoot(direction, spin);
	}

	/**
	 * Advances the game to its next stage when a value has been chosen.
	 */
	public final void onValueChanged(String result) {
		onNext(gameView);
	}

	public final void onSettingChanged(KeyValueStore store, String key, String oldValue, String newValue) {
		// table color setting change
		if (key.equals("tablecolor")) {
			int index = Integer.parseInt(newValue);
			gameView.getTable().setTableColor(TableColor.fromIndex(index));
		}
	}

	/**
	 * Make a civilized shutdown of the game.
	 */
	public final void stopGame() {
		CueView cv = gameView.getTable().getCue();
		cv.setActive(false);
		gameView.setPaused(true);

		/*
		 * Enforce that the input is disabled, and cancel any message thread
		 * that's potentially still running.
		 */
		synchronized (this) {
			messagesEnabled = false;
			if (messageThread != null) {
				messageThread.cancel();
			}
		}

		/* Reset the view state */
		gameView.reset();
		gameView.setCaption(null);

		cv.stop();
	}

	/**
	 * Pauses the current processing by resetting the aim on the game view.
	 */
	public final void pauseGame() {
		gameView.resetAim();
	}

	public final void hideViewpoint(boolean shotEnded) {
		return;
	}

	public final void showViewpoint(boolean shotEnded) {
		if (startingTurn == true) {
			/*
			 * First call of the game: hand the turn over to the player after
			 * the one drawn at random.
			 */
			startingTurn = false;
			Player next = otherPlayer(currentPlayer);
			endTurn(next);
		} else {
			if (shotEnded) {
				evaluateShot();
			}
		}
	}

	private final void evaluateShot() {
		Player next;

		int type;
		boolean typeSolid = false;
		boolean typeStriped = false;
		boolean cueHasPotted = false;
		boolean eightHasPotted = false;

		int group;
		Ball ball = this.table.getFirstHit();
		Vector balls = this.table.getPottedBalls();
		for (Enumeration e = balls.elements(); e.hasMoreElements();) {
			Ball potted = (Ball) e.nextElement();
			group = potted.getGroup();
			switch (group) {
			case 1:
				typeSolid = true;
				break;
			case 2:
				typeStriped = true;
				break;
			case 0:
				cueHasPotted = true;
				break;
			case 3:
				eightHasPotted = true;
				break;
			default:
				break;
			}
		}
		next = otherPlayer(this.currentPlayer);

		if (eightHasPotted) {

			Player winner;
			if ((balls.size() <= 1) && (this.ownBallsLeft == 0)) {
				/* This is a settled win. */
				winner = this.currentPlayer;
			} else {
				/* The eight went down too early: the opponent wins. */
				winner = next;
			}
			showResult(winner);

		} else if (cueHasPotted) {
			table.respotCueBall();
			gameView.getTable().resetCueBall();
			giveFoul();

		} else if (ball == null) {
			giveFoul();

		} else if (this.firstShot) {
			if (balls.isEmpty()) {
				endTurn(next);
			} else {
				endTurn(this.currentPlayer);
			}

		} else {
			type = ball.getGroup();
			if (type == 3) {
				if (this.ownBallsLeft == 0) {
					endTurn(next);
				} else {
					giveFoul();
				}

			} else {
				int playerGroup = this.currentPlayer.getGroup();

				if (playerGroup == -1) {
					if (balls.isEmpty()) {
						endTurn(next);
					} else {
						/* The player must be assigned a potting group. */
						if (typeStriped) {
							type = 2;
						} else {
							type = 1;
						}

						this.currentPlayer.setGroup(type);
						gameView.setBallType(type);

						/* The other player gets the other group. */
						int oopsType;
						if (type == 1) {
							oopsType = 2;
						} else {
							oopsType = 1;
						}
						next = otherPlayer(this.currentPlayer);
						next.setGroup(oopsType);

						if (this.currentPlayer.getType() == 0) {
							referee.setTargetGroup(type);
						} else if (next.getType() == 0) {
							referee.setTargetGroup(oopsType);
						}
						nextTurn();
					}
				} else if (type != playerGroup) {
					giveFoul();
				} else {
					if (balls.isEmpty()) {
						endTurn(next);
					} else {
						/*
						 * Ensure the next turn should be passed to the other
						 * player.
						 */
						if (((playerGroup == 1) && typeStriped) || ((playerGroup == 2) && typeSolid)) {
							// an opponent's ball went down too
							endTurn(next);
						} else {
							// own turn
							nextTurn();
						}
					}
				}
			}
		}

		this.firstShot = false;

		referee.setBreakShot(false);
	}

	private final void nextTurn() {
		int numberT;
		int numberM;
		String msg1;
		String msg2;
		Runnable savedAction;

		if (this.currentPlayer.getType() != 0) {
			/* Messages for the human player. */
			numberT = 1 + (int) Math.floor(random.nextFloat() * 9);
			numberM = 1 + (int) Math.floor(random.nextFloat() * 9);
			msg1 = strings.getString("gc_hitt" + numberT);
			msg2 = strings.getString("gc_hit" + numberM);

			savedAction = new Runnable() {
				private final GameController controller;
				{
					controller = GameController.this;
				}

				public final void run() {
					GameController.endTurnFor(this.controller, GameController.getCurrentPlayer(this.controller));
				}
			};
			gameView.showMessage(msg1, msg2, -1, savedAction, true);
		} else {
			endTurn(currentPlayer);
		}
	}

	private final void giveFoul() {
		String msg1;
		String msg2;
		int numberT;
		int numberM;
		Runnable savedAction;

		this.turnPhase = 2;
		if (this.currentPlayer.getType() != 0) {
			/* Messages for the human player. */
			numberT = 1 + (int) Math.floor(random.nextFloat() * 9);
			numberM = 1 + (int) Math.floor(random.nextFloat() * 9);
			msg1 = strings.getString("gc_oopst" + numberT);
			msg2 = strings.getString("gc_oops" + numberM);

			savedAction = new Runnable() {
				private final GameController controller;
				{
					controller = GameController.this;
				}

				public final void run() {
					GameController.endTurnFor(this.controller,
							GameController.otherPlayerOf(this.controller, GameController.getCurrentPlayer(this.controller)));
				}
			};
			gameView.showMessage(msg1, msg2, -1, savedAction, true);
		} else {
			endTurn(otherPlayer(currentPlayer));
		}
	}

	private final void showResult(Player best) {
		String title, msg;
		stage = GameStage.INTER;
		Player winner;

		synchronized (this) {
			this.computerMatchOn = false;
		}

		/*
		 * Against the computer, the bet is won or lost.
		 */
		if (this.player2.getType() == 0) {
			if (best == this.player1) {
				PlayerProfile profile = PlayerProfile.getInstance();
				int newBalance = profile.getBalance() + (2 * bet);
				profile.setBalance(newBalance);

				title = strings.getString("gc_win");
				msg = strings.getString("gc_win1") + ". $" + bet + " " + strings.getString("gc_money_won");
			} else {
				title = strings.getString("gc_loset");
				msg = strings.getString("gc_lose") + ". $" + bet + " " + strings.getString("gc_money_lost");
			}
		} else {
			winner = best;
			title = winner + " " + strings.getString("gc_wint");
			msg = strings.getString("gc_win1") + ", " + winner + "!";
		}

		gameView.showMessage(title, msg, -1, null, false);
		MidiPlayer midi = MidiPlayer.getInstance();
		midi.play("/sounds/endgame.mid", "audio/midi");
	}

	static final GameScreen getView(GameController controller) {
		return controller.gameView;
	}

	static final Player getCurrentPlayer(GameController controller) {
		return controller.currentPlayer;
	}

	static final void endTurnFor(GameController controller, Player next) {
		controller.endTurn(next);
	}

	static final Player otherPlayerOf(GameController controller, Player next) {
		return controller.otherPlayer(next);
	}

	static final void takeComputerShotFor(GameController controller) {
		controller.takeComputerShot();
	}

	static final void setTableStageFor(GameController controller) {
		controller.setTableStage();
	}
}
