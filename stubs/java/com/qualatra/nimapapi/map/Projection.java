/*
 * Stand-in for the indoor map engine "nimapapi" (not served): lon/lat to spherical (web) Mercator
 * metres, the engine's map coordinates.
 */
package com.qualatra.nimapapi.map;

import com.qualatra.nimapapi.geometry.GeoPoint;

public class Projection {
	private static final double HALF = 20037508.342789244;

	public static GeoPoint transformLonlatToMercator(double lon, double lat) {
		GeoPoint p = new GeoPoint();
		p.setX(lon * HALF / 180.0);
		p.setY(Math.log(Math.tan((90.0 + lat) * Math.PI / 360.0)) / (Math.PI / 180.0) * HALF / 180.0);
		return p;
	}
}
