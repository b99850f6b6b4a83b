/*
 * Stand-in for the indoor map engine "nimapapi" (not served): one point of a computed route.
 */
package com.qualatra.nimapapi.Route;

public class RouteItem {
	private final float floorNumber;
	private final double x;
	private final double y;

	public RouteItem(float floorNumber, double x, double y) {
		this.floorNumber = floorNumber;
		this.x = x;
		this.y = y;
	}

	public float getFloorNumber() {
		return floorNumber;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
