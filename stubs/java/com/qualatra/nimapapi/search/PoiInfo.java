/*
 * Stand-in for the indoor map engine "nimapapi" (not served): a search hit or category entry.
 */
package com.qualatra.nimapapi.search;

public class PoiInfo {
	private int fid;
	private String classCode;
	private String floorName;
	private String name;
	private double x;
	private double y;

	public PoiInfo() {
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
}
