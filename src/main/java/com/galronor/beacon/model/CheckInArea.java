/*
 * A plain value holder: unset ids read 0 and an unset positionId reads null, and nothing here
 * validates or links the ids.
 */
package com.galronor.beacon.model;

/**
 * 当前签到区域，由BeaconManager.getCurrentCheckInArea()返回给应用。
 */
public class CheckInArea {

	private long areaId;
	private long shopId;
	private long vendorShopId;
	private long vendorAreaId;
	/**
	 * A string rather than a number, unlike the other ids, and kept as given.
	 */
	private String positionId;

	public long getAreaId() {
		return areaId;
	}

	public void setAreaId(long areaId) {
		this.areaId = areaId;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public long getVendorShopId() {
		return vendorShopId;
	}

	public void setVendorShopId(long vendorShopId) {
		this.vendorShopId = vendorShopId;
	}

	public long getVendorAreaId() {
		return vendorAreaId;
	}

	public void setVendorAreaId(long vendorAreaId) {
		this.vendorAreaId = vendorAreaId;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}
}
