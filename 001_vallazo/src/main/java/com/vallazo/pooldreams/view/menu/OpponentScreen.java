/*
 * Lists the opponents in a TabBar above a filled panel that shows the selected opponent's minimum
 * and maximum bet. The constructor calls layoutPanel before layoutList, because the list's height
 * and its position above the panel are computed from the panel's placement. Each showNotify fills
 * the list: items are added the first time and overwritten by index afterwards. Each icon reflects
 * whether the current balance covers that opponent's minimum bet. Index changes refresh the bet
 * labels, and a selection either opens a BetMenu or shows a not-enough-funds alert.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.Opponent;
import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.rms.PlayerProfile;
import com.vallazo.ui.Command;
import com.vallazo.ui.IndexListener;
import com.vallazo.ui.MenuListener;
import com.vallazo.ui.Palette;
import com.vallazo.ui.Screen;
import com.vallazo.ui.widgets.TabBar;
import com.vallazo.ui.widgets.TextPanelWidget;
import com.vallazo.ui.widgets.ValueListener;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This screen lists the opponents which the user
 * can select to challenge.
 */
public final class OpponentScreen extends Screen
implements MenuListener, ValueListener, IndexListener {
    private final PlayerProfile store;
    private final KeyValueStore strings;

    private final PoolDreams game;
    private final Displayable parent;

    /*
     * About the money values panel.
     */
    private final TextPanelWidget minLabel;
    private final TextPanelWidget maxLabel;
    private final TextPanelWidget minValueLabel;
    private final TextPanelWidget maxValueLabel;

    private final TabBar opponentList;
    
    /*
     * Layout cache fields.
     */
    private int panelWidth;
    private int panelHeight;
    private int panelX;
    private int panelY;
    
    private int listHeight;
    
    private Image opponentIcon;
    private Image opponentNoBetIcon;
    
    /** Specifies if the list contents need a full refresh. */
    private boolean listNeedsReset;
    
    public OpponentScreen(PoolDreams game, Displayable parent)
    throws IOException {
        this.listNeedsReset = true;
        
        this.game = game;
        this.parent = parent;
        store = PlayerProfile.getInstance();
        strings = ResourceLocator.getInstance().getStrings();

        // Left soft button is back.
        String backLabel = strings.get("back");
        String selectLabel = strings.get("select");
        setSoftKeys(backLabel, selectLabel);
        setMenuListener((MenuListener)this);

        // Screen title.
        String titleLabel = strings.get("opponent_title");
        setScreenTitle(titleLabel);
        
        opponentList = new TabBar();
        opponentList.setValueListener((ValueListener)this);
        opponentList.setIndexListener((IndexListener)this);
        
        minLabel = new TextPanelWidget();
        maxLabel = new TextPanelWidget();
        minValueLabel = new TextPanelWidget();
        maxValueLabel = new TextPanelWidget();
        
        layoutPanel();
        layoutList();
        
        layoutScreen();
    }
    
    private final void layoutList()
    throws IOException {
        // The list width is the screen width minus 8, capped by the list's preferred width unless
        // that is -1. For example, a width of 176 and a preference of 120 give 120 at x = 88 - 60
        // = 28.
        int listWidth = (getWidth() - 8);
        int lWidth = this.opponentList.getPreferredWidth();
        if (lWidth != -1) {
            listWidth = Math.min(listWidth, lWidth);
        }
        
        int listX = ((getWidth() / 2) - (listWidth / 2));
        
        // The list ends 4 pixels above the panel.
        int listY = (panelY - 4 - listHeight);
        
        opponentList.setBounds(listX, listY, listWidth, listHeight);
        addWidget(opponentList);
        
        // The icons are only used by populateList, which runs from showNotify after construction
        // has finished.
        opponentIcon = Image.createImage("/images/icons/opponent.png");
        opponentNoBetIcon = Image.createImage("/images/icons/opponentnobet.png");
    }
    
    private final void populateList() {
        int userFunds = this.store.getBalance();
        int i = 0;
        for (Enumeration en = Opponent.getOpponents(); en.hasMoreElements();) {
            Opponent opp = (Opponent)en.nextElement();
            
            Image icon;
            // For example, a balance of 50 against a minimum bet of 100 gets the no-bet icon; a
            // balance of 100 or more gets the normal one.
            if (userFunds >= opp.getMinBet()) {
                icon = opponentIcon;
            } else {
                icon = opponentNoBetIcon;
            }
            
            if (this.listNeedsReset) {
                opponentList.addItem(opp.toString(), icon);
            } else {
                opponentList.setItem(i, opp.toString(), icon);
            }
            
            i++;
        }
        
        opponentList.refresh();
        
        this.listNeedsReset = false;
    }

    private final void layoutPanel() {
        // The panel spans 80% of the width but at least 124. A width of 240 gives 192, while a
        // width of 128 gives 102.4, which is raised to 124.
        panelWidth = (int)Math.max(124, 0.80f * getWidth());
        
        int minTextHeight = minLabel.getPreferredHeight();
        int lineHeight = minTextHeight;
        // With 14-pixel lines this gives 14*2 + 4 + 8 = 40.
        panelHeight = (lineHeight * 2) + 4 + 8; // 4 for padding, 8 for vertical margins.
        
        // The values span 85% of the panel and split into two columns with a 4-pixel gap. A
        // 192-wide panel gives 163, so each column is 79, the left column starts 14 in, and the
        // right column starts 83 after it.
        int valuesWidth = (int)(0.85f * panelWidth);
        int colWidth = (valuesWidth - 4) / 2;
        int rightColX;
        
        panelX = (getWidth() / 2) - (panelWidth / 2);
        int margins = (panelWidth - valuesWidth);
        int leftColX = panelX + margins / 2;
        rightColX = leftColX + colWidth + 4; // 4 for padding.

        // Compute list height.
        int screenTextHeight = getSoftKeysHeight() + 4;
        int avHeight = (getHeight() - screenTextHeight - panelHeight);
        // For a 40-high panel with 14-pixel lines: (40 - 28 - 4) / 2 = 4, half of the 8-pixel
        // margin.
        int vMargins = (panelHeight - (lineHeight * 2) - 4) / 2;
        int maxListHeight = avHeight - 8 - getTitleHeight(); // 8 for padding.
        int pH = opponentList.getPreferredHeight();
        if (pH != -1) {
            listHeight = Math.min(maxListHeight, pH);
        } else {
            listHeight = maxListHeight;
        }
        
        // Compute panel Y.
        int freeSpace = (getHeight() - getTitleHeight() - getSoftKeysHeight() - 8) / 2 - (panelHeight + 4 + listHeight) / 2;
        panelY = freeSpace + getTitleHeight() + 8 + listHeight; // 8 for padding.
        
        minLabel.setBounds(leftColX, panelY + vMargins, colWidth, lineHeight);
        maxLabel.setBounds(rightColX, panelY + vMargins, colWidth, lineHeight);
        minValueLabel.setBounds(leftColX, panelY + vMargins + lineHeight + 4, colWidth, lineHeight);
        maxValueLabel.setBounds(rightColX, panelY + vMargins + lineHeight + 4, colWidth, lineHeight);
        
        addBetLabels();
    }
    
    /**
     * Static labels are added to the respective text panels at this stage,
     * as they do not change for the lifetime of the screen.
     */
    private final void addBetLabels() {
        // The value panels are added empty; updateBetValues fills them on each show and each index
        // change.
        String aux = strings.get("opponent_minbet");
        minLabel.setText(aux);
        aux = strings.get("opponent_maxbet");
        maxLabel.setText(aux);
        
        addWidget(minLabel);
        addWidget(maxLabel);

        addWidget(minValueLabel);
        addWidget(maxValueLabel);
    }
    
    private final void updateBetValues() {
        // The TabBar index maps directly to Opponent.get, which holds because populateList adds
        // the items in enumeration order.
        int selectedIdx = opponentList.getSelectedIndex();
        Opponent opponent = Opponent.get(selectedIdx);
        
        // Shows whole dollars with no ".00", so a minimum of 100 reads "$100".
        String aux = new StringBuffer().append("$").append(String.valueOf(opponent.getMinBet())).toString();
        minValueLabel.setText(aux);
        
        aux = new StringBuffer().append("$").append(String.valueOf(opponent.getMaxBet())).toString();
        maxValueLabel.setText(aux);
    }

    public final void onBack(Command cmd) {
        game.show(parent);
    }

    public final void onActivated(Command cmd) {
        int selected = opponentList.getSelectedIndex();
        Opponent opp = Opponent.get(selected);
        int balance = store.getBalance();
        // The same minimum-bet test as the icons. A failed BetMenu build shows an alert and leaves
        // this screen up.
        if (balance >= opp.getMinBet()) {
            Screen screen;
            try {
                screen = new BetMenu(game, this, opp);
            } catch (IOException ioet) {
                showAlert("Problem", "There was a problem loading the screen. Please contact support@studio.example for quick assistance.", -1, false);
                return;
            }
            
            game.show(screen);
        } else {
            // For a minimum bet of 100 the message ends in " $100.00".
            StringBuffer buffer = new StringBuffer();
            buffer.append(strings.get("opponent_notenough"));
            buffer.append(" $");
            buffer.append(opp.getMinBet());
            buffer.append(".00");
            String message = buffer.toString();
            String title = strings.get("opponent_notenought");
            showAlert(title, message, -1, true);
        }
    }

    public final void onValueChanged(String id) {
        // A value change on the list acts as a selection.
        onActivated(this);
    }

    public final void onIndexChanged(int selectedIdx) {
        updateBetValues();
    }

    protected final void paintContent(Graphics g) {
        super.paintContent(g);
        
        // The panel rectangle is filled at the bounds computed in layoutPanel, after the base
        // content has been painted.
        g.setColor(Palette.PANEL.getRgb());
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
    }
    
    protected final void showNotify() {
        // Populate the opponent list.
        super.showNotify();
        
        // The list is repopulated on every show, because the balance, and with it each icon, may
        // have changed since the last visit.
        populateList();
        updateBetValues();
    }
}
