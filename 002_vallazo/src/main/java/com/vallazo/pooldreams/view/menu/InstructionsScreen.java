/*
 * Shows a list of four instruction topics. When one is confirmed, a shared CreditsMenu page is
 * filled with that topic's images and localized text, and the screen switches to it. The labels
 * are read from localization once in the constructor and kept in fields, and onConfirm picks the
 * topic by comparing the list's selected label with them. The single page screen is created up
 * front and reused for every topic; only its title and items are replaced. Back returns to the
 * displayable given at construction.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.StandardFontSizes;
import com.vallazo.ui.ActionListener;
import com.vallazo.ui.BitmapFont;
import com.vallazo.ui.MessageScreen;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.widgets.ListWidget;
import com.vallazo.ui.widgets.TextSink;
import com.vallazo.ui.widgets.viewbox.ImageItem;
import com.vallazo.ui.widgets.viewbox.TextItem;
import com.vallazo.ui.widgets.viewbox.ViewItem;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Panel principal de instrucciones/ ayuda
 */
public final class InstructionsScreen extends MessageScreen
		implements ActionListener, TextSink {

	/**
	 * Kept so that onConfirm can match the selected entry by its text; if two of these strings
	 * were equal, the earlier branch in onConfirm would always win.
	 */
	private final String basicsLabel, rulesLabel, controlsLabel, effectsLabel;
	private final PoolDreams game;
	private final Preferences texts;
	private final Displayable returnTo;
	private final ListWidget menu;
	private final BitmapFont font;
	/**
	 * One page screen reused for every topic; it is built with this screen as its second argument.
	 */
	private final CreditsMenu pageScreen;

	/**
	 * Construye la pantalla para ver las instrucciones.
	 * 
	 * @param props
	 *            Coleccion de propiedades del juego.
	 * @param game
	 *            Controlador principal de eventos
	 * @param returnTo
	 *            Displayable por omision cuando ya no se usa la pantalla
	 * @throws NullPointerException
	 *             si alguno de los parametros es null.
	 * @throws IOException
	 *             si no se carga alguno de los recursos solicitados
	 */
	public InstructionsScreen(Preferences props, PoolDreams game,
			Displayable returnTo) throws IOException {
		// Verifica los parametros:
		if (props == null || game == null || returnTo == null) {
			// props is only checked here and is never stored.
			throw new NullPointerException();
		}
		this.game = game;
		this.returnTo = returnTo;
		font = BitmapFont.getStandard(StandardFontSizes.BODY, getColorScheme()
				.getColor(2));
		texts = Localization.getInstance().getStrings();
		basicsLabel = texts.get("ins_basics");
		rulesLabel = texts.get("ins_rules");
		controlsLabel = texts.get("ins_controls");
		effectsLabel = texts.get("ins_effects");
		// Construye la pantalla:
		pageScreen = new CreditsMenu(game, this);
		menu = new ListWidget();
		// List selection events reach this screen through accept.
		menu.setSelectionListener(this);
		placeCentered(menu);
		buildMenu();
		setCommandLabels(texts.get("back"), texts.get("select"));
		setListener(this);
		setTitle(texts.get("mainmenu_instructions"));
		updateNavigation();
	}

	/** Llena la lista con las secciones de instrucciones. */
	private final void buildMenu() throws IOException {

		// All four entries share the one icon loaded here; a missing resource throws IOException
		// out of the constructor.
		Image ico = Image.createImage("/images/icons/instructions.png");
		menu.addItem(basicsLabel, ico);
		menu.addItem(rulesLabel, ico);
		menu.addItem(controlsLabel, ico);
		menu.addItem(effectsLabel, ico);
		menu.reset();
	}

	public final void onConfirm(UiCanvas sender) {
		// Topics are matched by label text, so a label that matches no branch leaves the current
		// screen unchanged.
		String selectedLabel = menu.getSelectedLabel();
		ViewItem[] details;
		if (selectedLabel.equals(basicsLabel)) {
			// Each branch sizes its array to exactly the items it shows; image items take a
			// resource path with its width and height.
			details = new ViewItem[2];
			details[0] = new ImageItem("/images/instructions/table.png", 77, 65);
			details[1] = new TextItem(texts.get("ins_basics_txt"), font);
			// Title and items are set before switching screens, so the page gets this topic's
			// content before it becomes current.
			pageScreen.setTitle(basicsLabel);
			pageScreen.setItems(details);
			game.setScreen(pageScreen);
		} else if (selectedLabel.equals(rulesLabel)) {
			details = new ViewItem[3];
			details[0] = new TextItem(texts.get("ins_rules_txt1"), font);
			details[1] = new ImageItem("/images/instructions/foul.png", 36, 32);
			details[2] = new TextItem(texts.get("ins_rules_txt2"), font);
			pageScreen.setTitle(rulesLabel);
			pageScreen.setItems(details);
			game.setScreen(pageScreen);
		} else if (selectedLabel.equals(controlsLabel)) {
			details = new ViewItem[5];
			details[0] = new TextItem(texts.get("ins_controls_txt1"), font);
			details[1] = new ImageItem("/images/instructions/keypad.png", 79, 62);
			details[2] = new TextItem(texts.get("ins_controls_txt2"), font);
			details[3] = new ImageItem("/images/instructions/ghost.png", 45, 62);
			details[4] = new TextItem(texts.get("ins_controls_txt3"), font);
			pageScreen.setTitle(controlsLabel);
			pageScreen.setItems(details);
			game.setScreen(pageScreen);
		} else if (selectedLabel.equals(effectsLabel)) {
			details = new ViewItem[3];
			details[0] = new TextItem(texts.get("ins_effects_txt1"), font);
			details[1] = new ImageItem("/images/instructions/spin.png", 32, 42);
			details[2] = new TextItem(texts.get("ins_effects_txt2"), font);
			pageScreen.setTitle(effectsLabel);
			pageScreen.setItems(details);
			game.setScreen(pageScreen);
		}
	}

	public final void onBack(UiCanvas sender) {
		// Back always goes to the displayable passed to the constructor.
		game.setScreen(returnTo);
	}

	/**
	 * The text argument is ignored; a list selection acts exactly like the confirm command.
	 */
	public final void accept(String text) {
		onConfirm(this);
	}
}
