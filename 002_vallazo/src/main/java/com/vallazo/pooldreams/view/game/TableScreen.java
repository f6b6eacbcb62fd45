package com.vallazo.pooldreams.view.game;

import com.vallazo.pooldreams.model.PoolTable;
import com.vallazo.pooldreams.model.Vector3;
import com.vallazo.ui.KeyListener;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.Widget;
import com.vallazo.ui.widgets.TextSink;
import com.vallazo.ui.widgets.TitledImagePanel;
import com.vallazo.ui.widgets.TwoSidedLabel;
import com.vallazo.util.Localization;
import com.vallazo.util.MusicPlayer;
import com.vallazo.util.Preferences;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

public final class TableScreen extends UiCanvas implements ViewpointListener {

	// View of the table
	private final BoardView tableView;

	// Power slider widget
	private final PowerBar powerBar;

	// Spin dial widget
	private final SpinSelector spinSelector;

	// Score panel
	private final ScoreBoard hudPanel;

	// Ball type indicator widget
	private final BallTypeBar ballTypeBar;

	// Viewpoint widget
	private final ViewpointBar viewpointBar;

	// Label widget at the bottom of the screen
	private final TwoSidedLabel controlBar;

	private final PoolTable game;

	// Lock object protecting the dialogShown and closeRequested fields from race conditions
	private final byte[] dialogLock = new byte[0];

	// Flag set while a dialog thread is showing a message
	private boolean dialogShown = false;

	// Flag asking the dialog thread to close its message early
	private boolean closeRequested = false;

	// Flag telling a shot that waits for the canvas to abort
	private boolean paused = false;

	// Flag for determining when the canvas is visible
	private boolean visible = false;

	// Flag set while a shot waits for the canvas to become visible
	private boolean shotWaiting = false;

	public TableScreen(PoolTable game) throws IOException {
		this.game = game;

		Preferences strings = Localization.getInstance().getStrings();

		// Create the control bar and set the size
		controlBar = new TwoSidedLabel(50);
		int controlBarHeight = controlBar.getPreferredHeight();
		controlBar.setBounds(0, getHeight() - controlBarHeight, getWidth(), controlBarHeight);
		addWidget(controlBar);
		controlBar.setLeftText(strings.get("tablescreen_leftbutton"));

		// Create and add the score panel
		hudPanel = new ScoreBoard();
		hudPanel.setBounds(50, getHeight() - controlBarHeight, getWidth() - 100, controlBarHeight);
		addWidget(hudPanel);

		// Create the ball type bar
		ballTypeBar = new BallTypeBar();
		int ballTypeBarHeight = ballTypeBar.getPreferredHeight();
		ballTypeBar.setBounds(0, 0, getWidth(), ballTypeBarHeight);
		addWidget(ballTypeBar);

		// Create the table view and set the size
		tableView = new BoardView(game);
		tableView.setBounds(0, ballTypeBarHeight, getWidth(), getHeight() - controlBarHeight
				- ballTypeBarHeight);
		tableView.addViewpointListener(this);
		addWidget(tableView);

		// Create the power bar and set the size
		powerBar = new PowerBar();
		int powerBarHeight = powerBar.getPreferredHeight();
		powerBar.setBounds(2, getHeight() - controlBarHeight - powerBarHeight - 1, getWidth() / 2,
				powerBarHeight);
		addWidget(powerBar);

		// Create the spin selector and set the position
		spinSelector = new SpinSelector();
		spinSelector.setPosition(2, ballTypeBarHeight + 2);
		addWidget(spinSelector);

		// Create the viewpoint widget and set the position
		viewpointBar = new ViewpointBar();
		viewpointBar.setPosition(getWidth() - viewpointBar.getWidth() - 1, getHeight()
				- controlBarHeight - viewpointBar.getHeight() - 1);
		addWidget(viewpointBar);

		// Add the viewpoint widget to the board view
		tableView.setViewpointBar(viewpointBar);
		tableView.initialize();

		refreshHud();
		setNavigationEnabled(false);
	}

	public final synchronized void setListener(TextSink listener) {
		tableView.setListener(listener);
		powerBar.setListener(listener);
		spinSelector.setListener(listener);
	}

	public final BoardView getTableView() {
		return tableView;
	}

	public final TwoSidedLabel getControlBar() {
		return controlBar;
	}
	
