/*
 * Shows the game's instructions as a four-tab bar (basics, rules, controls, effects), each tab
 * labelled by a localized string and sharing one icon. Selecting a tab builds that topic's mix of
 * image and text items and loads them into one reused ViewBoxMenu, which is then shown. That
 * page's back key returns here, and back on this screen returns to the parent given at
 * construction.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.PoolDreams$4;
import com.vallazo.ui.Command;
import com.vallazo.ui.MenuListener;
import com.vallazo.ui.Screen;
import com.vallazo.ui.TextFont;
import com.vallazo.ui.widgets.TabBar;
import com.vallazo.ui.widgets.ValueListener;
import com.vallazo.ui.widgets.viewbox.ImageItem;
import com.vallazo.ui.widgets.viewbox.TextItem;
import com.vallazo.ui.widgets.viewbox.ViewBoxItem;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class InstructionsMenu extends Screen implements MenuListener, ValueListener {
    /**
     * These localized labels are also what onOk compares against to pick a page, so they must be
     * the same strings passed to addTab.
     */
    private final String basicsLabel, rulesLabel;
    
    private final String controlsLabel, effectsLabel;
    
    private final PoolDreams midlet;
    
    private final KeyValueStore strings;
    
    private final Displayable parent;
    
    private final TabBar tabBar;
    
    /**
     * Shared by every TextItem built in onOk.
     */
    private final TextFont font;
    
    /**
     * One page screen reused for every tab; each selection overwrites its title and items.
     */
    private final ViewBoxMenu pageView;
    
    
    public InstructionsMenu(KeyValueStore res, PoolDreams midlet, Displayable parent) throws IOException {
        // All three arguments are checked before any field is assigned; a null one throws
        // NullPointerException.
        if((res == null) || (midlet == null) || (parent == null)) {
            throw new NullPointerException();
        }
        
        this.midlet = midlet;
        this.parent = parent;
        
        // Create a instance of the font for the screen
        font = TextFont.create(PoolDreams$4.FONT_BITMAP, getPalette().getFont(2));
        
        strings = ResourceLocator.getInstance().getStrings();
        
        // The labels must be read before loadTabIcons, which adds tabs under them.
        basicsLabel = strings.getString("ins_basics");
        rulesLabel = strings.getString("ins_rules");
        controlsLabel = strings.getString("ins_controls");
        effectsLabel = strings.getString("ins_effects");
        
        // Passing this screen as the parent makes the page's back key return here.
        pageView = new ViewBoxMenu(midlet, this);
        
        tabBar = new TabBar();
        tabBar.setListener(this);
        
        setMainWidget(tabBar);
        
        loadTabIcons();
        
        setSoftKeys(strings.getString("back"), strings.getString("select"));
        
        setListener(this);
        
        setTitle(strings.getString("mainmenu_instructions"));
        
        // Layout runs last, once the tab bar, soft keys and title are all set.
        relayout();
    }
    
    
    private final void loadTabIcons() throws IOException {
        // Get the image for every tab
        Image tabIcon = Image.createImage("/images/icons/instructions.png");
        tabBar.addTab(basicsLabel, tabIcon);
        tabBar.addTab(rulesLabel, tabIcon);
        tabBar.addTab(controlsLabel, tabIcon);
        tabBar.addTab(effectsLabel, tabIcon);
        
        // Called only after all four tabs are added, in the same order onOk tests them.
        tabBar.commitTabs();
    }
    
    
    public final void onOk(Command cmd) {
        String selectedTab = tabBar.getSelectedTab();
        // Matching is by label text: if two localized labels were equal, the first matching branch
        // would win, and a tab matching none shows nothing.
        if(selectedTab.equals(basicsLabel)) {
            ViewBoxItem[] items = new ViewBoxItem[2];
            items[0] = new ImageItem("/images/instructions/table.png", 77, 65);
            items[1] = new TextItem(strings.getString("ins_basics_txt"), font);
            // Title and items are set before show, so the page opens on the new topic.
            pageView.setTitle(basicsLabel);
            pageView.setItems(items);
            midlet.show(pageView);
        } else if(selectedTab.equals(rulesLabel)) {
            ViewBoxItem[] items = new ViewBoxItem[3];
            items[0] = new TextItem(strings.getString("ins_rules_txt1"), font);
            items[1] = new ImageItem("/images/instructions/foul.png", 36, 32);
            items[2] = new TextItem(strings.getString("ins_rules_txt2"), font);
            pageView.setTitle(rulesLabel);
            pageView.setItems(items);
            midlet.show(pageView);
        } else if(selectedTab.equals(controlsLabel)) {
            // The controls page alternates three text blocks with two images.
            ViewBoxItem[] items = new ViewBoxItem[5];
            items[0] = new TextItem(strings.getString("ins_controls_txt1"), font);
            items[1] = new ImageItem("/images/instructions/keypad.png", 79, 62);
            items[2] = new TextItem(strings.getString("ins_controls_txt2"), font);
            items[3] = new ImageItem("/images/instructions/ghost.png", 45, 62);
            items[4] = new TextItem(strings.getString("ins_controls_txt3"), font);
            pageView.setTitle(controlsLabel);
            pageView.setItems(items);
            midlet.show(pageView);
        } else if(selectedTab.equals(effectsLabel)) {
            ViewBoxItem[] items = new ViewBoxItem[3];
            items[0] = new TextItem(strings.getString("ins_effects_txt1"), font);
            items[1] = new ImageItem("/images/instructions/spin.png", 32, 42);
            items[2] = new TextItem(strings.getString("ins_effects_txt2"), font);
            pageView.setTitle(effectsLabel);
            pageView.setItems(items);
            midlet.show(pageView);
        }
    }


    public final void onBack(Command cmd) {
        // Return to the sender
        midlet.show(parent);
    }
    
    
    public final void onValueChanged(String tab) {
        // Goes through onOk, which reads the selection from the tab bar rather than from the tab
        // argument.
        onOk((Command) this);
    }
}
