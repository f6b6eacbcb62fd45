/*
 * Interface for moving, checking, locking and confirming a numbered control selection.
 */
package com.vallazo.pooldreams.view.game;

public interface ShotControls {

  void setSelection(int delta);

  boolean isSelected(int control);

  boolean isLocked();

  int getSelection();

  void confirmSelection();

}
