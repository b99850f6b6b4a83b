/*
 * Stand-in for the indoor map engine "nimapapi" (not served): placement of a head-up element (the
 * compass) over the map: corner 0 top-right, 1 top-left, 2 bottom-left, 3 bottom-right, and margins
 * in pixels from that corner.
 */
package com.qualatra.nimapapi.map;

public class HUDElementInfo {
	private int position = 0;
	private float marginX = 20;
	private float marginY = 20;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public float getMarginX() {
		return marginX;
	}

	public void setMarginX(float marginX) {
		this.marginX = marginX;
	}

	public float getMarginY() {
		return marginY;
	}

	public void setMarginY(float marginY) {
		this.marginY = marginY;
	}
}
