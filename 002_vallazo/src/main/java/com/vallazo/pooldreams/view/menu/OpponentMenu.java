/*
 * Lets the player choose an opponent. A black panel below the list shows the highlighted
 * opponent's minimum and maximum bets. The constructor lays out the panel first because the list's
 * height and position are derived from it. Each showNotify rebuilds the entries from the current
 * bank balance: an affordable opponent gets the normal icon and the others get the no-bet icon.
 * Confirm opens a BetScreen only when the balance covers the minimum bet; otherwise it shows a
 * message.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.Opponent;
import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.rms.BankStore;
import com.vallazo.ui.ActionListener;
import com.vallazo.ui.Color;
import com.vallazo.ui.IntListener;
import com.vallazo.ui.MessageScreen;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.widgets.Label;
import com.vallazo.ui.widgets.ListWidget;
import com.vallazo.ui.widgets.TextSink;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OpponentMenu extends MessageScreen implements ActionListener, TextSink,
    IntListener {

  private final BankStore walletStore;

  private final Preferences strings;

  private final PoolDreams game;

  private final Displayable returnScreen;

  private final Label minBetTitle;

  private final Label maxBetTitle;

  private final Label minBetValue;

  private final Label maxBetValue;

  private final ListWidget opponentList;

  private int panelWidth;

  private int panelHeight;

  private int panelX;

  private int panelY;

  private int listHeight;

  private Image opponentImage;

  private Image noBetImage;

  /**
   * Decides whether loadOpponents appends entries or overwrites them in place.
   */
  private boolean firstShow = true;

  public OpponentMenu(PoolDreams game, Displayable target) throws IOException {
    this.game = game;
    this.returnScreen = target;
    walletStore = BankStore.getInstance();
    this.strings = Localization.getInstance().getStrings();
    setCommandLabels(strings.get("back"), strings.get("select"));
    setListener(this);
    setTitle(strings.get("opponent_title"));
    opponentList = new ListWidget();
    opponentList.setSelectionListener(this);
    opponentList.setPositionListener(this);
    minBetTitle = new Label();
    maxBetTitle = new Label();
    minBetValue = new Label();
    maxBetValue = new Label();
    // Must precede layoutOpponentList, which reads panelY and listHeight set here.
    layoutBetPanel();
    layoutOpponentList();
    updateNavigation();
  }

  private final void layoutOpponentList() throws IOException {
    int maxWidth = getWidth() - 2 * 4;
    int w = opponentList.getPreferredWidth();
    // A preferred width of -1 means no preference, so the list takes the full width minus 4 px on
    // each side.
    w = (w == -1) ? maxWidth : Math.min(maxWidth, w);
    int x = getWidth() / 2 - w / 2;
    // The list ends 4 px above the panel's top edge.
    int y = panelY - 4 - listHeight;
    opponentList.setBounds(x, y, w, listHeight);
    addWidget(opponentList);
    opponentImage = Image.createImage("/images/icons/opponent.png");
    noBetImage = Image.createImage("/images/icons/opponentnobet.png");
  }

  private final void loadOpponents() {
    int balance = walletStore.getBalance();
    int i = 0;
    for (Enumeration elements = Opponent.elements(); elements.hasMoreElements(); i++) {
      Opponent opponent = (Opponent) elements.nextElement();
      Image img;
      // Uses the same >= test as onConfirm. A balance of 100 against a minimum of 100 counts as
      // affordable.
      if (balance >= opponent.getMinBet()) {
        img = opponentImage;
      } else {
        img = noBetImage;
      }
      // Overwriting by index assumes Opponent.elements() yields the same opponents in the same
      // order on every call.
      if (firstShow) {
        opponentList.addItem(opponent.toString(), img);
      } else {
        opponentList.setItem(i, opponent.toString(), img);
      }
    }
    opponentList.reset();
    firstShow = false;
  }

  private final void layoutBetPanel() {
    final int margin = 4;
    // The panel is at least 124 px wide, otherwise 80% of the screen. A 176 px screen gives 140; a
    // 128 px screen gives 124, because 102 is below that floor.
    panelWidth = (int) Math.max(2 * 62.0f, getWidth() * 0.80f);
    int lh = minBetTitle.getPreferredHeight();
    int h = 2 * lh + margin;
    int w = (int) (panelWidth * 0.85f);
    // Two columns split the inner width with a margin between them. For example, panelWidth 140
    // gives w 119 and cellWidth 57.
    int cellWidth = (w - margin) / 2;
    panelHeight = h + 2 * margin;
    panelX = getWidth() / 2 - panelWidth / 2;
    int x1 = panelX + (panelWidth - w) / 2;
    int x2 = x1 + cellWidth + margin;
    // This first y puts the panel just above the command bar. It is used only to bound the list's
    // height and is recomputed below.
    int y = getHeight() - getCommandBarHeight() - margin - panelHeight;
    int paddingY = (panelHeight - h) / 2;
    int availableHeight = y - 2 * margin - getTitleHeight();
    int preferredListHeight = opponentList.getPreferredHeight();
    this.listHeight = (preferredListHeight == -1) ? availableHeight : Math.min(availableHeight, preferredListHeight);
    int summedHeights = this.listHeight + margin + panelHeight;
    int freeHeight = getHeight() - getTitleHeight() - getCommandBarHeight() - 2 * margin;
    // Centers the block of list, gap and panel between the title and the command bar, each inset
    // by the margin. The list's top, computed in layoutOpponentList, is this y minus 4 minus
    // listHeight.
    y = getTitleHeight() + 2 * margin + this.listHeight + freeHeight / 2 - summedHeights / 2;
    panelY = y;
    minBetTitle.setBounds(x1, y + paddingY, cellWidth, lh);
    maxBetTitle.setBounds(x2, y + paddingY, cellWidth, lh);
    minBetValue.setBounds(x1, y + paddingY + lh + margin, cellWidth, lh);
    maxBetValue.setBounds(x2, y + paddingY + lh + margin, cellWidth, lh);
    setBetLabels();
  }

  private final void setBetLabels() {
    minBetTitle.setText(strings.get("opponent_minbet"));
    maxBetTitle.setText(strings.get("opponent_maxbet"));
    addWidget(minBetTitle);
    addWidget(maxBetTitle);
    addWidget(minBetValue);
    addWidget(maxBetValue);
  }

  private final void updateBetLabels() {
    int selection = opponentList.getSelectedIndex();
    // Assumes the list's indices follow Opponent.byIndex order, as loadOpponents builds them.
    Opponent opponent = Opponent.byIndex(selection);
    minBetValue.setText("$" + String.valueOf(opponent.getMinBet()));
    maxBetValue.setText("$" + String.valueOf(opponent.getMaxBet()));
  }

  public final void onBack(UiCanvas screen) {
    game.setScreen(returnScreen);
  }

  public final void onConfirm(UiCanvas screen) {
    int selection = opponentList.getSelectedIndex();
    Opponent opponent = Opponent.byIndex(selection);
    int balance = walletStore.getBalance();
    if (balance >= opponent.getMinBet()) {
      BetScreen betScreen;
      try {
        betScreen = new BetScreen(this.game, this, opponent);
      } catch (IOException e) {
        // On a load failure a fixed English message is shown and the screen stays as it is.
        showMessage("Problem", "There was a problem loading the screen. Please contact "
            + "support@studio.example for quick assistance.", -1L, false);
        return;
      }
      game.setScreen(betScreen);
    } else {
      // The minimum bet is shown with a fixed .00 suffix.
      String text = strings.get("opponent_notenough") + " $" + opponent.getMinBet() + ".00";
      showMessage(strings.get("opponent_notenought"), text, -1L, true);
    }
  }

  public final void accept(String text) {
    onConfirm(this);
  }

  /**
   * Called through the position listener registered in the constructor, so the panel follows the
   * highlight.
   */
  public final void onIndexChanged(int position) {
    updateBetLabels();
  }

  protected final void paintBackground(Graphics g) {
    super.paintBackground(g);
    g.setColor(Color.BLACK.getRgb());
    // Fills the bet panel in black over the inherited background, behind the four labels.
    g.fillRect(panelX, panelY, panelWidth, panelHeight);
  }

  protected final void showNotify() {
    super.showNotify();
    // Runs on every show because the balance may have changed since the last visit. The labels are
    // refreshed after the list rebuild so they match it.
    loadOpponents();
    updateBetLabels();
  }

}
