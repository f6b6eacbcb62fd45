package com.vallazo.pooldreams.view.game;

public interface ViewpointListener {

	void enableViewpoint(boolean refresh);

	void disableViewpoint(boolean refresh);
}
