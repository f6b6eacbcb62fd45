package com.vallazo.ui;

public interface ActionListener {

	/** Called when the confirm command is selected. */
	public void onConfirm(UiCanvas sender);

	/** Called when the back command is selected. */
	public void onBack(UiCanvas sender);
}
