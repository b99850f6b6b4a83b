/*
 * Stand-in for the indoor map engine "nimapapi" (not served): what a tap on the map hit. Type 0
 * nothing, 1 the floor, 2 a POI, 3 a space, 4 an overlay mark. For a POI or space the relative info
 * is the feature's own description as JSON (spaceId, spaceName, spaceCode, spaceType, floornumber);
 * for a mark it is the text the mark was given.
 */
package com.qualatra.nimapapi.geometry;

import java.util.ArrayList;
import java.util.List;

public class PickModel {
	private final int type;
	private final String markType;
	private final String spaceType;
	private final double x;
	private final double y;
	private final String relativeInfo;
	private final int id;
	private final String name;
	private final float floorNumber;
	private final List<Integer> linkList;

	public PickModel(int type, String markType, String spaceType, double x, double y, String relativeInfo, int id,
			String name, float floorNumber, List<Integer> linkList) {
		this.type = type;
		this.markType = markType == null ? "" : markType;
		this.spaceType = spaceType == null ? "" : spaceType;
		this.x = x;
		this.y = y;
		this.relativeInfo = relativeInfo == null ? "" : relativeInfo;
		this.id = id;
		this.name = name == null ? "" : name;
		this.floorNumber = floorNumber;
		this.linkList = linkList == null ? new ArrayList<Integer>() : linkList;
	}

	public String getMarkType() {
		return markType;
	}

	public int getType() {
		return type;
	}

	public String getSpaceType() {
		return spaceType;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public String getRelativeInfo() {
		return relativeInfo;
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

	public int getLinkID(int index) {
		return linkList.get(index);
	}
}
