package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.GameController;
import com.vallazo.pooldreams.Opponent;
import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.rms.PlayerProfile;
import com.vallazo.ui.Command;
import com.vallazo.ui.MenuListener;
import com.vallazo.ui.Palette;
import com.vallazo.ui.Screen;
import com.vallazo.ui.widgets.ChoiceFieldWidget;
import com.vallazo.ui.widgets.TextPanelWidget;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class BetMenu extends Screen implements MenuListener {
    // ATTRIBUTES
    private final PoolDreams midlet;
    
    private final KeyValueStore strings;
    
    private final Displayable parent;
    
    private final PlayerProfile wallet;

    private final ChoiceFieldWidget betList;
    
    private final TextPanelWidget balanceRow, balanceValue, betRow;

    private final Opponent opponent;

    private final int betStep;

    private int panelWidth, balanceHeight, betHeight, panelX, panelY, betY;
    
    
    public BetMenu(PoolDreams midlet, Displayable parent, Opponent opp) throws IOException{
        // Save the references
        this.midlet = midlet;
        this.parent = parent;
        this.opponent = opp;
        this.betStep = opp.getBetStep();
        
        // Get the player's profile
        wallet = PlayerProfile.getInstance();
        
        // Obtain the localized strings for the menu
        strings = ResourceLocator.getInstance().getStrings();
        
        // Set the commands and their labels
        setSoftKeys(strings.getString("back"), strings.getString("start"));
        
        // Register listeners
        setListener(this);
        
        // Set menu title
        setTitle(strings.getString("betscreen_title"));
        
        // Added the static widgets
        balanceRow = new TextPanelWidget();
        balanceValue = new TextPanelWidget();
        betRow = new TextPanelWidget();
        betList = new ChoiceFieldWidget();
        
        // Configure the widgets
        layoutWidgets();

        // Eveything is ready, so render the menu
        relayout();
    }
    
    private final void layoutWidgets() {
        // The panel should be at least 100 units wide
        panelWidth = Math.max(100, getWidth()/2);
        int labelRowHeight = betRow.getPreferredHeight();
        int listHeight = betList.getPreferredHeight();
        
        // The total height is the sum of the label row and the list
        int balancePanelHeight = 2 * labelRowHeight + 4;
        int betPanelHeight = labelRowHeight + listHeight + 4;
        
        // The panel has padding around the widgets (width 80%)
        int widgetsWidth = (int)(0.8f * panelWidth);
        
        // The panel dimensions are stored as bounds
        balanceHeight = (int) ((float)(balancePanelHeight) * 1.0f / 0.8f);
        betHeight = (int) ((float)(betPanelHeight) * 1.0f / 0.8f);
        // The panel height is the sum of both individual panels and separations
        int panelHeight = balanceHeight + betHeight + 16;

        // The panel is horizontally centered
        panelX = getWidth()/2 - panelWidth/2;
        // The panel contents a horizontally centered
        int widgetX = panelX + (panelWidth - widgetsWidth)/2;
        // The panel is vertically centered
        panelY = getHeight()/2 - panelHeight/2;
        // The second panel is located bellow the first one
        betY = panelY + balanceHeight + 16;
        
        // Compute the gap between the top border of the panel and the first widget
        int balanceRowGap = (balanceHeight - balancePanelHeight)/2;
        int betRowGap = (betHeight - betPanelHeight)/2;
        
        // The position of the widgets depends on their order on the panel
        balanceRow.setBounds(widgetX, panelY + balanceRowGap, widgetsWidth, labelRowHeight);
        balanceValue.setBounds(widgetX, panelY + balanceRowGap + labelRowHeight + 4, widgetsWidth, labelRowHeight);
        betRow.setBounds(widgetX, betY + betRowGap, widgetsWidth, labelRowHeight);
        betList.setBounds(widgetX, betY + betRowGap + labelRowHeight + 4, widgetsWidth, listHeight);
        
        // Add the widgets labels and items to the screen
        populateLabels();
        populateBetOptions();
    }
    
    
    private final void populateLabels() {
        // Display the current balance
        balanceRow.setText(strings.getString("betscreen_balance"));
        balanceValue.setText(String.valueOf(wallet.getBalance()));
        betRow.setText(strings.getString("betscreen_bet"));
        
        // Add the widgets to the screen
        addWidget(balanceRow);
        addWidget(balanceValue);
        addWidget(betRow);
    }
    
    
    private final void populateBetOptions() {
        int balance = wallet.getBalance();
        int maxItems = 10;
        // This loops adds as much as components as the maximum or while there are
        // enough balance to be bet in this opponent's table
        for(int index = 1; index <= maxItems; index++) {
            // Calculate the bet required
            int betRequired = index * betStep;
            // Stop once the bet exceeds the balance
            if(betRequired <= balance) {
                // Add the current bet option to the list
                betList.addItem("$ " +String.valueOf(betRequired) + ".00");
            } else {
                break;
            }
        }
        // Add the bet list to the panel
        addWidget(betList);
    }
    

    public final void onBack(Command cmd) {
        // Go back to the sender
        midlet.show(parent);
    }
    
    
    public final void onOk(Command cmd) {
        // The index is zero-based, so we add the base bet
        int limitBet = (betList.getSelectedIndex() + 1) * betStep;
        
        // Take the bet from the user balance
        wallet.setBalance(wallet.getBalance() - limitBet);
        
        // Get the game controller for starting the game
        GameController controller = midlet.getGameController();
        
        // Start the game and show the corresponding view
        controller.startGame(limitBet, opponent);
        controller.showGameView();

        midlet.showMainMenuItem();
    }
    
    
    protected final void paintContent(Graphics g) {
        // Paints the background; the widgets are painted over it
        super.paintContent(g);

        // The panels have a border around it
        g.setColor(Palette.accent.getRgb());
        g.fillRect(panelX, panelY, panelWidth, balanceHeight);
        g.fillRect(panelX, betY, panelWidth, betHeight);
    }
}
