/*
 * Shows the player's balance as a column of ViewBox items: a message, the amount between two
 * divider lines, and a coin picture. The constructor only sets up the soft keys, title, fonts and
 * an empty ViewBox. The items are rebuilt in showNotify and dropped in hideNotify, so the amount
 * always comes from the profile at the moment the screen appears. Back returns to whichever
 * displayable was passed in at construction.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.PoolDreamsFonts;
import com.vallazo.pooldreams.rms.PlayerProfile;
import com.vallazo.pooldreams.view.game.FontType;
import com.vallazo.ui.Command;
import com.vallazo.ui.MenuListener;
import com.vallazo.ui.Screen;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.widgets.viewbox.ImageItem;
import com.vallazo.ui.widgets.viewbox.TextItem;
import com.vallazo.ui.widgets.viewbox.ViewBox;
import com.vallazo.ui.widgets.viewbox.ViewBoxItem;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;

/**
 * The only purpose of this screen is to give visual feedback
 * to the player regarding her financial assets. 
 */
public final class BankScreen extends Screen implements MenuListener {
    /** System state. */
    private final PlayerProfile profile;
    private final KeyValueStore strings;
    private final TextFont messageFont;
    private final TextFont balanceFont;
    private final PoolDreams game;
    private final Displayable previous;
    private final ViewBox bankView;
    
    public BankScreen(PoolDreams game, Displayable previous)
    throws IOException {
        this.game = game;
        this.previous = previous;
        this.profile = PlayerProfile.getInstance();
        this.strings = ResourceLocator.getInstance().getStrings();
        
        String backCmd = this.strings.get("back");
        // Only the left soft key gets a label, so back is the only command this screen offers.
        setSoftKeys(backCmd, null);
        setMenuListener((MenuListener)this);
        
        // Initialize title bar.
        String aux = this.strings.get("bankscreen_title");
        setScreenTitle(aux);
        
        // Initialize screen contents.
        int fontSize = getFontSizes().getSize(2);
        this.messageFont = TextFont.create(PoolDreamsFonts.BODY, fontSize);
        int balanceSize = getFontSizes().getDefaultSize();
        this.balanceFont = TextFont.createScaled(FontType.FATPIXEL, 12, balanceSize);
        
        // ViewBox config.
        this.bankView = new ViewBox();
        setContent(this.bankView);
        
        // Runs after setContent so the layout takes the ViewBox into account.
        layoutScreen();
    }

    public final void onBack(Command cmd) {
        this.game.show(this.previous);
    }
    
    /**
     * Left empty because no select soft key is set.
     */
    public final void onActivated(Command cmd) {}

    protected final void showNotify() {
        this.bankView.clear();
        
        // The items are built anew on every show so a balance that changed while the screen was
        // hidden is picked up. For a balance of 250 the amount line reads "$ 250.00"; the ".00" is
        // appended as literal text after the integer balance.
        ViewBoxItem items[] = null;
        String aux = this.strings.get("bankscreen_message");
        items = new ViewBoxItem[] { 
            new TextItem(aux, this.messageFont),
            new ImageItem("/images/bank/line.png", 86, 1),
            new TextItem("$ " + this.profile.getBalance() + ".00", this.balanceFont),
            new ImageItem("/images/bank/line.png", 86, 1),
            new ImageItem("/images/bank/coins.png", 72, 46) };
        
        this.bankView.setItems(items);

        super.showNotify();
    }
    
    protected final void hideNotify() {
        super.hideNotify();
        // Cleared after the base hide, so the view holds no items until the next showNotify fills
        // it again.
        this.bankView.clear();
    }
}
