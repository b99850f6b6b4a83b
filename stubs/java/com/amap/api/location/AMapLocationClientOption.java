/*
 * Stand-in for the AMap (Gaode) location SDK's com.amap.api.location.AMapLocationClientOption,
 * which is not served: how often and how many times an AMapLocationClient reports.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	/** 定位模式（此处只记下，不影响结果） */
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	private long interval = 2000;
	private boolean onceLocation;
	private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

	/** 连续定位的间隔（毫秒） */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	/**
	 * Package-private here, as is isOnceLocation; the AMap class makes both getters public.
	 */
	long getInterval() {
		return interval;
	}

	/** true 时只报告一次 */
	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	boolean isOnceLocation() {
		return onceLocation;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
		this.locationMode = locationMode;
		return this;
	}
}
