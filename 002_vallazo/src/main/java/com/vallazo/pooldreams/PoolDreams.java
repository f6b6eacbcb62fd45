package com.vallazo.pooldreams;

import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.pooldreams.view.game.CameraPreset;
import com.vallazo.pooldreams.view.game.TableColor;
import com.vallazo.pooldreams.view.menu.MainMenu;
import com.vallazo.ui.TransitionCanvas;
import com.vallazo.ui.UiCanvas;
import com.vallazo.util.Localization;
import com.vallazo.util.MusicPlayer;
import com.vallazo.util.Preferences;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Main game class
 */
public class PoolDreams extends MIDlet {
	private Display display;
	
	/**
	 * Main menu
	 */
	private MainMenu menu;
	
	
	/**
	 * Matches and their states
	 */
	private MatchController session;
	
	/**
	 * Shows that the application has not been started yet
	 */
	private volatile boolean firstLaunch = true;
	
	/**
	 * Initializes game data
	 * @throws IOException 
	 */
	private final void init() throws IOException {
		// Acquires persistant stored data
		final PrefsStore prefs = PrefsStore.getInstance();
		prefs.load();
		
		/* Applies key codes */
		applyKeyCodes(prefs);
			
		// Determines current language
		final String lanCode = selectLanguage(prefs);			
			
		/*
		 * Loads text strings into memory for the language
		 * identified by preferences
		 */
		Localization.getInstance().loadLocale(lanCode);
	
		// MUSIC
		
		// Acquires access to the music player
		MusicPlayer musicPlayer = MusicPlayer.getInstance();
		
		// Listens to user preferences changes
		Preferences userPrefs = prefs.getUserPrefs();
		userPrefs.addListener(musicPlayer);
		
		// Sets permission to enable music player according to 'sound' preference
		musicPlayer.setSoundPrefKey("sound");
		musicPlayer.setEnabled(userPrefs.getBoolean("sound"));	
		
		// Loads text of different stages of the game
		Stage.loadTexts(Localization.getInstance().getStrings());
		
		// Loads text of different cameras
		CameraPreset.loadLabels(Localization.getInstance().getStrings());
		
		// Loads color names from current language
		TableColor.loadLabels(Localization.getInstance().getStrings());		
			
		splash = new TransitionCanvas(display);
		
		// Creates global sizes of standard fonts related to this screen
		StandardFontSizes.applyForScreen(splash.getWidth(), splash.getHeight());
		
		session = new MatchController(this);
		menu = new MainMenu(this);
		
		// Determines what splash screen to show based on the current screen size
		String splashTwoImage;
		if (splash.getWidth() >= 174 && splash.getHeight() >= 202) {
			splashTwoImage = "/images/splash/splash_medium.png";
		} else {
			splashTwoImage = "/images/splash/splash_small.png";
		}
		
		// Sets splash images
		splash.setFrames(new String [] {"/images/splash/coffeelogo.png", splashTwoImage});
		
		// Shows the menu when the splash screen finishes
		splash.setNextDisplayable(menu);
	}
	
	/**
	 * Selects current language and initializes the user language preferences if these have not been set before
	 * @param prefs
	 * @return current language code (2 characters)
	 */
	private final String selectLanguage(final PrefsStore prefs) {
		final Preferences sysPrefs = prefs.getSystemPrefs();
		final Preferences userPrefs = prefs.getUserPrefs();
		int lan = userPrefs.getInt("language");
		if (lan == 0) {
			final String deviceLocale = System.getProperty("microedition.locale");
			String lanCode;
			if (deviceLocale != null) {
				try {
					lanCode = deviceLocale.substring(0, 2);	
				} catch (IndexOutOfBoundsException e) {
					lanCode = "en";
				}
			} else {
				lanCode = "en";
			}
			final int availableLanguages = sysPrefs.getInt("languages_available");
			lan = -1;
			
			// Lookups for current language code with preference language codes
			for (int i = 1; i <= availableLanguages; i++) {
				if (sysPrefs.get("lan_code_" + i).equals(lanCode)) {
					lan = i;
					break;
				}
			}
			
			// Unsupported language is changed to English
			if (lan == -1) {
				lanCode = "en";
				lan = 1;
			}
			
			// Saves language
			userPrefs.putInt("language", lan);
			
			return lanCode;
		} 
			
		return sysPrefs.get("lan_code_" + lan);                      
	}
	
