/*
 * Callbacks that show or hide the viewpoint display, each with a shotEnded flag.
 */
package com.vallazo.pooldreams.view.game;

public interface ViewpointListener {

	void enableViewpoint(boolean shotEnded);

	void disableViewpoint(boolean shotEnded);
}
