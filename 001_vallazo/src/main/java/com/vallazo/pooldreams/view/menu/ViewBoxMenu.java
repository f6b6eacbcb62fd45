/*
 * Generic screen that displays a caller-supplied list of view-box items in one ViewBox and returns
 * to a fixed parent screen on back. Callers set its content with setItems and then show it; each
 * call replaces the previous content.
 */
package com.vallazo.pooldreams.view.menu;

import com.vallazo.pooldreams.PoolDreams;
import com.vallazo.ui.Command;
import com.vallazo.ui.MenuListener;
import com.vallazo.ui.Screen;
import com.vallazo.ui.widgets.viewbox.ViewBox;
import com.vallazo.ui.widgets.viewbox.ViewBoxItem;
import com.vallazo.util.KeyValueStore;
import com.vallazo.util.ResourceLocator;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;

public final class ViewBoxMenu extends Screen implements MenuListener {
    private final PoolDreams midlet;
    
    private final Displayable parent;
    
    private final ViewBox viewBox;
    
    
    public ViewBoxMenu(PoolDreams midlet, Displayable parent) throws IOException{
        if((parent == null) || (midlet == null)) {
            throw new NullPointerException();
        }
        
        this.parent = parent;
        this.midlet = midlet;
        
        KeyValueStore strings = ResourceLocator.getInstance().getStrings();
        
        viewBox = new ViewBox();
        
        setMainWidget(viewBox);
        
        setSoftKeys(strings.getString("back"), null);
        
        setListener(this);
        
        relayout();
    }


    /**
     * A null array is rejected before the current content is touched. Otherwise the box is
     * cleared, given the new items, then laid out and refreshed, in that order.
     */
    public final void setItems(ViewBoxItem[] items) {
        if(items == null) {
            throw new NullPointerException();
        }
        
        viewBox.clear();
        viewBox.setItems(items);
        viewBox.layout();
        viewBox.refresh();
    }
    
    
    /**
     * The select key does nothing here; the second soft key is set to null.
     */
    public final void onOk(Command cmd) {
        // Do nothing
    }


    public final void onBack(Command cmd) {
        // Return to the sender of the message
        midlet.show(parent);
    }
}