	public final void reset() {
		// If a shot is waiting for the canvas, make it abort and wait until it has
		synchronized (this) {
			if (shotWaiting) {
				paused = true;
				notifyAll();
				try {
					while (shotWaiting) {
						wait();
					}
				} catch (InterruptedException e) {
					// Ignore
				}
				paused = false;
			}
		}

		tableView.resetBoard();
		deactivate();
		setFocus((Widget) null);

		ballTypeBar.reset();
		powerBar.setPower(0.0f);
		spinSelector.resetAngles();
		closeDialog();

		refreshHud();
	}

	public final void deactivate() {
		powerBar.setVisible(false);
		spinSelector.setVisible(false);
		requestRedraw();
	}

	public final void activate() {
		powerBar.setPower(0.0f);
		powerBar.setVisible(true);
		spinSelector.resetAngles();
		spinSelector.setVisible(true);
		requestRedraw();
	}

	public final void showPanel(int panel) {
		switch (panel) {
		case 0:
			setFocus(tableView);
			break;
		case 2:
			setFocus(powerBar);
			break;
		case 1:
			setFocus(spinSelector);
			break;
		case -1:
			setFocus((Widget) null);
			break;
		}
	}

	public final void setTitle(String title) {
		ballTypeBar.setText(title);
	}

	public final void setBallType(int type) {
		ballTypeBar.setBallType(type);
	}

	public final void setDoubled(boolean doubled) {
		ballTypeBar.setDoubled(doubled);
	}

	public final Vector3 getCueVector() {
		// Get the directional vector of the ball strike
		CueController controller = tableView.getCueController();
		float yaw = controller.getYaw();
		float pitch = controller.getPitch();
		float power = 7.0f * powerBar.getPower();
		float dx = (float) (power * Math.cos(pitch) * Math.cos(yaw));
		float dy = (float) (power * Math.cos(pitch) * Math.sin(yaw));
		float dz = power * (float) Math.sin(pitch);

		return new Vector3(dx, dy, dz);
	}

	public final Vector3 getSpinOffset() {
		// Build the spin offset from the spin angles and rotate it into the cue direction
		CueController controller = tableView.getCueController();
		float cueYaw = controller.getYaw();
		float cuePitch = controller.getPitch();
		float spinYaw = spinSelector.getYaw();
		float spinPitch = spinSelector.getPitch();
		float c = 0.028575f;
		float xx = (float) (c * Math.cos(spinPitch) * Math.cos(spinYaw));
		float yy = (float) (c * Math.cos(spinPitch) * Math.sin(spinYaw));
		float zz = c * (float) Math.sin(spinPitch);

		float[] vector = new float[] { xx, yy, zz, 1 };
		Transform t = new Transform();
		t.postRotate(cueYaw * 180f / (float) Math.PI, 0f, 0f, 1f);
		t.postRotate(cuePitch * 180f / (float) Math.PI, 0f, -1f, 0f);
		t.transform(vector);

		return new Vector3(vector[0], vector[1], vector[2]);
	}

	public final synchronized void setPaused(boolean paused) {
		if (!paused) {
			this.paused = false;
		} else {
			this.paused = true;

			// If the game loop is waiting, unblock so it can abort
			if (shotWaiting) {
				notifyAll();
				try {
					while (shotWaiting) {
						wait();
					}
				} catch (InterruptedException e) {
					// Ignore
				}
			}
		}
	}

	public final boolean takeShot(Vector3 cueVector, Vector3 spinOffset) {
		// Make sure that the board view is ready to animate the shot
		tableView.prepareShot();

		// Wait for the canvas to be visible so we can get animation events
		synchronized (this) {
			try {
				while (!visible && !paused) {
					shotWaiting = true;
					wait();
				}
			} catch (InterruptedException e) {
				// Ignore
			}
			shotWaiting = false;

			if (paused) {
				notifyAll();
				return false;
			}
		}

		// Have the board view take the shot and return its result
		return tableView.takeShot(cueVector, spinOffset);
	}

	protected final void showNotify() {
		super.showNotify();
		synchronized (this) {
			visible = true;
			notifyAll();
		}
	}

	protected final void hideNotify() {
		super.hideNotify();
		synchronized (this) {
			visible = false;
		}
	}

	public final void requestRedraw() {
		if (viewpointBar != null && tableView != null && powerBar != null && spinSelector != null && !tableView.isPainted()) {
			powerBar.invalidate();
			spinSelector.invalidate();
			viewpointBar.invalidate();
		}
		repaint();
	}