	/**
	 * Changes input devices key codes according to preferences data
	 * 
	 * @param prefs
	 */
	private final void applyKeyCodes(final PrefsStore prefs) {
		final Preferences sysPrefs = prefs.getSystemPrefs();
		
		UiCanvas.leftKeyCode = sysPrefs.getInt("keycode_sb_left");
		UiCanvas.rightKeyCode = sysPrefs.getInt("keycode_sb_right");		
	}
	
	/**
	 * Shows error form
	 * @param errorMessage
	 */
	public final void showError(final String errorMessage) {
		final String errorReport = "3D PoolDreams " + "unfortunately couldn't be started: " + errorMessage + ". Go to gamestudio.example for more information.";
		final Form errorForm = new Form(errorMessage);		
		errorForm.append(new StringItem(null, errorReport));
		display.setCurrent(errorForm);
	}
		
	/**
	 * Called by the menu to notify the entity to show up its 'table menu'
	 */
	public final void showTableMenu() {
		menu.showTableMenu();
	}
	
	/**
	 * Called to show a screen different to the menu
	 * 
	 * @param screen
	 */
	public final void setScreen(final Displayable screen) {
		display.setCurrent(screen);
	}
	
	/**
	 * Called to show menu as current display
	 */
	public final void showMenu() {
		display.setCurrent(menu);
	}
	
	
	/**
	 * Gets the match controller's manager
	 * @return
	 */
	public final MatchController getSession() {
		return session;
	}
	

	
	/**
	 * Performs some clean before exiting the application
	 */
	public final void shutdown() {
		if (session != null) {
			session.pauseGame();
			session.cancelMatch();
		}

		notifyDestroyed();
	}
	
	// -- MIDLET OVERRIDE
	
	public final void startApp() {
		if (firstLaunch) {
			display = Display.getDisplay(this);
			firstLaunch = false;
			
			// Shows a screen saying 'Please wait'
			display.setCurrent(new Canvas() {
				{
					setFullScreenMode(true);	
					
					try {
						pleaseWaitImage = Image.createImage("/images/pleasewait.png");
						frameBackImage = Image.createImage("/images/gui/frameback.png");
					} catch (IOException e) {
						// Images that failed to load stay null
					}					
				}
				
				private Image pleaseWaitImage;
				private Image frameBackImage;
				
				public final void paint(Graphics g) {
					if (pleaseWaitImage != null) {
						int frameHeight = frameBackImage.getHeight();
						int frameWidth = frameBackImage.getWidth();
						int frameColumnsNum = getWidth() / frameWidth;
						int frameRowsNum = getHeight() / frameHeight;
						
						if (getWidth() % frameWidth != 0) {
							frameColumnsNum++;
						}
						if (getHeight() % frameHeight != 0) {
							frameRowsNum++;
						}
						
						for (int frameRow = 0; frameRow < frameRowsNum; frameRow++) {
							for (int frameColumn = 0; frameColumn < frameColumnsNum; frameColumn++) {
								g.drawImage(frameBackImage, frameColumn * frameWidth, frameRow * frameHeight, Graphics.TOP | Graphics.LEFT);
							}	
						}

						g.drawImage(pleaseWaitImage, getWidth() / 2 - pleaseWaitImage.getWidth() / 2, getHeight() / 2 - pleaseWaitImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
					}
				}	
			});	
			
			(new Thread() {
				private final PoolDreams dreams;
				
				{
					dreams = PoolDreams.this;
				}
				
				public final void run() {
					String errorMessage = null;	
					
					try {
						init();	
					} catch (OutOfMemoryError e) {
						menu = null;
						session = null;
						splash = null;
						
						errorMessage = "Not enough memory";
					
					} catch (IOException e) {
						errorMessage = "Image problem: <" + e.getMessage() + ">";
						
					} catch (Exception e) {
						errorMessage = "Serious problem: <" + e.getMessage() + ", " + e.toString() + ">";
					}
					
					if (errorMessage != null) {
						// Reports error
						dreams.showError(errorMessage);
							
					} else {
						// Loads and plays main music
						MusicPlayer musicPlayer = MusicPlayer.getInstance();
						musicPlayer.play("/sounds/jazz.mid", "audio/midi");
					
						// Chooses splash screen as the next Displayable
						display.setCurrent(splash);
							
						// Starts transitions
						splash.startTransition();
						
						// Because there is no further use for splash screen, it can be removed to free memory
						splash = null;
					}

				}
			}).start();
		}
	}


	public final void pauseApp() {}

	public final void destroyApp(boolean unconditional) {
		if (session != null) {
			session.pauseGame();
			session.cancelMatch();
		} 
	}

	
	/*------ SPLASH SCREEN --------------*/
	
	private TransitionCanvas splash;
}
