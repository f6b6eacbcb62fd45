/*
 * Implements the main menu as a TabBar of six icon-and-label entries and routes each selection to
 * a screen. The settings, instructions, credits, bank and opponent screens are built once in the
 * constructor, with this menu as their parent, and then reused. onActivated picks the action by
 * comparing the selected entry's text with the localized labels. If a computer match is running,
 * new game and exit are wrapped in a Runnable and put behind a confirmation dialog; if the dialog
 * cannot be built, the action runs at once. Starting a match without the "opponent" unlock goes
 * straight to the table, and enterTable then makes the left soft key return to the game view.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.GameController;
import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.PoolDreamsFonts;
import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.ui.Command;
import com.vallazo.ui.MenuListener;
import com.vallazo.ui.Screen;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.widgets.TabBar;
import com.vallazo.ui.widgets.ValueListener;
import com.vallazo.ui.widgets.viewbox.ImageItem;
import com.vallazo.ui.widgets.viewbox.TextItem;
import com.vallazo.ui.widgets.viewbox.ViewBoxItem;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Implements the application's main menu.
 */
public final class MainMenu extends Screen
implements MenuListener, ValueListener {
    /** Labels for menu options. */
    private final String newGameLabel;
    private final String settingsLabel;
    private final String bankLabel;
    private final String instructionsLabel;
    private final String creditsLabel;
    private final String exitLabel;
    
    // We need to pass these when creating sub-screens.
    private final KeyValueStore systemPrefs;

    private final SettingsMenu settingsScreen;
    private final BankScreen bankScreen;
    private final OpponentScreen opponentScreen;
    private final InstructionsMenu instructionsScreen;
    /**
     * Not final because initCreditsScreen assigns it rather than the constructor body.
     */
    private ViewBoxMenu creditsScreen;
    
    private final PoolDreams game;
    private final KeyValueStore strings;
    /**
     * User preferences; only the "opponent" boolean is read, and it decides whether a new game
     * goes through the opponent list.
     */
    private final KeyValueStore unlocks;
    private TabBar mainMenuList;
    
    /** Determines if the table exists (has been shown). */
    private boolean tableShown = false;

    public MainMenu(final PoolDreams game)
    throws IOException {
        // Fails here on a null game instead of later, when the sub-screens or menu actions use it.
        if (game == null) {
            throw new NullPointerException();
        }

        this.game = game;

        this.strings = ResourceLocator.getInstance().getStrings();
        
        // These labels double as the selection keys in onActivated. If two of them were localized
        // to the same text, only the earlier branch there could ever be reached.
        newGameLabel = this.strings.get("mainmenu_newgame");
        settingsLabel = this.strings.get("mainmenu_settings");
        bankLabel = this.strings.get("mainmenu_bank");
        instructionsLabel = this.strings.get("mainmenu_instructions");
        creditsLabel = this.strings.get("mainmenu_credits");
        exitLabel = this.strings.get("mainmenu_exit");
        
        PrefsStore store = PrefsStore.getInstance();
        this.systemPrefs = store.getSystemPrefs();
        this.unlocks = store.getUserPrefs();
        
        // Build the menu controls.
        buildMenu();
        
        // Build the sub-screens.
        settingsScreen = new SettingsMenu(this.systemPrefs, game, this);
        
        instructionsScreen = new InstructionsMenu(this.systemPrefs, game, this);
        
        initCreditsScreen();
        
        bankScreen = new BankScreen(game, this);
        
        opponentScreen = new OpponentScreen(game, this);

        // No left label is set until enterTable, so back has no effect at first.
        setSoftKeys(null, this.strings.get("select"));
        setMenuListener((MenuListener)this);
        
        String aux = this.strings.get("mainmenu_title");
        setScreenTitle(aux);

        layoutScreen();
    }

    /**
     * All six icons load before the TabBar is created, so a missing icon fails the whole build.
     * The order of the addItem calls below is the order shown on screen.
     */
    private final void buildMenu()
    throws IOException {
        // Load the images for each of the icons.
        Image tmp;
        tmp = Image.createImage("/images/icons/newgame.png");
        Image newGameImg = tmp;
        
        tmp = Image.createImage("/images/icons/settings.png");
        Image settingsImg = tmp;
        
        tmp = Image.createImage("/images/icons/bank.png");
        Image bankImg = tmp;
        
        tmp = Image.createImage("/images/icons/instructions.png");
        Image instructionsImg = tmp;
        
        tmp = Image.createImage("/images/icons/credits.png");
        Image creditsImg = tmp;
        
        tmp = Image.createImage("/images/icons/exit.png");
        Image exitImg = tmp;
        
        mainMenuList = new TabBar();
        mainMenuList.setValueListener(this);
        
        setContent(mainMenuList);
        
        mainMenuList.addItem(newGameLabel, newGameImg); // Start.
        mainMenuList.addItem(settingsLabel, settingsImg); // Settings.
        mainMenuList.addItem(bankLabel, bankImg); // Bank.
        mainMenuList.addItem(instructionsLabel, instructionsImg); // Instructions.
        mainMenuList.addItem(creditsLabel, creditsImg); // Credits.
        mainMenuList.addItem(exitLabel, exitImg); // Exit.
        
        mainMenuList.refresh();
    }

    /**
     * Treats a value change on the TabBar as a selection; onActivated ignores its argument.
     */
    public final void onValueChanged(String id) {
        // A value change on the menu acts as a selection.
        onActivated(this);
    }
    
    public final void onActivated(Command cmd) {
        String id = mainMenuList.getSelectedText();
        
        if (id.equals(newGameLabel)) {
            // Captured as final so the anonymous Runnable can use it.
            final GameController controller = this.game.getGameController();
            Runnable r = new Runnable() {
                public final void run() {
                    // The unlock is read when the Runnable runs, which can be after the user
                    // confirms, not when the entry was selected.
                    boolean playForMoney = unlocks.getBoolean("opponent");
                    if (playForMoney) {
                        game.show(opponentScreen);
                    } else {
                        // Without the unlock, a match is started directly with arguments 0 and
                        // null. The table is then shown and the soft keys are switched.
                        controller.startGame(0, null);
                        controller.showGameView();
                        enterTable();
                    }
                }
            };

            // An active computer match causes a prompt first; otherwise the action runs
            // immediately.
            if (controller.isComputerMatchOn()) {
                try {
                    Screen confirm = createConfirmDialog(r);
                    this.game.show(confirm);
                } catch (IOException exc) {
                    // No dialog. Just run the action.
                    r.run();
                }
            } else {
                r.run();
            }
        } else if (id.equals(settingsLabel)) {
            this.game.show(this.settingsScreen);
        } else if (id.equals(bankLabel)) {
            this.game.show(this.bankScreen);
        } else if (id.equals(instructionsLabel)) {
            this.game.show(this.instructionsScreen);
        } else if (id.equals(creditsLabel)) {
            this.game.show(this.creditsScreen);
        } else if (id.equals(exitLabel)) {
            // Exit follows the same confirm-or-run pattern as new game.
            final GameController controller = this.game.getGameController();
            Runnable r = new Runnable() {
                public final void run() {
                    game.exit();
                }
            };
                
            if (controller.isComputerMatchOn()) {
                try {
                    Screen confirm = createConfirmDialog(r);
                    this.game.show(confirm);
                } catch (IOException exc) {
                    // No dialog. Just run the action.
                    r.run();
                }
            } else {
                r.run();
            }
        }
    }
    
    /**
     * Modifies the commands when the Table view is shown,
     * so the left soft key leads back to the table.
     */
    public final void enterTable() {
        this.tableShown = true;
        String table = this.strings.get("table");
        String format = this.strings.get("select");
        setSoftKeys(table, format);
    }
    
    public final void onBack(Command cmd) {
        if (this.tableShown) {
            this.game.getGameController().showGameView();
        }
    }
    
    /**
     * Construct the credits screen.
     */
    private final void initCreditsScreen()
    throws IOException {
        // Credits are a ViewBoxMenu with this menu as its parent, holding a logo image and the
        // credits text in the body font size.
        int fontSize = getFontSizes().getSize(2);
        TextFont bodyFont = TextFont.create(PoolDreamsFonts.BODY, fontSize);
        
        ViewBoxItem creditsItems[] = new ViewBoxItem[] {
            new ImageItem("/images/credits/logo.png", 48, 81),
            new TextItem(strings.get("mainmenu_credits_text"), bodyFont)
        };
        
        this.creditsScreen = new ViewBoxMenu(this.game, this);
        this.creditsScreen.setItems(creditsItems);
        this.creditsScreen.setScreenTitle(this.strings.get("mainmenu_credits"));
    }
    
    /**
     * Creates a confirmation screen which can be used to
     * show confirmation dialogs.
     * <p>
     * If the action is confirmed, the specified task is executed.
     * @param task The task to execute on dialog confirmation.
     */
    private final Screen createConfirmDialog(final Runnable task)
    throws IOException {
        // A new dialog is built on every call, so each prompt has its own listener bound to one
        // task.
        int fontSize = getFontSizes().getSize(2);
        TextFont bodyFont = TextFont.create(PoolDreamsFonts.BODY, fontSize);
        ViewBoxItem items[] = null;
        String aux = this.strings.get("confirm_text");
        
        items = new ViewBoxItem[] {new TextItem(aux, bodyFont),
            new ImageItem("/images/confirmation/qmark.png", 30, 57) };
        
        ViewBoxMenu confirm = new ViewBoxMenu(this.game, this);
        confirm.setItems(items);
        
        aux = strings.get("confirm_title");
        confirm.setScreenTitle(aux);
        
        String no = strings.get("confirm_no");
        String yes = strings.get("confirm_yes");
        confirm.setSoftKeys(no, yes);
        
        // "No" (back) reshows this menu. "Yes" only runs the task, and the task decides the next
        // screen: the opponent list, the game view, or exit.
        confirm.setMenuListener(new MenuListener() {
            private final Runnable action;
            private final MainMenu menu;

            {
                // The instance initializer captures the enclosing menu and the task into fields of
                // the listener.
                this.menu = MainMenu.this;
                this.action = task;
            }

            public final void onBack(Command cmd) {
                this.menu.game.show(menu);
            }

            public final void onActivated(Command cmd) {
                this.action.run();
            }
        });
        
        return confirm;
    }
}