	public final void resetAim() {
		tableView.resetAim();
	}

	public final void disableViewpoint(boolean shotEnded) {
		viewpointBar.setVisible(false);
		requestRedraw();
	}

	public final void enableViewpoint(boolean shotEnded) {
		viewpointBar.setVisible(true);
		requestRedraw();

		if (shotEnded) {
			refreshHud();
		}
	}

	private final void refreshHud() {
		int ycount = game.countBallsOfType(2);
		int rcount = game.countBallsOfType(1);
		hudPanel.setScores(rcount, ycount);
	}

	public final void showDialog(final String title, final String message, final long length,
			final Runnable onClosed, final boolean ding) {
		// Validate invocation parameters (a length of -1 waits for the user)
		if (title == null || message == null) {
			throw new NullPointerException();
		} else if (length < 0 && length != -1L) {
			throw new IllegalArgumentException();
		}

		new Thread() {
			public final void run() {
				synchronized (dialogLock) {
					if (dialogShown) {
						return;
					} else if (getOverlay() != null) {
						return;
					}

					dialogShown = true;
				}

				// Create and register the dialog
				TitledImagePanel panel;
				try {
					panel = new TitledImagePanel();
					Image image = Image.createImage("/images/tablescreen/girl1.png");
					panel.setContent(title, message, image);
				} catch (IOException e) {
					return;
				}

				// Set the size of the panel
				int width = Math.max(122, (int) (getWidth() * 0.85f));
				int height = panel.getPreferredHeight();
				panel.setBounds(getWidth() / 2 - width / 2, getHeight() / 2 - height / 2, width,
						height);

				// Register the panel
				clearOverlay();
				setOverlay(panel);

				if (ding) {
					MusicPlayer player = MusicPlayer.getInstance();
					player.play("/sounds/bleep.mp3", "audio/mpeg");
				}

				// Unless waiting for the user, show the dialog for the given length
				if (length != -1L) {
					long wakeTime = System.currentTimeMillis() + length;

					// Wait for the time to expire, or until the game loop asks the dialog to close
					synchronized (dialogLock) {
						try {
							long now;
							while ((now = System.currentTimeMillis()) + 1 < wakeTime) {
								if (closeRequested) {
									break;
								} else {
									dialogLock.wait(wakeTime - now);
								}
							}
						} catch (InterruptedException e) {
							// Ignore
						}
						clearOverlay();

						// Check whether the game loop is waiting for the dialog to go away
						if (closeRequested) {
							dialogShown = false;
							dialogLock.notifyAll();
							return;
						}
					}

					// Invoke the closure if one was supplied
					if (onClosed != null) {
						onClosed.run();
					}
				} else {
					long wakeTime = System.currentTimeMillis() + 1000l;

					// Wait for at least one second, or until the game loop asks the dialog to close
					synchronized (dialogLock) {
						try {
							long now;
							while ((now = System.currentTimeMillis()) + 1 < wakeTime) {
								if (closeRequested) {
									break;
								} else {
									dialogLock.wait(wakeTime - now);
								}
							}
						} catch (InterruptedException e) {
							// Ignore
						}

						// Check whether the game loop is waiting for the dialog to go away
						if (closeRequested) {
							clearOverlay();
							dialogShown = false;
							dialogLock.notifyAll();
							return;
						}
					}

					// Wait for a user event
					panel.setKeyListener(new KeyListener() {
						public final void keyPressed(int keyCode, int gameAction) {
							clearOverlay();
							if (onClosed != null) {
								onClosed.run();
							}
						}

						public final void keyRepeated(int keyCode, int gameAction) {
							// Ignore
						}
					});
				}

				// Release the dialog and wake any waiting thread
				synchronized (dialogLock) {
					dialogShown = false;
					dialogLock.notifyAll();
				}
			}
		}.start();
	}

	private final void closeDialog() {
		synchronized (dialogLock) {
			if (dialogShown) {
				// Ask the dialog thread to close its message
				closeRequested = true;
				dialogLock.notifyAll();

				// Wait until the dialog thread has closed its message
				try {
					while (dialogShown) {
						dialogLock.wait();
					}
				} catch (InterruptedException e) {
					// Ignore
				}

				// Reset the request
				closeRequested = false;
			} else {
				clearOverlay();
			}
		}
	}
}
