/*
 * Stand-in for the indoor map engine "nimapapi" (not served): a space (shop unit) of the building,
 * with its centre, floor, stall code and the ids of the corridor links at its door.
 */
package com.qualatra.nimapapi.geometry;

import java.util.ArrayList;
import java.util.List;

public class SpaceResult {
	private double centerX;
	private double centerY;
	private int id;
	private String name = "";
	private float floorNumber;
	private String spaceCode = "";
	private List<Integer> linkList = new ArrayList<Integer>();

	public SpaceResult() {
	}

	public double getCenterX() {
		return centerX;
	}

	public void setCenterX(double centerX) {
		this.centerX = centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public void setCenterY(double centerY) {
		this.centerY = centerY;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getFloorNumber() {
		return floorNumber;
	}

	public void setFloorNumber(float floorNumber) {
		this.floorNumber = floorNumber;
	}

	public String getSpaceCode() {
		return spaceCode;
	}

	public void setSpaceCode(String spaceCode) {
		this.spaceCode = spaceCode;
	}

	public List<Integer> getLinkList() {
		return linkList;
	}

	public void setLinkList(List<Integer> linkList) {
		this.linkList = linkList;
	}

	public int getLinkID(int index) {
		return linkList.get(index);
	}
}
