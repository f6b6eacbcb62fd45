package com.vallazo.pooldreams;

import static com.vallazo.pooldreams.Emulator.*;
import static org.junit.Assert.*;

import com.vallazo.pooldreams.rms.BankStore;
import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.pooldreams.view.game.TableScreen;
import com.vallazo.pooldreams.view.menu.BetScreen;
import com.vallazo.pooldreams.view.menu.MainMenu;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.widgets.ChoiceField;
import com.vallazo.ui.widgets.ListWidget;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu's jobs, driven by keys in one running game. The tests share the game, so they run
 * in name order: the bank is seen before any stake, and the match against the computer comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	private static PoolDreams game;
	private static MainMenu menu;
	private static ListWidget mainList;
	private static Preferences strings;

	@BeforeClass
	public static void startGame() throws Exception {
		game = start();
		menu = (MainMenu) current();
		mainList = (ListWidget) field(menu, "mainList");
		strings = Localization.getInstance().getStrings();
	}

	/** Brings the menu back after a test that failed on the way, so the next one starts there. */
	@After
	public void backToMenu() throws Exception {
		if (!(current() instanceof MainMenu) && !(current() instanceof TableScreen)) {
			game.showMenu();
			waitFor(() -> current() == menu, 5000);
		}
	}

	/** Chooses a main menu entry with the keys and waits for the screen it opens. */
	private static UiCanvas open(int entry, String screenField) throws Exception {
		final Object screen = field(menu, screenField);
		select(mainList, entry);
		press(FIRE);
		waitFor(() -> current() == screen, 5000);
		return (UiCanvas) screen;
	}

	/** Goes back with the left soft key to the given screen. */
	private static void back(final Object to) throws Exception {
		press(SOFT_LEFT);
		waitFor(() -> current() == to, 10000);
	}

	private static Vector items(Object owner, String name) throws Exception {
		return (Vector) field(field(owner, name), "items");
	}

	@Test
	public void bankShowsTheBalance() throws Exception {
		UiCanvas bank = open(2, "bankScreen");
		final Object box = field(bank, "viewBox");
		waitFor(() -> ((Vector) field(box, "items")).size() == 5, 5000);
		assertEquals(5, BankStore.getInstance().getBalance());
		assertEquals("$ 5.00", field(items(bank, "viewBox").get(2), "text"));
		back(menu);
	}

	@Test
	public void creditsShowTheText() throws Exception {
		UiCanvas credits = open(4, "creditsScreen");
		assertEquals(strings.get("mainmenu_credits"), field(field(credits, "titleBar"), "text"));
		assertEquals(strings.get("mainmenu_credits_text"), field(items(credits, "viewBox").get(1), "text"));
		back(menu);
	}

	@Test
	public void instructionsOpenEachPageAndScroll() throws Exception {
		final UiCanvas instructions = open(3, "instructionsScreen");
		ListWidget sections = (ListWidget) field(instructions, "menu");
		final Object page = field(instructions, "pageScreen");
		String[] labels = { "ins_basics", "ins_rules", "ins_controls", "ins_effects" };
		int[] parts = { 2, 3, 5, 3 };
		for (int i = 0; i < labels.length; i++) {
			select(sections, i);
			press(FIRE);
			waitFor(() -> current() == page, 5000);
			assertEquals(strings.get(labels[i]), field(field(page, "titleBar"), "text"));
			assertEquals(parts[i], items(page, "viewBox").size());
			if (i == 2) {
				// the controls page is longer than the screen: down scrolls it, up brings it back
				final Object box = field(page, "viewBox");
				assertEquals(0, field(box, "scrollOffset"));
				press(DOWN);
				waitFor(() -> ((Integer) field(box, "scrollOffset")).intValue() > 0, 5000);
				press(UP);
				waitFor(() -> ((Integer) field(box, "scrollOffset")).intValue() == 0, 5000);
			}
			back(instructions);
		}
		back(menu);
	}

	@Test
	public void mainMenuListsSixEntries() throws Exception {
		String[] labels = { "mainmenu_newgame", "mainmenu_settings", "mainmenu_bank",
				"mainmenu_instructions", "mainmenu_credits", "mainmenu_exit" };
		Vector entries = (Vector) field(mainList, "items");
		assertEquals(labels.length, entries.size());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(strings.get(labels[i]), entries.get(i).toString());
		}
		// the selection stops at both ends: a key past an end is lost, so the next key moves by one
		select(mainList, 5);
		press(DOWN);
		press(UP);
		waitFor(() -> mainList.getSelectedIndex() != 5, 5000);
		assertEquals(4, mainList.getSelectedIndex());
		select(mainList, 0);
		press(UP);
		press(DOWN);
		waitFor(() -> mainList.getSelectedIndex() != 0, 5000);
		assertEquals(1, mainList.getSelectedIndex());
	}

	@Test
	public void settingsAreSavedOnLeaving() throws Exception {
		final UiCanvas settings = open(1, "settingsScreen");
		String[] pickers = { "opponentPicker", "tableColorPicker", "soundPicker", "languagePicker" };
		for (int i = 0; i < pickers.length; i++) {
			final ChoiceField picker = (ChoiceField) field(settings, pickers[i]);
			if (i > 0) {
				press(RIGHT);
			}
			waitFor(() -> picker.isActive(), 5000);
			// Computer, Green, On, English: the defaults, and English as no locale is set
			assertEquals(0, picker.getSelectedIndex());
			press(DOWN);
			waitFor(() -> settings.getOverlay() != null, 5000);
			assertEquals(1, picker.getSelectedIndex());
			press(FIRE);
			waitFor(() -> settings.getOverlay() == null, 5000);
		}
		// a new language shows a message for a few seconds before the menu comes back
		back(menu);

		PrefsStore store = PrefsStore.getInstance();
		store.load();
		Preferences saved = store.getUserPrefs();
		assertFalse(saved.getBoolean("opponent"));
		assertEquals(1, saved.getInt("tablecolor"));
		assertFalse(saved.getBoolean("sound"));
		assertEquals(2, saved.getInt("language"));
	}

	@Test
	public void wagerAgainstTheComputerTakesTheStakeOffTheBank() throws Exception {
		BankStore bank = BankStore.getInstance();
		bank.setBalance(40);
		PrefsStore.getInstance().getUserPrefs().putBoolean("opponent", true);
		final UiCanvas opponents = open(0, "opponentScreen");
		ListWidget list = (ListWidget) field(opponents, "opponentList");
		waitFor(() -> items(opponents, "opponentList").size() == 6, 5000);
		for (int i = 0; i < 6; i++) {
			boolean affordable = Opponent.byIndex(i).getMinBet() <= 40;
			assertSame(field(opponents, affordable ? "opponentImage" : "noBetImage"),
					field(items(opponents, "opponentList").get(i), "image"));
		}

		// Alessia asks for $100 at least: a message says so, and any key closes it
		select(list, 2);
		press(FIRE);
		waitFor(() -> opponents.getOverlay() != null, 5000);
		final Object message = opponents.getOverlay();
		assertEquals(strings.get("opponent_notenought"), field(message, "title"));
		assertEquals(strings.get("opponent_notenough") + " $100.00", field(message, "detail"));
		waitFor(() -> field(message, "keyListener") != null, 5000);
		press(FIRE);
		waitFor(() -> opponents.getOverlay() == null, 5000);
		assertSame(opponents, current());

		// Michael bets in $10 steps: only the stakes up to the balance are offered
		select(list, 1);
		press(FIRE);
		final BetScreen bet = (BetScreen) waitForScreen(BetScreen.class);
		ChoiceField stakes = (ChoiceField) field(bet, "betList");
		assertEquals(Arrays.asList("$ 10.00", "$ 20.00", "$ 30.00", "$ 40.00"), field(stakes, "items"));
		press(DOWN);
		waitFor(() -> bet.getOverlay() != null, 5000);
		press(FIRE);
		waitFor(() -> bet.getOverlay() == null, 5000);
		assertEquals("$ 20.00", stakes.getSelectedItem());
		press(SOFT_RIGHT);
		waitForScreen(TableScreen.class);
		assertEquals(20, bank.getBalance());
		assertTrue(game.getSession().isComputerMatchOn());
	}
}
