/*
 * Callback interface that receives one string of text per call.
 */
package com.vallazo.pooldreams.view.game;

public interface TextListener {

  void onText(String text);

}
