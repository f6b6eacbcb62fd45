package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.pooldreams.view.game.TableColor;
import com.vallazo.ui.Command;
import com.vallazo.ui.MenuListener;
import com.vallazo.ui.Palette;
import com.vallazo.ui.Screen;
import com.vallazo.ui.widgets.ChoiceFieldWidget;
import com.vallazo.ui.widgets.TextPanelWidget;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

final class SettingsMenu extends Screen implements MenuListener {
    // Strings for the lists items
    private final String onLabel, offLabel;    
    private final String cpuLabel, humanLabel;    
    
    // ATTRIBUTES
    private final PoolDreams midlet;
    
    private final KeyValueStore strings;
    
    private final PrefsStore settingsStore;
    private final KeyValueStore records;
    private final KeyValueStore gameSettings;
    
    private final Displayable parent;    
    
    // The widgets the are rendered in the panel
    private final TextPanelWidget opponentRow, tableColorRow, soundRow, languageRow;
    
    // Option lists
    private final ChoiceFieldWidget opponentList, tableColorList, soundList, languageList;

    // There are some changes that requires a restart
    private boolean restartNeeded = false;
    
    
    public SettingsMenu(KeyValueStore res, PoolDreams midlet, Displayable parent) throws IOException{
        if((midlet == null) || (parent == null)) {
            throw new NullPointerException();
        }
                
        this.midlet = midlet;
        this.parent = parent;
        
        // Get the localized strings for the menu
        strings = ResourceLocator.getInstance().getStrings();
        onLabel = strings.getString("settingsmenu_on");
        offLabel = strings.getString("settingsmenu_off");
        cpuLabel = strings.getString("settingsmenu_cpu");
        humanLabel = strings.getString("settingsmenu_human");
        
        // Get the main objects
        settingsStore = PrefsStore.getInstance();
        gameSettings = settingsStore.getUserPrefs();
        records = settingsStore.getSystemPrefs();
        
        // Get the localized labels
        setSoftKeys(strings.getString("back"), null);
        
        // Register listeners
        setListener(this);
        
        // Set menu title
        setTitle(strings.getString("settingsmenu_title"));

        // Create widgets
        opponentRow = new TextPanelWidget();
        tableColorRow = new TextPanelWidget();
        soundRow = new TextPanelWidget();
        languageRow = new TextPanelWidget();
        
        opponentList = new ChoiceFieldWidget();
        tableColorList = new ChoiceFieldWidget();
        soundList = new ChoiceFieldWidget();
        languageList = new ChoiceFieldWidget();
        
        // Add the widgets to the panel
        buildLayout();
        
        // Layout the widgets
        relayout();
    }    
    

