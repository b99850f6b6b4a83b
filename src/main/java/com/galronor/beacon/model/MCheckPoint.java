/*
 * A plain mutable bean describing a check position by its id, a main beacon id, an auxiliary
 * beacon id string and a string of nearby check points, plus its area as an id, a name and an Area
 * object. No method checks or links these values, so areaId, areaName and area can disagree unless
 * callers set them together.
 */
package com.galronor.beacon.model;

public class MCheckPoint {
	// 检测位置的id
	private long mcpId;
	// 检测位置的主设备的id
	private long mainBeaconId;
	// 检测位置的辅助设备（包括参考设备）
	private String auxBeaconIds;
	/**
	 * Not set by any code here; it defaults to 0.
	 */
	private int indexId;
	private long areaId;
	private String areaName;
	private boolean checkIn;
	// 检测点的有效范围
	private float range;
	// 附近的其它检测点
	private String nearMcpBeaconId;
	/**
	 * Held separately from areaId and areaName; setArea does not update either of them.
	 */
	private Area area;

	public Area getArea() {
		return area;
	}

	public long getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAuxBeaconIds() {
		return auxBeaconIds;
	}

	public int getIndexId() {
		return indexId;
	}

	public long getMainBeaconId() {
		return mainBeaconId;
	}

	public long getMcpId() {
		return mcpId;
	}

	public String getNearMcpBeaconId() {
		return nearMcpBeaconId;
	}

	public float getRange() {
		return range;
	}

	public boolean isCheckIn() {
		return checkIn;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public void setAreaId(long areaId) {
		this.areaId = areaId;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public void setAuxBeaconIds(String auxBeaconIds) {
		this.auxBeaconIds = auxBeaconIds;
	}

	public void setCheckIn(boolean checkIn) {
		this.checkIn = checkIn;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public void setMainBeaconId(long mainBeaconId) {
		this.mainBeaconId = mainBeaconId;
	}

	public void setMcpId(long mcpId) {
		this.mcpId = mcpId;
	}

	public void setNearMcpBeaconId(String nearMcpBeaconId) {
		this.nearMcpBeaconId = nearMcpBeaconId;
	}

	/**
	 * Accepts any float, including negative or NaN values, without checks.
	 */
	public void setRange(float range) {
		this.range = range;
	}

}
