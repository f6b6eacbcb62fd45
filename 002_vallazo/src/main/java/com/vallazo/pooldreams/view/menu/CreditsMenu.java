/*
 * Shows a box of view items centered on a message screen, with one Back command that returns to a
 * given screen. MainMenu uses it both for the credits page and, with its listener replaced, as the
 * leave-match confirmation dialog.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.ui.ActionListener;
import com.vallazo.ui.MessageScreen;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.widgets.viewbox.ViewBox;
import com.vallazo.ui.widgets.viewbox.ViewItem;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;

public final class CreditsMenu extends MessageScreen implements ActionListener {

  private final PoolDreams game;

  private final Displayable returnScreen;

  private final ViewBox viewBox;

  public CreditsMenu(PoolDreams game, Displayable returnScreen) throws IOException {
    // Nulls are rejected here, so onBack never passes a null screen to setScreen.
    if (returnScreen == null || game == null) {
      throw new NullPointerException();
    }
    this.returnScreen = returnScreen;
    this.game = game;
    Preferences strings = Localization.getInstance().getStrings();
    viewBox = new ViewBox();
    placeCentered(viewBox);
    // Only a back label is set, which is why onConfirm has nothing to do.
    setCommandLabels(strings.get("back"), null);
    setListener(this);
    updateNavigation();
  }

  public final void setItems(ViewItem[] items) {
    if (items == null) {
      throw new NullPointerException();
    }
    // Clearing first makes each call replace the items rather than add to them. Scroll controls
    // are updated after refresh so they match the new content.
    viewBox.clearItems();
    viewBox.addItems(items);
    viewBox.refresh();
    viewBox.updateScrollControls();
  }

  public final void onBack(UiCanvas screen) {
    game.setScreen(returnScreen);
  }

  public final void onConfirm(UiCanvas screen) {
  }

}
