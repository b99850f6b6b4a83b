/*
 * Stand-in for the indoor map engine "nimapapi" (not served): called around each render pass of the
 * map view; MapView.getMapEventType() tells the pass (1 the first after a map was opened).
 */
package com.qualatra.nimapapi.map;

public abstract class MapRenderEventListener {
	protected MapView mapView;

	public MapRenderEventListener(MapView mapView) {
		this.mapView = mapView;
	}

	public abstract void beforeRenderEvent();

	public abstract void afterRenderEvent();
}