    private final void buildLayout() {
        // Layout the widgets for each row in its place
        layoutRow(opponentRow, opponentList, 0);
        layoutRow(tableColorRow, tableColorList, 1);
        layoutRow(soundRow, soundList, 2);
        layoutRow(languageRow, languageList, 3);
        
        addRowLabels();
        populateLists();
        restoreSettings();
    }
    
    
    private final void addRowLabels() {
        opponentRow.setText(strings.getString("settingsmenu_opponent"));
        tableColorRow.setText(strings.getString("settingsmenu_tablecolor"));
        soundRow.setText(strings.getString("settingsmenu_sound"));
        languageRow.setText(strings.getString("settingsmenu_language"));
        
        addWidget(opponentRow);
        addWidget(tableColorRow);
        addWidget(soundRow);
        addWidget(languageRow);
    }
    
    
    private final void populateLists() {
        // Add the available items
        opponentList.addItem(cpuLabel);
        opponentList.addItem(humanLabel);
        
        for(Enumeration list = TableColor.enumerate(); list.hasMoreElements();) {
            TableColor color = (TableColor) list.nextElement();
            tableColorList.addItem(color.toString());
        }
        
        soundList.addItem(onLabel);
        soundList.addItem(offLabel);
        
        // Add the available languages, according to the list in the system preferences
        int languageCount = records.getInt("languages_available");
        for(int index = 1; index <= languageCount; index++) {
            languageList.addItem(records.getString("language_" + index));
        }
        
        // Add the lists to the panel
        addWidget(opponentList);
        addWidget(tableColorList);
        addWidget(soundList);
        addWidget(languageList);
    }
    
    
    private final void restoreSettings() {
        // Get the settings that the user has configured
        boolean opponentCpu = gameSettings.getBoolean("opponent");
        if(opponentCpu) {
            opponentList.setSelectedItem(cpuLabel);
        } else {
            opponentList.setSelectedItem(humanLabel);
        }
        int tableColorIndex = gameSettings.getInt("tablecolor");
        tableColorList.setSelectedIndex(tableColorIndex);
        boolean sound = gameSettings.getBoolean("sound");
        if( sound ) {
            soundList.setSelectedItem(onLabel);
        } else {
            soundList.setSelectedItem(offLabel);
        }
        int selectedLanguage = gameSettings.getInt("language");
        languageList.setSelectedIndex(selectedLanguage - 1);
    }
    
    
    private final void layoutRow(TextPanelWidget panel, ChoiceFieldWidget list, int index) {
        // Obtain the sizes
        int panelHeight = panel.getPreferredHeight(); 
        int listHeight = list.getPreferredHeight();
        
        // Get the sizes and positions for the current row
        int[] rowBounds = new int[3];
        computeRowBounds(rowBounds, index, panelHeight + listHeight + 4);
        
        // Position each widget
        panel.setBounds(rowBounds[0], rowBounds[1], rowBounds[2], panelHeight);
        list.setBounds(rowBounds[0], rowBounds[1] + panelHeight + 4, rowBounds[2], listHeight);
    }
    
    
    private final void computeRowBounds(int[] rowBounds, int index, int cellHeight) {
        // Compute the panel limits
        final int panelWidth = getWidth() * 78 / 100 / 2;
        final int horizontalSeparation = (getWidth() - 2 * panelWidth) / 3;
        // Compute the default x position for of the first column
        int panelX = (index % 2 == 0)? horizontalSeparation:
            (2 * horizontalSeparation + panelWidth);
        // Compute the default y position for the row
        int panelY = getContentTop() + 15 + (index / 2) * (cellHeight + horizontalSeparation);
        
        // Save the computed values
        rowBounds[0] = panelX;
        rowBounds[1] = panelY;
        rowBounds[2] = panelWidth;
    }
    
    
    private final void saveSettings() {
        // Write the settings selected
        
        // Opponment (CPU or Human)
        String selectedOpponent = opponentList.getSelectedItem();
        if(selectedOpponent.equals(cpuLabel)) {
            gameSettings.setBoolean("opponent", true);
        } else {
            gameSettings.setBoolean("opponent", false);
        }
        // Table color 
        int selectedTableColor = tableColorList.getSelectedIndex();
        gameSettings.setInt("tablecolor", selectedTableColor);
        // Sound control
        String selectedSound = soundList.getSelectedItem();
        if(selectedSound.equals(onLabel)) {
            gameSettings.setBoolean("sound", true);
        } else {
            gameSettings.setBoolean("sound", false);
        }
        // Language selection  
        int selectedLanguage = languageList.getSelectedIndex();
        restartNeeded = gameSettings.setInt("language", selectedLanguage + 1);
    }


    public final void onOk(Command cmd) {
        // Do nothing
    }


    public final void onBack(Command cmd) {
        // Saving, alerts and waits run in a new thread
        (new Thread() {
            public final void run() {
                // Save the changes effectuated
                saveSettings();
                // Save it in the memory
                try {
                    settingsStore.save();
                } catch (IOException ex) {
                    // The save could not be done
                    showAlert(strings.getString("settingsmenu_errors"), strings.getString("settingsmenu_errors2"), 3500, true);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {}
                    midlet.show(parent);
                    return;
                }
                // An alert is displayed if some restart is needed
                if(restartNeeded) {
                    showAlert(strings.getString("settingsmenu_updating"), strings.getString("settingsmenu_updatingsv"), 3500, true);
                    restartNeeded = false;
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {}
                }
                // Go back
                midlet.show(parent);
            }
        }).start();
    }
    
   
    protected final void paintContent(Graphics g) {
        // Paint the background; the widgets are painted over it
        super.paintContent(g);
        
        // Paint some decoration
        g.setColor(Palette.accent.getRgb());

        int panelWidth = languageRow.getPreferredHeight() + languageList.getPreferredHeight() + 4;
        int[] rowBounds = new int[3];
        for(int index = 0; index < 4; index++) {
            computeRowBounds(rowBounds, index, panelWidth);
            g.fillRect(rowBounds[0] - 4, rowBounds[1] - 4, rowBounds[2] + 8, panelWidth + 8);
        }
    }
}
