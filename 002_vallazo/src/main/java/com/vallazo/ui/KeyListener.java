package com.vallazo.ui;

/**
 * Recibe los eventos de teclado de un widget.
 */
public interface KeyListener {

	/** Notificado cuando se repite una tecla sobre el widget */
	public void keyRepeated(int keyCode, int gameAction);

	/** Notificado cuando se pulsa una tecla sobre el widget */
	public void keyPressed(int keyCode, int gameAction);
}
