/*
 * Stand-in for the indoor map engine "nimapapi" (not served): told of a tap on the map, with its
 * screen position in the view (to hand to MapView.pickModel).
 */
package com.qualatra.nimapapi.map;

public interface MapSelectedListener {
	void onSelectedGeometry(float screenX, float screenY);
}
