/*
 * Holds only a beacon's uuid, major and minor, copied at construction. The app sees the identity
 * without distance, position or server ids, and later changes to the Beacon do not show here.
 */
package com.galronor.beacon.model;

/**
 * 签到/签出回调（CheckedCallBack）给应用的Beacon标识。
 */
public class BeaconInfo {

	private String uuid;
	private int major;
	private int minor;

	public BeaconInfo() {
	}

	public BeaconInfo(Beacon beacon) {
		this.uuid = beacon.getUuid();
		this.major = beacon.getMajor();
		this.minor = beacon.getMinor();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}
}
