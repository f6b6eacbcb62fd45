package com.vallazo.ui;

/**
 * Recibe los eventos de puntero de un widget.
 */
public interface PointerListener {

	/** Notificado cuando se pulsa el puntero sobre el widget */
	public void onPress(int x, int y);

	/** Notificado cuando se arrastra el puntero sobre el widget */
	public void onDrag(int x, int y);
}
