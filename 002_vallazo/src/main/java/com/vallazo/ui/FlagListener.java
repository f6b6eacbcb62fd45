package com.vallazo.ui;

public interface FlagListener {

	/**
	 * Notify change to selection.
	 * @param selected Whether it is now selected.
	 */
	public void setSelected(boolean selected);

	/**
	 * Notify change to focus.
	 * @param active Whether it is now focused.
	 */
	public void setActive(boolean active);
}
