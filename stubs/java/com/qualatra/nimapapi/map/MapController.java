/*
 * Stand-in for the indoor map engine "nimapapi" (not served): gesture switches and zoom of a map
 * view.
 */
package com.qualatra.nimapapi.map;

public class MapController {
	private final MapView view;
	boolean doubleZoomIn = true;
	boolean rotation = true;

	MapController(MapView view) {
		this.view = view;
	}

	/** Double tap zooms in (halves metres per pixel) when enabled. */
	public void setDoubleZoomInGesturesEnabled(boolean enabled) {
		doubleZoomIn = enabled;
	}

	/** Kept for the engine's API; this view never rotates the map, so it only records the switch. */
	public void setRotationGesturesEnabled(boolean enabled) {
		rotation = enabled;
	}

	/** Sets the scale in metres per pixel, kept within the building's scale range. */
	public void zoomTo(float scale) {
		view.setScale(scale);
	}
}
