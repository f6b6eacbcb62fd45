package com.vallazo.pooldreams;

import com.vallazo.util.Preferences;

public final class Stage {
	public static final Stage INTER = new Stage("inter", -1);
	public static final Stage TABLE = new Stage("table", 0);
	public static final Stage SPIN = new Stage("spin", 1);
	public static final Stage POWER = new Stage("power", 2);
	
	/**
	 * All defined stages, in order
	 */
	private static final Stage[] VALUES = {INTER, TABLE, SPIN, POWER};
	
	/**
	 * Counter used to number the stages
	 */
	private static int count = 0;
	
	/**
	 * Position of the stage in VALUES
	 */
	private final int ordinal = count++;
	
	private final int value;
	
	/**
	 * Stage identification name
	 */
	private final String name;
	
	/**
	 * Localized stage text
	 */
	private String text;
	
	private Stage(final String name, final int value) {
		this.name = name;
		this.value = value;
	}
	
	public final int getValue() {
		return value;
	}
	
	public final String toString() {
		return name;
	}
	
	public final String getText() {
		return text;
	}
	
	/**
	 * Gets the following stage, wrapping around to the first one
	 * @return
	 */
	public final Stage next() {
		if (ordinal == VALUES.length - 1) {
			return VALUES[0];
		}
		return VALUES[ordinal + 1];
	}
	
	/**
	 * Loads the localized texts of all stages except the first one
	 * @param strings
	 */
	public static final void loadTexts(final Preferences strings) {
		for (int i = 1; i < VALUES.length; i++) {
			Stage stage = VALUES[i];
			stage.text = strings.get("gamestage_text_" + stage);
		}
	}
}
