/*
 * Callback that receives a new index value whenever one changes.
 */
package com.vallazo.ui;

public interface IntListener {
	public void onIndexChanged(int index);
}
