/*
 * Receives a changed value, as a string, through its single callback method.
 */
package com.vallazo.ui.widgets;

public interface ValueListener {
   void onValueChanged(String newValue);
}
