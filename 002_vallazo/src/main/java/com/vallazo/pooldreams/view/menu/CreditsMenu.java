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

  private final ViewBox creditsList;

  public CreditsMenu(PoolDreams game, Displayable returnScreen) throws IOException {
    if (returnScreen == null || game == null) {
      throw new NullPointerException();
    }
    this.returnScreen = returnScreen;
    this.game = game;
    Preferences strings = Localization.getInstance().getStrings();
    creditsList = new ViewBox();
    placeCentered(creditsList);
    setCommandLabels(strings.get("back"), null);
    setListener(this);
    updateNavigation();
  }

  public final void setCredits(ViewItem[] credits) {
    if (credits == null) {
      throw new NullPointerException();
    }
    creditsList.clearItems();
    creditsList.addItems(credits);
    creditsList.refresh();
    creditsList.updateScrollControls();
  }

  public final void onBack(UiCanvas screen) {
    game.setScreen(returnScreen);
  }

  public final void onConfirm(UiCanvas screen) {
  }

}
