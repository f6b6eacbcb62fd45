package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.StandardFontSizes;
import com.vallazo.pooldreams.rms.BankStore;
import com.vallazo.pooldreams.view.game.FontFace;
import com.vallazo.ui.ActionListener;
import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.MessageScreen;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.widgets.viewbox.ImageItem;
import com.vallazo.ui.widgets.viewbox.TextItem;
import com.vallazo.ui.widgets.viewbox.ViewBox;
import com.vallazo.ui.widgets.viewbox.ViewItem;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;

/**
 * Pantalla que muestra el saldo del banco del jugador.
 */
public final class BankScreen extends MessageScreen implements
		ActionListener {

	// variables
	private final PoolDreams app;
	private final Displayable returnTo;
	private final ViewBox viewBox;
	private final BankStore walletStore;
	private final Preferences texts;
	private final BitmapFont messageFont, balanceFont;

	/**
	 * Pantalla de data para mostrar el balance real.
	 * 
	 * @param app
	 *            controlador principal de eventos per pantalla.
	 * @param returnTo
	 *            displayable actual.
	 */
	public BankScreen(PoolDreams app, Displayable returnTo) throws IOException {

		// data model
		this.app = app;
		this.returnTo = returnTo;
		walletStore = BankStore.getInstance();
		texts = Localization.getInstance().getStrings();

		// UI
		setCommandLabels(texts.get("back"), null);
		setListener(this);
		setTitle(texts.get("bankscreen_title"));

		int c = getColorScheme().getColor(2);
		messageFont = BitmapFont.getStandard(StandardFontSizes.BODY, c);
		c = getColorScheme().getBaseColor();
		balanceFont = BitmapFont.get(FontFace.fatPixel, 12, c);
		viewBox = new ViewBox();
		placeCentered(viewBox);
		updateNavigation();
	}

	/**
	 * Muestra el banco de puntos
	 */
	protected final void showNotify() {
		// Add messages
		viewBox.clearItems();
		ViewItem[] items = {
				new TextItem(texts.get("bankscreen_message"), messageFont),
				new ImageItem("/images/bank/line.png", 86, 1),
				new TextItem("$ " + walletStore.getBalance() + ".00", balanceFont),
				new ImageItem("/images/bank/line.png", 86, 1),
				new ImageItem("/images/bank/coins.png", 72, 46) };
		viewBox.addItems(items);
		super.showNotify();
	}

	/**
	 * Vacia el contenido de la pantalla al ocultarla
	 */
	protected final void hideNotify() {
		super.hideNotify();
		viewBox.clearItems();
	}

	/** Implements ActionListener */
	public final void onBack(UiCanvas sender) {
		// return to the previous scene
		app.setScreen(returnTo);
	}

	/** Implements ActionListener; (ignored) */
	public final void onConfirm(UiCanvas sender) {
	}
}
