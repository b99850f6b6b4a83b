/*
 * Stand-in for the indoor map engine "nimapapi" (not served): one walkable link (a segment of the
 * corridor graph) on a floor, in map coordinates.
 */
package com.qualatra.nimapapi.geometry;

public class LinkInfo {
	private final int id;
	private final double startX, startY, endX, endY;

	public LinkInfo(int id, double startX, double startY, double endX, double endY) {
		this.id = id;
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}

	public int getID() {
		return id;
	}

	public double getStartX() {
		return startX;
	}

	public double getStartY() {
		return startY;
	}

	public double getEndX() {
		return endX;
	}

	public double getEndY() {
		return endY;
	}
}
