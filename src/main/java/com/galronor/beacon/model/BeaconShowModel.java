/*
 * Extends BeaconShow so one object carries both the content shown to the app and the fields used
 * to decide when to show it. All fields are stored as given; counting, comparing with gate and
 * replacing beacon happen in the callers.
 */
package com.galronor.beacon.model;

/**
 * beacon_show表的一行加上展示判断用的状态：gate为开始展示的距离（米），
 * nearDistance为连续靠近的次数，beacon为最近一次测到的该Beacon。
 */
public class BeaconShowModel extends BeaconShow {

	private long index;
	private long beaconId;
	private int urlJump;
	/**
	 * A float, so it compares directly with Beacon.getDistance(), which also returns float metres.
	 */
	private float gate;
	private long msgId;
	private String pushType;
	private String extraMsg;
	private String skipUrl;
	private long beaconDate;
	/**
	 * Nothing here increments or resets it; callers change it only through setNearDistance.
	 */
	private int nearDistance;
	private Beacon beacon;

	public long getIndex() {
		return index;
	}

	public void setIndex(long index) {
		this.index = index;
	}

	public long getBeaconId() {
		return beaconId;
	}

	public void setBeaconId(long beaconId) {
		this.beaconId = beaconId;
	}

	public int getUrlJump() {
		return urlJump;
	}

	public void setUrlJump(int urlJump) {
		this.urlJump = urlJump;
	}

	public float getGate() {
		return gate;
	}

	public void setGate(float gate) {
		this.gate = gate;
	}

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getExtraMsg() {
		return extraMsg;
	}

	public void setExtraMsg(String extraMsg) {
		this.extraMsg = extraMsg;
	}

	/**
	 * 服务器返回的跳转地址（jumpUrl）
	 */
	public String getSkipUrl() {
		return skipUrl;
	}

	public void setSkipUrl(String skipUrl) {
		this.skipUrl = skipUrl;
	}

	/**
	 * 服务器给出该展示内容的时间（毫秒）
	 */
	public long getBeaconDate() {
		return beaconDate;
	}

	public void setBeaconDate(long beaconDate) {
		this.beaconDate = beaconDate;
	}

	public int getNearDistance() {
		return nearDistance;
	}

	public void setNearDistance(int nearDistance) {
		this.nearDistance = nearDistance;
	}

	public Beacon getBeacon() {
		return beacon;
	}

	public void setBeacon(Beacon beacon) {
		// Stores the reference it is given; a caller that needs a snapshot can pass a copy made
		// with Beacon's copy constructor.
		this.beacon = beacon;
	}
}
