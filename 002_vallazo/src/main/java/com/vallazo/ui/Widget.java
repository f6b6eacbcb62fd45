package com.vallazo.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Widget base para mantener un componente en el UI, con posicion y tamano. Los widgets ganan o cambian
 * el foco y pueden mostrar su contenido.
 */
public abstract class Widget {

	// X,Y coords, width y height en pixeles
	private int x, y, width, height;
	// Interfaz que contiene al widget:
	private UiCanvas owner;
	// Key listener, if any:
	private KeyListener keyListener;
	// Estado del widget:
	private volatile boolean focusable = false, active = false, painted = false,
			visible = true;

	/** Sets widget key listener. */
	public final synchronized void setKeyListener(KeyListener keyListener) {
		this.keyListener = keyListener;
	}

	/**
	 * Cambia de una vez todas los valores de la posicion y tamano del widget.
	 * 
	 * @throws IllegalArgumentException if (width < 0||height < 0)
	 */
	public synchronized void setBounds(int x, int y, int width, int height) {
		if ((width < 0) || (height < 0)) {
			throw new IllegalArgumentException(
					"width and height should be >= 0");
		}
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Devuelve la coordenada X del widget */
	public final synchronized int getX() {
		return x;
	}

	/** Devuelve la coordenada Y del widget */
	public final synchronized int getY() {
		return y;
	}

	/** Devuelve el ancho del widget */
	public final synchronized int getWidth() {
		return width;
	}

	/** Devuelve el alto del widget */
	public final synchronized int getHeight() {
		return height;
	}

	/** Ancho preferido del widget, o -1 si no tiene */
	public int getPreferredWidth() {
		return -1;
	}

	/** Alto preferido del widget, o -1 si no tiene */
	public int getPreferredHeight() {
		return -1;
	}

	/**
	 * Actualiza la posicion del widget sin cambiar su tamano. Vea {@link #setBounds(int, int, int, int)} para cambiar
	 * ambos valores.
	 */
	public final synchronized void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Actualiza el tamano del widget sin cambiar su posicion. Vea {@link #setBounds(int, int, int, int)}
	 * para cambiar ambos valores.
	 */
	public synchronized void setSize(int width, int height) {
		if ((width < 0) || (height < 0)) {
			throw new IllegalArgumentException(
					"width and height should be >= 0");
		}
		this.width = width;
		this.height = height;
	}

	/**
	 * Marca el widget para ser repintado y pide a la pantalla contenedora que se repinte.
	 */
	public final void repaint() {
		this.painted = false;
		UiCanvas owner = getOwner();
		if (owner != null) {
			owner.requestRedraw();
		}
	}

	/**
	 * Procesa los repintados pendientes de la pantalla contenedora.
	 */
	public final void flushRepaints() {
		UiCanvas owner = getOwner();
		if (owner != null) {
			owner.serviceRepaints();
		}
	}

	/** Retorna la pantalla que contiene el widget */
	public final synchronized UiCanvas getOwner() {
		return owner;
	}

	/** Indica si el widget puede recibir el foco */
	public final boolean isFocusable() {
		return focusable;
	}

	/**
	 * Cambia si el widget puede recibir el foco.
	 */
	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	/** Indica si el widget esta activo */
	public final boolean isActive() {
		return active;
	}

	/** Muestra u oculta el widget */
	public final void setVisible(boolean visible) {
		this.visible = visible;
		if (visible) {
			// paint it on the next frame
			painted = false;
		} else {
			// owner interface must repaint them and let them disappear
			UiCanvas owner = getOwner();
			if (owner != null) {
				owner.invalidateAll();
			}
		}
	}

	/** Indica si el widget es visible */
	public final boolean isVisible() {
		return visible;
	}

	/** Marca el widget para ser repintado. */
	public final void invalidate() {
		painted = false;
	}

	/** Marca el widget como pintado. */
	public final void markPainted() {
		painted = true;
	}

	/** Si el widget esta pintado desde su ultima alteracion */
	public final boolean isPainted() {
		return painted;
	}

	/** Activa el widget. */
	final void activate() {
		// perform activation
		active = true;
		onActivate();
	}

	/** Desactiva el widget. */
	final void deactivate() {
		// perform deactivation
		active = false;
		onDeactivate();
	}

	/** Establece la pantalla contenedora del widget. */
	protected synchronized void setOwner(UiCanvas owner) {
		// remove itself from prev owner
		if (this.owner != null) {
			this.owner.removeWidget(this);
		}
		this.owner = owner;
	}

	/** Limpia el valor de pantalla */
	protected final synchronized void clearOwner() {
		owner = null;
	}

	/** Llamado al mostrarse la pantalla contenedora; vacio por defecto. */
	protected void onShow() {
	}

	/**
	 * Llamado al ocultarse la pantalla contenedora; vacio por defecto.
	 */
	protected void onHide() {
	}

	/** Llamado al activarse el widget; pide un repintado. */
	protected void onActivate() {
		repaint();
	}

	/**
	 * Llamado al desactivarse el widget; pide un repintado.
	 */
	protected void onDeactivate() {
		repaint();
	}

	/**
	 * Notifica una tecla repetida al KeyListener fijado, si lo hay.
	 * 
	 * @param keyCode key code of the key
	 * @param gameAction game action of the key, or 0 if it has none
	 */
	protected final void notifyKeyRepeated(int keyCode, int gameAction) {
		if (keyListener != null) {
			keyListener.keyRepeated(keyCode, gameAction);
		}
	}

	/**
	 * Notifica una tecla pulsada al KeyListener fijado, si lo hay.
	 * 
	 * @param keyCode key code of the key
	 * @param gameAction game action of the key, or 0 if it has none
	 */
	protected final void notifyKeyPressed(int keyCode, int gameAction) {
		if (keyListener != null) {
			keyListener.keyPressed(keyCode, gameAction);
		}
	}

	/**
	 * Pinta el contenido del widget.
	 * 
	 * @param g Graphics modulo para actualizar
	 */
	protected abstract void paintContent(Graphics g);
}
