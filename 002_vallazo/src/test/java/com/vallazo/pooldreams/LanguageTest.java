package com.vallazo.pooldreams;

import static com.vallazo.pooldreams.Emulator.*;
import static org.junit.Assert.*;

import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.ui.widgets.ListWidget;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With user pref language=0 (the default) the game takes its language from microedition.locale. The
 * harness loads the MIDlet with the system class loader, so MicroEmulator leaves its calls to
 * System.getProperty as they are and the MIDlet reads the JVM's property.
 */
public class LanguageTest {

	@BeforeClass
	public static void startInSpanish() throws Exception {
		System.setProperty("microedition.locale", "es-ES");
		start();
	}

	@Test
	public void spanishLocaleLoadsTheSpanishStrings() throws Exception {
		assertEquals("the MIDlet's locale", "es-ES", System.getProperty("microedition.locale"));
		Preferences spanish = new Preferences();
		spanish.load(getClass().getResourceAsStream("/prefs/localization_es.txt"));
		Preferences strings = Localization.getInstance().getStrings();
		assertEquals(field(spanish, "values"), field(strings, "values"));
		ListWidget entries = (ListWidget) field(current(), "mainList");
		assertEquals(spanish.get("mainmenu_newgame"), entries.getSelectedLabel());
		assertEquals(2, PrefsStore.getInstance().getUserPrefs().getInt("language"));
	}
}
