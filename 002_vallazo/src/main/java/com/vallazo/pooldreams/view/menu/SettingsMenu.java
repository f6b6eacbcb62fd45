/*
 * Edits four user settings (opponent type, table color, sound and language) with labelled choice
 * fields in a two-column grid. At construction, the rows are laid out, the choices are filled and
 * the stored values are selected. Back copies the selections into the user preferences and saves
 * the store on a new thread. That thread may show an error or a language-update message with a
 * pause before it returns to the previous screen. Rows are drawn over black boxes that
 * paintBackground places using the same grid computation.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.pooldreams.view.game.TableColor;
import com.vallazo.ui.ActionListener;
import com.vallazo.ui.Color;
import com.vallazo.ui.MessageScreen;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.widgets.ChoiceField;
import com.vallazo.ui.widgets.Label;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class SettingsMenu extends MessageScreen implements ActionListener {

  private final String onText;

  private final String offText;

  private final String cpuText;

  private final String humanText;

  private final ChoiceField opponentPicker;

  private final ChoiceField tableColorPicker;

  private final ChoiceField soundPicker;

  private final ChoiceField languagePicker;

  private final Label opponentLabel;

  private final Label tableColorLabel;

  private final Label soundLabel;

  private final Label languageLabel;

  private final Displayable backScreen;

  private final PrefsStore settingsStore;

  private final Preferences systemPrefs;

  private final Preferences settings;

  private final PoolDreams game;

  private final Preferences strings;

  /**
   * Holds the result of putInt for the language key; when true, onBack shows the updating message
   * and then clears it.
   */
  private boolean languageChanged = false;

  public SettingsMenu(Preferences systemPrefs, PoolDreams game, Displayable source) throws IOException {
    if (game == null || source == null) {
      throw new NullPointerException();
    }
    this.game = game;
    this.backScreen = source;
    this.strings = Localization.getInstance().getStrings();
    onText = strings.get("settingsmenu_on");
    offText = strings.get("settingsmenu_off");
    cpuText = strings.get("settingsmenu_cpu");
    humanText = strings.get("settingsmenu_human");
    settingsStore = PrefsStore.getInstance();
    this.settings = settingsStore.getUserPrefs();
    this.systemPrefs = settingsStore.getSystemPrefs();
    setCommandLabels(strings.get("back"), null);
    setListener(this);
    setTitle(strings.get("settingsmenu_title"));
    opponentLabel = new Label();
    tableColorLabel = new Label();
    soundLabel = new Label();
    languageLabel = new Label();
    opponentPicker = new ChoiceField();
    tableColorPicker = new ChoiceField();
    soundPicker = new ChoiceField();
    languagePicker = new ChoiceField();
    layoutRows();
    updateNavigation();
  }

  private final void layoutRows() {
    layoutRow(opponentLabel, opponentPicker, 0);
    layoutRow(tableColorLabel, tableColorPicker, 1);
    layoutRow(soundLabel, soundPicker, 2);
    layoutRow(languageLabel, languagePicker, 3);
    setLabels();
    // Choices must be filled before loadChoices, which selects by item text and index.
    populateChoices();
    loadChoices();
  }

  private final void setLabels() {
    opponentLabel.setText(strings.get("settingsmenu_opponent"));
    tableColorLabel.setText(strings.get("settingsmenu_tablecolor"));
    soundLabel.setText(strings.get("settingsmenu_sound"));
    languageLabel.setText(strings.get("settingsmenu_language"));
    addWidget(opponentLabel);
    addWidget(tableColorLabel);
    addWidget(soundLabel);
    addWidget(languageLabel);
  }

  private final void populateChoices() {
    opponentPicker.addItem(cpuText);
    opponentPicker.addItem(humanText);
    // The table color index saved by saveChoices is this enumeration position, so the order of
    // TableColor.values() must stay stable.
    for (Enumeration enumeration = TableColor.values(); enumeration.hasMoreElements();) {
      TableColor color = (TableColor) enumeration.nextElement();
      tableColorPicker.addItem(color.toString());
    }
    soundPicker.addItem(onText);
    soundPicker.addItem(offText);
    final int languageCount = systemPrefs.getInt("languages_available");
    // Languages are numbered from 1 in system prefs, while picker indices start at 0. loadChoices
    // subtracts 1 and saveChoices adds 1, so stored language 2 selects index 1.
    for (int i = 1; i <= languageCount; i++) {
      languagePicker.addItem(systemPrefs.get("language_" + i));
    }
    addWidget(opponentPicker);
    addWidget(tableColorPicker);
    addWidget(soundPicker);
    addWidget(languagePicker);
  }

  private final void loadChoices() {
    // true maps to the CPU choice, the first opponent item.
    if (settings.getBoolean("opponent")) {
      opponentPicker.setSelectedItem(cpuText);
    } else {
      opponentPicker.setSelectedItem(humanText);
    }
    int tableColorIndex = settings.getInt("tablecolor");
    tableColorPicker.setSelectedIndex(tableColorIndex);
    if (settings.getBoolean("sound")) {
      soundPicker.setSelectedItem(onText);
    } else {
      soundPicker.setSelectedItem(offText);
    }
    int language = settings.getInt("language");
    languagePicker.setSelectedIndex(language - 1);
  }

  private final void layoutRow(Label label, ChoiceField picker, int index) {
    final int labelHeight = label.getPreferredHeight();
    final int fieldHeight = picker.getPreferredHeight();
    // Label on top, a 4 px gap, then the picker.
    final int filledHeight = labelHeight + fieldHeight + 4;
    int[] bounds = new int[3];
    computeCellBounds(bounds, index, filledHeight);
    int x = bounds[0];
    int y = bounds[1];
    int w = bounds[2];
    label.setBounds(x, y, w, labelHeight);
    picker.setBounds(x, y + labelHeight + 4, w, fieldHeight);
  }

  private final void computeCellBounds(int[] bounds, int index, int cellHeight) {
    final int screenWidth = getWidth();
    // Each column is half of 78% of the screen, with three equal gaps at the left, middle and
    // right. A 176 px screen gives halfWidth 68 and colGap 13, so the columns start at x 13 and x
    // 94.
    final int availableWidth = screenWidth * 78 / 100;
    final int halfWidth = availableWidth / 2;
    final int colGap = (getWidth() - 2 * halfWidth) / 3;
    final int row = (index / 2);
    int x = (index % 2 == 0) ? colGap : 2 * colGap + halfWidth;
    // Rows stack by index / 2, 15 px below the title, and reuse colGap as the vertical gap between
    // rows.
    int y = 15 + getTitleHeight() + row * (cellHeight + colGap);
    bounds[0] = x;
    bounds[1] = y;
    bounds[2] = halfWidth;
  }

  private final void saveChoices() {
    // The comparison uses the displayed text, matching how loadChoices selects the item.
    if (opponentPicker.getSelectedItem().equals(cpuText)) {
      settings.putBoolean("opponent", true);
    } else {
      settings.putBoolean("opponent", false);
    }
    int i = tableColorPicker.getSelectedIndex();
    settings.putInt("tablecolor", i);
    if (soundPicker.getSelectedItem().equals(onText)) {
      settings.putBoolean("sound", true);
    } else {
      settings.putBoolean("sound", false);
    }
    int selectedIndex = languagePicker.getSelectedIndex();
    languageChanged = settings.putInt("language", selectedIndex + 1);
  }

  public final void onConfirm(UiCanvas screen) {}

  public final void onBack(UiCanvas screen) {
    // Runs on a new thread so the 3-second sleeps do not block the calling thread.
    Thread trd = new Thread() {

      public final void run() {
        saveChoices();
        try {
          settingsStore.save();
        } catch (IOException e) {
          // If saving fails, the error is shown and, after the pause, the previous screen returns
          // anyway.
          showMessage(strings.get("settingsmenu_errors"), strings.get("settingsmenu_errors2"),
              3500L, true);
          try {
            Thread.sleep(3000L);
          } catch (InterruptedException e2) {}
          game.setScreen(backScreen);
          return;
        }
        if (languageChanged) {
          showMessage(strings.get("settingsmenu_updating"), strings.get("settingsmenu_updatingsv"),
              3500L, true);
          languageChanged = false;
          try {
            Thread.sleep(3000L);
          } catch (InterruptedException e2) {}
        }
        game.setScreen(backScreen);
      }

    };
    trd.start();
  }

  protected final void paintBackground(Graphics g) {
    super.paintBackground(g);
    g.setColor(Color.BLACK.getRgb());
    final int x = -4;
    final int y = -4;
    final int w = 2 * 4;
    final int h = 2 * 4;
    // The language row's heights are used for all four boxes.
    int filledHeight = languageLabel.getPreferredHeight() + languagePicker.getPreferredHeight()
        + 4;
    int[] bounds = new int[3];
    for (int i = 0; i < 4; i++) {
      computeCellBounds(bounds, i, filledHeight);
      // Each box extends 4 px beyond the cell on every side.
      g.fillRect(bounds[0] + x, bounds[1] + y, bounds[2] + w, filledHeight + h);
    }
  }

}
