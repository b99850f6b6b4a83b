/*
 * Stand-in for the indoor map engine "nimapapi" (not served): a point of interest (lift, toilet,
 * service desk...) of the building, with its floor and the ids of the corridor links next to it.
 */
package com.qualatra.nimapapi.geometry;

import java.util.List;

public class POIInfoResult {
	private final double centerX;
	private final double centerY;
	private final int id;
	private final String name;
	private final float floorNumber;
	private final List<Integer> linkList;

	public POIInfoResult(int id, String name, float floorNumber, double centerX, double centerY, List<Integer> linkList) {
		this.id = id;
		this.name = name;
		this.floorNumber = floorNumber;
		this.centerX = centerX;
		this.centerY = centerY;
		this.linkList = linkList;
	}

	public double getCenterX() {
		return centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getFloorNumber() {
		return floorNumber;
	}

	public List<Integer> getLinkList() {
		return linkList;
	}
}
