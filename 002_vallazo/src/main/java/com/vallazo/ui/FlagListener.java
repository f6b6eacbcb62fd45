package com.vallazo.ui;

public interface FlagListener {

	/**
	 * Notify whether there is more to see above.
	 * @param lit Whether the up indicator is now lit.
	 */
	public void setUpIndicator(boolean lit);

	/**
	 * Notify whether there is more to see below.
	 * @param lit Whether the down indicator is now lit.
	 */
	public void setDownIndicator(boolean lit);
}
