package com.vallazo.ui.widgets;

public interface TextSink {
	/**Accepts a piece of text.
	 * 
	*@param text The text.*/
	public abstract void accept(String text);
}
