/*
 * A snapshot of one beacon sighting: the Beacon constructor copies the beacon's id, uuid, major,
 * minor, rssi and rxp and stamps time from the current clock, while the no-arg constructor leaves
 * every field to the setters.
 */
package com.galronor.beacon.model;

public class MoveTrackPoints {
	/**
	 * A row id separate from beaconId; neither constructor sets it, so it stays 0 until setId.
	 */
	private int id;
	/**
	 * 跟蹤的iBeacon格式为uuid, major, minor
	 */
	private long beaconId;
	private String uuid; 
	private float rssi;
	private float rxp;
	private int major;
	private int minor;

	/**
	 * 毫秒
	 */
	private long time;

	public MoveTrackPoints() {

	}

	/**
	 * A null Beacon throws NullPointerException at the first getter call. time is
	 * System.currentTimeMillis() read during construction, so callers who need another moment must
	 * call setTime afterwards.
	 */
	public MoveTrackPoints(Beacon b) {

		this.uuid = b.getUuid();
		this.beaconId = b.getId();
		this.major = b.getMajor();
		this.minor = b.getMinor();
		this.rssi = b.getRssi();
		this.rxp = b.getRxp();
		this.time = System.currentTimeMillis();
	} 

	/**
	 * 
	 * @return 探测到的物理设备的id
	 */
	public long getBeaconId() {
		return beaconId;
	}

	public int getId() {
		return id;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public float getRssi() {
		return rssi;
	}

	public float getRxp() {
		return rxp;
	}

	public long getTime() {
		return time;
	}

	public String getUuid() {
		return uuid;
	}

	public void setBeaconId(long beaconId) {
		this.beaconId = beaconId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public void setRssi(float rssi) {
		this.rssi = rssi;
	}

	public void setRxp(float rxp) {
		this.rxp = rxp;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
