package com.vallazo.pooldreams.view.game;

public interface GameListener {    
    // hide viewpoint panel
    void hideViewpoint(boolean shotEnded);
    // show viewpoint panel
    void showViewpoint(boolean shotEnded);
}
