/*
 * Lets the player pick a wager against an opponent before a match. The constructor takes the
 * opponent's minimum bet as the step size. layoutPanels then sizes two black panels, places the
 * labels and the choice list inside them, and fills both; paintBackground later redraws the panels
 * from the geometry it stored. On confirm, the chosen position is turned back into an amount,
 * taken from the bank balance and handed to the match controller.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.MatchController;
import com.vallazo.pooldreams.Opponent;
import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.rms.BankStore;
import com.vallazo.ui.ActionListener;
import com.vallazo.ui.Color;
import com.vallazo.ui.MessageScreen;
import com.vallazo.ui.UiCanvas;
import com.vallazo.ui.widgets.ChoiceField;
import com.vallazo.ui.widgets.Label;
import com.vallazo.util.Localization;
import com.vallazo.util.Preferences;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Interfaz para que el usuario elija con cuantos puntos apostar en el siguiente juego.
 */
public final class BetScreen extends MessageScreen implements ActionListener {

	// declaring our variables
	private final Opponent opponent;
	private final PoolDreams app;
	private final Displayable returnTo;
	private final ChoiceField betList;
	private final BankStore walletStore;
	private final Label balanceLabel, moneyLabel, betLabel;
	private final Preferences texts;
	/**
	 * Opponent's minimum bet. Every offered wager is a multiple of it, and onConfirm relies on
	 * list index i meaning (i + 1) times this value.
	 */
	private final int betUnit;
	/**
	 * Panel geometry is computed once by layoutPanels and read by paintBackground on every
	 * repaint.
	 */
	private int panelWidth;
	private int topHeight;
	private int bottomHeight;
	private int panelX;
	private int topY;
	private int bottomY;

	/** pantalla de dialog */
	public BetScreen(PoolDreams app, Displayable returnTo, Opponent opponent)
			throws IOException {

		// initialize UI and data
		this.app = app;
		this.returnTo = returnTo;
		this.opponent = opponent;
		betUnit = opponent.getMinBet();
		walletStore = BankStore.getInstance();
		texts = Localization.getInstance().getStrings();

		// UI
		setCommandLabels(texts.get("back"), texts.get("start"));
		setListener(this);
		setTitle(texts.get("betscreen_title"));

		balanceLabel = new Label();
		moneyLabel = new Label();
		betLabel = new Label();
		betList = new ChoiceField();
		// Runs after the widgets exist, because it reads their preferred heights and adds them to
		// the screen.
		layoutPanels();
		updateNavigation();
	}

	private final void layoutPanels() {
		// split layout
		panelWidth = Math.max(100, getWidth() / 2);
		int labelHeight = betLabel.getPreferredHeight();
		int choiceHeight = betList.getPreferredHeight();

		// content-fit vertical panels (accounting padding)
		int topContent = 2 * labelHeight + 4;
		int bottomContent = labelHeight + choiceHeight + 4;
		int inner = (int) (panelWidth * 0.8f);
		// Dividing by 0.8 makes the content fill 80% of the panel height; for example, a label
		// height of 12 gives topContent 28, topHeight 35 and topPad 3.
		topHeight = (int) (topContent * 1.0f / 0.8f);
		bottomHeight = (int) (bottomContent * 1.0f / 0.8f);
		int gap = 16;
		int totalHeight = topHeight + bottomHeight + gap;
		panelX = getWidth() / 2 - panelWidth / 2;
		int innerX = panelX + (panelWidth - inner) / 2;
		// Both panels plus the 16 px gap are centered vertically as one block.
		topY = getHeight() / 2 - totalHeight / 2;
		bottomY = topY + topHeight + gap;
		int topPad = (topHeight - topContent) / 2;
		int botPad = (bottomHeight - bottomContent) / 2;

		balanceLabel.setBounds(innerX, topY + topPad, inner, labelHeight);
		// The second line sits 4 px below the first, matching the +4 counted in topContent.
		moneyLabel.setBounds(innerX, topY + topPad + labelHeight + 4, inner, labelHeight);
		betLabel.setBounds(innerX, bottomY + botPad, inner, labelHeight);
		betList
				.setBounds(innerX, bottomY + botPad + labelHeight + 4, inner, choiceHeight);
		fillLabels();
		fillBetOptions();
	}

	private final void fillLabels() {
		balanceLabel.setText(texts.get("betscreen_balance"));
		// The balance is read only here, at layout time.
		moneyLabel.setText(String.valueOf(walletStore.getBalance()));
		betLabel.setText(texts.get("betscreen_bet"));

		addWidget(balanceLabel);
		addWidget(moneyLabel);
		addWidget(betLabel);
	}

	private final void fillBetOptions() {
		// Do we have enough resources?
		int money = walletStore.getBalance();
		// Offers up to ten multiples of the unit and stops at the first one the balance cannot
		// cover; for example, unit 50 and balance 170 give $ 50.00, $ 100.00 and $ 150.00. A
		// balance below the unit adds no items.
		for (int i = 1; i <= 10; i++) {
			int choice = i * betUnit;
			if (choice > money) {
				break;
			}
			betList.addItem("$ " + String.valueOf(choice) + ".00");
		}
		addWidget(betList);
	}

	/** Implements ActionListener */
	public final void onBack(UiCanvas sender) {
		// return to the previous scene
		app.setScreen(returnTo);
	}

	/** Implements ActionListener */
	public final void onConfirm(UiCanvas sender) {
		// start game with selected bet
		int wager = (betList.getSelectedIndex() + 1) * betUnit;
		// The wager is subtracted from the stored balance before the match starts.
		walletStore.setBalance(walletStore.getBalance() - wager);
		MatchController session = app.getSession();
		session.startMatch(wager, opponent);
		session.showGameView();
		app.showTableMenu();
	}

	/**
	 * Adds colored background
	 */
	protected final void paintBackground(Graphics g) {
		// Base background first, then the panels over it.
		super.paintBackground(g);

		g.setColor(Color.BLACK.getRgb());
		g.fillRect(panelX, topY, panelWidth, topHeight);
		g.fillRect(panelX, bottomY, panelWidth, bottomHeight);
	}
}
