package com.vallazo.pooldreams.view.game;

public interface GameListener {    
    // hide viewpoint panel
    void hideViewpoint(boolean force);
    // show viewpoint panel
    void showViewpoint(boolean force);
}
