/*
 * Stand-in for the indoor map engine "nimapapi" (renderer, search and routing over a mall's map
 * data), which is not served: a point in map coordinates (spherical Mercator metres).
 */
package com.qualatra.nimapapi.geometry;

public class GeoPoint {
	private double x;
	private double y;

	public GeoPoint() {
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	/** Copies the coordinates of another point; a null point leaves this one unchanged. */
	public void setGeoPoint(GeoPoint p) {
		if (p != null) {
			x = p.x;
			y = p.y;
		}
	}
}
