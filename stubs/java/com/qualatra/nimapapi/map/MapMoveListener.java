/*
 * Stand-in for the indoor map engine "nimapapi" (not served): told when the user zooms (new scale in
 * metres per pixel) or drags the map.
 */
package com.qualatra.nimapapi.map;

import android.view.MotionEvent;

public interface MapMoveListener {
	void onZoom(float scale);

	void onMove(MotionEvent event);
}
