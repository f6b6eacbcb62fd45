/*
 * Builds the title screen: a list of six localized entries with icons, plus settings,
 * instructions, credits, bank and opponent screens. All of these are created up front and given
 * this menu as their return screen. A confirm command or a list selection dispatches on the
 * selected label's text. New game and exit first pass through confirmLeavingMatch. Once a match is
 * started from here, showTableMenu enables a back command that returns to the game view.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.MatchController;
import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.StandardFontSizes;
import com.vallazo.pooldreams.rms.PrefsStore;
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

import javax.microedition.lcdui.Image;

public final class MainMenu extends MessageScreen implements ActionListener, TextSink {

  /**
   * The labels are kept because onConfirm matches the selection by string equality. If two
   * localized labels were equal, the earlier branch would always win.
   */
  private final String newGameLabel;

  private final String settingsLabel;

  private final String bankLabel;

  private final String instructionsLabel;

  private final String creditsLabel;

  private final String exitLabel;

  private final SettingsMenu settingsScreen;

  private final BankScreen bankScreen;

  private final OpponentMenu opponentScreen;

  private final InstructionsScreen instructionsScreen;

  private CreditsMenu creditsScreen;

  private final PoolDreams game;

  private final Preferences strings;

  private final Preferences systemPrefs;

  private final Preferences userPrefs;

  private ListWidget mainList;

  /**
   * Set only by showTableMenu; nothing here clears it.
   */
  private boolean tableShown = false;

  public MainMenu(PoolDreams game) throws IOException {
    if (game == null) {
      throw new NullPointerException();
    }
    this.game = game;
    this.strings = Localization.getInstance().getStrings();
    newGameLabel = strings.get("mainmenu_newgame");
    settingsLabel = strings.get("mainmenu_settings");
    bankLabel = strings.get("mainmenu_bank");
    instructionsLabel = strings.get("mainmenu_instructions");
    creditsLabel = strings.get("mainmenu_credits");
    exitLabel = strings.get("mainmenu_exit");
    PrefsStore prefStore = PrefsStore.getInstance();
    systemPrefs = prefStore.getSystemPrefs();
    userPrefs = prefStore.getUserPrefs();
    buildMainList();
    settingsScreen = new SettingsMenu(systemPrefs, game, this);
    instructionsScreen = new InstructionsScreen(systemPrefs, game, this);
    buildCredits();
    bankScreen = new BankScreen(game, this);
    opponentScreen = new OpponentMenu(game, this);
    // No back label at first; showTableMenu adds one once a match is running.
    setCommandLabels(null, strings.get("select"));
    setListener(this);
    setTitle(strings.get("mainmenu_title"));
    updateNavigation();
  }

  private final void buildMainList() throws IOException {
    // All six icons load before the list exists, so a missing resource makes the constructor throw
    // IOException.
    Image newGameIcon = Image.createImage("/images/icons/newgame.png"), settIcon = Image
        .createImage("/images/icons/settings.png"), bankIcon = Image
        .createImage("/images/icons/bank.png"), instIcon = Image
        .createImage("/images/icons/instructions.png"), creditsIcon = Image
        .createImage("/images/icons/credits.png"), exitIcon = Image
        .createImage("/images/icons/exit.png");
    mainList = new ListWidget();
    mainList.setSelectionListener(this);
    placeCentered(mainList);
    mainList.addItem(newGameLabel, newGameIcon);
    mainList.addItem(settingsLabel, settIcon);
    mainList.addItem(bankLabel, bankIcon);
    mainList.addItem(instructionsLabel, instIcon);
    mainList.addItem(creditsLabel, creditsIcon);
    mainList.addItem(exitLabel, exitIcon);
    mainList.reset();
  }

  /**
   * The selected string is ignored, so choosing from the list and pressing the confirm command
   * take the same path.
   */
  public final void accept(String selection) {
    onConfirm(this);
  }

  public final void onConfirm(UiCanvas screen) {
    String sel = mainList.getSelectedLabel();
    if (sel.equals(newGameLabel)) {
      // Read before the dialog may appear, so the task uses this session object even when it runs
      // later.
      final MatchController session = game.getSession();
      confirmLeavingMatch(new Runnable() {
        public final void run() {
          // SettingsMenu stores true for the CPU choice. In that case the player picks an opponent
          // and wager first; otherwise a match starts at once with 0 and null, and this menu gains
          // its table command.
          if (userPrefs.getBoolean("opponent")) {
            game.setScreen(opponentScreen);
          } else {
            session.startMatch(0, null);
            session.showGameView();
            showTableMenu();
          }
        }
      });
    } else if (sel.equals(settingsLabel)) {
      game.setScreen(settingsScreen);
    } else if (sel.equals(bankLabel)) {
      game.setScreen(bankScreen);
    } else if (sel.equals(instructionsLabel)) {
      game.setScreen(instructionsScreen);
    } else if (sel.equals(creditsLabel)) {
      game.setScreen(creditsScreen);
    } else if (sel.equals(exitLabel)) {
      confirmLeavingMatch(new Runnable() {
        public final void run() {
          game.shutdown();
        }
      });
    }
  }

  /**
   * Runs the task at once, unless a match against the computer is on: then a
   * dialog asks first, and the task runs on its confirmation.
   */
  private final void confirmLeavingMatch(Runnable task) {
    if (game.getSession().isComputerMatchOn()) {
      try {
        game.setScreen(createConfirmDialog(task));
      } catch (IOException e) {
        // No dialog. Just run the action.
        task.run();
      }
    } else {
      task.run();
    }
  }

  /**
   * Creates the dialog that asks before leaving a match; Yes runs the task,
   * No goes back to the menu.
   */
  private final CreditsMenu createConfirmDialog(final Runnable task) throws IOException {
    int bodyFontColor = getColorScheme().getColor(2);
    BitmapFont bodyFont = BitmapFont.getStandard(StandardFontSizes.BODY, bodyFontColor);
    ViewItem[] items = new ViewItem[2];
    items[0] = new TextItem(strings.get("confirm_text"), bodyFont);
    items[1] = new ImageItem("/images/confirmation/qmark.png", 30, 57);
    // A CreditsMenu serves as the dialog; after No, game.showMenu decides the next screen.
    CreditsMenu confirm = new CreditsMenu(game, this);
    confirm.setItems(items);
    confirm.setTitle(strings.get("confirm_title"));
    confirm.setCommandLabels(strings.get("confirm_no"), strings.get("confirm_yes"));
    // Replaces the listener the CreditsMenu constructor set, so Back calls game.showMenu instead
    // of showing this menu directly.
    confirm.setListener(new ActionListener() {
      public final void onBack(UiCanvas screen) {
        game.showMenu();
      }

      public final void onConfirm(UiCanvas screen) {
        task.run();
      }
    });
    return confirm;
  }

  /**
   * Turns on the table back command that onBack honors from now on.
   */
  public final void showTableMenu() {
    tableShown = true;
    setCommandLabels(strings.get("table"), strings.get("select"));
  }

  /**
   * Before showTableMenu has run, Back does nothing.
   */
  public final void onBack(UiCanvas screen) {
    if (tableShown) {
      game.getSession().showGameView();
    }
  }

  /**
   * The credits screen is built once, at construction, and reused on every visit.
   */
  private final void buildCredits() throws IOException {
    int bodyFontColor = getColorScheme().getColor(2);
    BitmapFont bodyFont = BitmapFont.getStandard(StandardFontSizes.BODY, bodyFontColor);
    ViewItem[] creditsItems = new ViewItem[2];
    creditsItems[0] = new ImageItem("/images/credits/logo.png", 48, 81);
    creditsItems[1] = new TextItem(strings.get("mainmenu_credits_text"), bodyFont);
    creditsScreen = new CreditsMenu(game, this);
    creditsScreen.setItems(creditsItems);
    creditsScreen.setTitle(strings.get("mainmenu_credits"));
  }

}
