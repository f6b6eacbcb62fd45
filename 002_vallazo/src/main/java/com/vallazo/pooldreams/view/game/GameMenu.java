package com.vallazo.pooldreams.view.game;

/**
 * The table view's input gate: while disabled, the table view takes no keys.
 */
public final class GameMenu {

	private final BoardView view;

	private volatile boolean enabled = false;

	GameMenu(BoardView view) {
		this.view = view;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Stops what the table view still runs, a shot or a camera move.
	 */
	public final void reset() {
		view.stop();
	}
}
