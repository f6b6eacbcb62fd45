package com.vallazo.pooldreams;

import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.pooldreams.view.game.CameraView;
import com.vallazo.pooldreams.view.game.TableColor;
import com.vallazo.pooldreams.view.menu.MainMenu;
import com.vallazo.ui.Command;
import com.vallazo.ui.ScreenCanvas;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.MidiPlayer;
import com.vallazo.util.ResourceLocator;
import com.hellomoto.fullscreen.FullCn;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * <p>
 * This class is the main entry point of the 3D Pool Dreams game. The MIDP
 * lifecycle is applied through this class and cycles are delegated to instances
 * of the most important classes for the game: {@link MainMenu},
 * {@link GameController} and the {@link ScreenCanvas} instance.
 * </p>
 * 
 * @see MainMenu
 * @see GameController
 * @see ScreenCanvas
 */
public class PoolDreams extends MIDlet {

	/** The MIDlet's display */
	private Display display;

	/** The game's main canvas, showing the splash screens while loading */
	private ScreenCanvas canvas;

	/** The game's main menu, as a Displayable */
	private MainMenu mainMenu;

	/** The game's controller, for communications between the view and the model */
	private GameController gameController;

	/** Flag to control if the MIDlet has been launched before */
	private volatile boolean firstLaunch = true;

	private final void loadGame() throws IOException {

		PrefsStore store = PrefsStore.getInstance();
		store.load();

		/*
		 * Phone pad settings...
		 */
		applyKeyCodes(store);

		/* language processing */
		String language = selectLanguage(store);

		/*
		 * Set up the locale now - other components will need it subsequently.
		 */
		ResourceLocator.getInstance().setLanguage(language);

		MidiPlayer midi = MidiPlayer.getInstance();

		KeyValueStore prefs = store.getUserPrefs();
		prefs.addListener(midi);

		midi.setSettingKey("sound");
		midi.setEnabled(prefs.getBoolean("sound"));

		GameStage.loadTexts(ResourceLocator.getInstance().getStrings());
		CameraView.loadLabels(ResourceLocator.getInstance().getStrings());
		TableColor.loadLabels(ResourceLocator.getInstance().getStrings());

		this.canvas = new ScreenCanvas(this.display);
		TextProperty.configure(this.canvas.getWidth(), this.canvas.getHeight());
		this.gameController = new GameController(this);

		this.mainMenu = new MainMenu(this);

		// select logo
		String middleLogo = null;
		if (this.canvas.getWidth() >= 174 && this.canvas.getHeight() >= 202) {
			middleLogo = "/images/splash/splash_medium.png";
		} else {
			middleLogo = "/images/splash/splash_small.png";
		}

		this.canvas.setSplashImages(new String[] { "/images/splash/coffeelogo.png", middleLogo });

		this.canvas.setNextScreen(mainMenu);
	}

	private final void applyKeyCodes(PrefsStore store) {
		// phone key code settings
		KeyValueStore keyPrefs = store.getSystemPrefs();
		Command.leftSoftKey = keyPrefs.getInt("keycode_sb_left");
		Command.rightSoftKey = keyPrefs.getInt("keycode_sb_right");
	}

	private final String selectLanguage(final PrefsStore store) {
		KeyValueStore sysConfig = store.getSystemPrefs();
		KeyValueStore userPrefs = store.getUserPrefs();
		String LANGUAGE = "language";

		/*
		 * If there are no user preferences saved, we should try to interpret
		 * the phone's settings to see what the most appropriate language is.
		 */
		String language = "en"; // english by default
		int setting = userPrefs.getInt(LANGUAGE);
		if (setting == 0) {
			String locale = System.getProperty("microedition.locale");
			if (locale == null) {
				language = "en"; // english by default
			} else {
				try {
					language = locale.substring(0, 2);
				} catch (IndexOutOfBoundsException ex) {
					language = "en"; // default
				}
			}

			/*
			 * Get the number of available languages. Check if the retrieved one
			 * is among those. If not return the default, i.e. english "en".
			 */
			String code;
			int count = sysConfig.getInt("languages_available");
			int index = -1;
			for (int i = 1; i <= count; i++) {
				code = sysConfig.getString("lan_code_" + i);
				if (code.equals(language)) {
					index = i;
					break;
				}
			}

			if (index == -1) {
				index = 1;
				language = "en";
			}

			setting = index;
			userPrefs.setInt(LANGUAGE, setting);
		} else {
			language = sysConfig.getString("lan_code_" + setting);
		}

		return language;
	}

	/**
	 * Shows an error message.
	 * 
	 * @param message
	 *            The message to display to the user.
	 */
	public final void showError(String message) {
		String messg = "3D PoolDreams unfortunately couldn't be started: " + message
				+ ". Go to games.example for more information.";
		Form form = new Form(message);
		form.append(new StringItem(null, messg));
		this.display.setCurrent(form);
	}

