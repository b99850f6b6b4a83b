/*
 * A mutable record of one beacon's checked state, keyed by the string beaconKey, with an int state
 * and a long checkInTime; unlike CheckPoint it is not Serializable.
 */
package com.galronor.beacon.model;

public class CheckedState {
	private int indexId;
	private String beaconKey;
	private int state;
	private long checkInTime;

	public CheckedState() {

	}

	/**
	 * Leaves indexId at 0; only setIndexId assigns it.
	 */
	public CheckedState(String beaconKey, int state, long checkInTime) {
		this.beaconKey = beaconKey;
		this.state = state;
		this.checkInTime = checkInTime;
	}

	public String getBeaconKey() {
		return beaconKey;
	}

	public long getCheckInTime() {
		return checkInTime;
	}

	public int getIndexId() {
		return indexId;
	}

	public int getState() {
		return state;
	}

	public void setBeaconKey(String beaconKey) {
		this.beaconKey = beaconKey;
	}

	public void setCheckInTime(long checkInTime) {
		this.checkInTime = checkInTime;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public void setState(int state) {
		this.state = state;
	}

}
