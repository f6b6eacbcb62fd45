/*
 * Callback interface reporting a chosen item by its string.
 */
package com.vallazo.pooldreams.view.game;

public interface SelectionListener{
    public abstract void onSelected(String item);
}