	/**
	 * Shortcut to enter the table.
	 */
	public final void showMainMenuItem() {
		this.mainMenu.enterTable();
	}

	/**
	 * Ensures the display shows the given Displayable object.
	 * 
	 * @param disp
	 *            The Displayable object that should be shown to the user.
	 */
	public final void show(Displayable disp) {
		this.display.setCurrent(disp);
	}

	/**
	 * Shows the main menu as the current Displayable object to the user.
	 */
	public final void showMenu() {
		this.display.setCurrent(mainMenu);
	}

	/**
	 * Obtains the existing game controller.
	 * 
	 * @return The existing game controller, handling communications between the
	 *         game's model and its view.
	 */
	public final GameController getGameController() {
		return this.gameController;
	}

	/**
	 * Make a civilized shutdown of the game.
	 */
	public final void exit() {
		if (gameController != null) {
			gameController.pauseGame();
			gameController.stopGame();
		}
		notifyDestroyed();
	}

	/**
	 * Please refer to javax.microedition.midlet.MIDlet.
	 */
	public final void startApp() {
		if (this.firstLaunch) {
			this.firstLaunch = false;

			this.display = Display.getDisplay(this);
			this.display.setCurrent(new FullCn() {
				private Image waitImage = null;
				private Image frameBack = null;
				{
					setFullScreenMode(true);
					try {
						waitImage = Image.createImage("/images/pleasewait.png");
						frameBack = Image.createImage("/images/gui/frameback.png");
					} catch (IOException e1) {
					}
				}

				public final void paint(Graphics g) {
					if (this.waitImage != null) {
						int frame_h = frameBack.getHeight();
						int frame_w = frameBack.getWidth();
						int outer_c = getWidth() / frame_w;
						int outer_r = getHeight() / frame_h;
						if ((getWidth() % frame_w) != 0) {
							outer_c += 1;
						}
						if ((getHeight() % frame_h) != 0) {
							outer_r += 1;
						}
						for (int r = 0; r < outer_r; r++) {
							for (int c = 0; c < outer_c; c++) {
								g.drawImage(frameBack, c * frame_w, r * frame_h, Graphics.LEFT | Graphics.TOP);
							}
						}
						int x = getWidth() / 2 - waitImage.getWidth() / 2;
						int y = getHeight() / 2 - waitImage.getHeight() / 2;
						g.drawImage(waitImage, x, y, Graphics.LEFT | Graphics.TOP);
					}
				}
			});

			/*
			 * Loading all resources takes a while, so this is done in a
			 * separate Thread and when it's finished, the menu can be displayed
			 * to the user.
			 */
			Thread thread = new Thread() {

				private final PoolDreams dreams = PoolDreams.this;

				public final void run() {
					String errorMessage = null;
					try {
						PoolDreams.loadGameFrom(this.dreams);
					} catch (OutOfMemoryError err) {
						PoolDreams.setMainMenu(this.dreams, null);
						PoolDreams.setGameController(this.dreams, null);
						PoolDreams.setCanvas(this.dreams, null);

						// see if we can inform the user (maybe something was
						// gc'ed above)
						errorMessage = "Not enough memory";
					} catch (IOException ioe) {
						errorMessage = "Image problem: <" + ioe.getMessage() + ">";
					} catch (Exception exc) {
						errorMessage = "Serious problem: <" + exc.getMessage() + ", " + exc.toString() + ">";
					}

					if (errorMessage != null) {
						showError(errorMessage);
					} else {
						MidiPlayer midi = MidiPlayer.getInstance();
						midi.play("/sounds/jazz.mid", "audio/midi");

						PoolDreams.getDisplay(this.dreams).setCurrent(PoolDreams.getCanvas(this.dreams));
						PoolDreams.getCanvas(this.dreams).start();
						PoolDreams.setCanvas(this.dreams, null);
					}
				}
			};
			thread.start();
		}
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		if (gameController != null) {
			gameController.pauseGame();
			gameController.stopGame();
		}
	}

	static final void loadGameFrom(PoolDreams dreams) throws IOException {
		dreams.loadGame();
	}

	static final MainMenu setMainMenu(PoolDreams dreams, MainMenu menu) {
		return (dreams.mainMenu = menu);
	}

	static final GameController setGameController(PoolDreams dreams, GameController controller) {
		return (dreams.gameController = controller);
	}

	static final ScreenCanvas setCanvas(PoolDreams dreams, ScreenCanvas canvas) {
		return (dreams.canvas = canvas);
	}

	static final ScreenCanvas getCanvas(PoolDreams dreams) {
		return dreams.canvas;
	}

	static final Display getDisplay(PoolDreams dreams) {
		return dreams.display;
	}
}
