package com.vallazo.pooldreams;

import com.vallazo.util.KeyValueStore;

public final class GameStage {
	public final static GameStage INTER = new GameStage("inter", -1);
	public final static GameStage TABLE = new GameStage("table", 0);
	public final static GameStage SPIN = new GameStage("spin", 1);
	public final static GameStage POWER = new GameStage("power", 2);

	private final static GameStage[] stages = { INTER, TABLE, SPIN, POWER };

	private static int count = 0;
	private final int ordinal;
	private final int value;
	private final String name;
	private String text;

	/* Constructors ******************************************************* */

	private GameStage(String name, int value) {
		this.ordinal = count++;

		this.name = name;
		this.value = value;
	}

	/* Other methods ****************************************************** */

	/**
	 * Returns the integer constant of this stage as passed to the game view.
	 * 
	 * @return An integer constant representing the current Stage.
	 */
	public final int getValue() {
		return this.value;
	}

	public final String toString() {
		return this.name;
	}

	/**
	 * Returns the Stage descriptive text for captions that display to the user.
	 * 
	 * @return The Stage description.
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Gets the next stage in the circular linked list of game stages.
	 * 
	 * @return The next game stage.
	 */
	public final GameStage next() {
		if (ordinal == stages.length - 1) {
			return stages[0];
		} else {
			return stages[ordinal + 1];
		}
	}

	/**
	 * Loads the game stages' descriptive texts.
	 * 
	 * @param store
	 *            The key-value store for the current language setting.
	 */
	public final static void loadTexts(KeyValueStore store) {
		GameStage stage = null;
		for (int i = 1; i < stages.length; i++) {
			stage = (GameStage) stages[i];
			stage.text = store.getString("gamestage_text_" + stage);
		}
	}
}
