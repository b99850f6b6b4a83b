/*
 * Stand-in for the AMap (Gaode) location SDK's com.amap.api.location.AMapLocationClient, which is
 * not served. There is no positioning here: the fix is the point that the setting names, the
 * system property "amap.location" as "latitude,longitude" (for example "31.2304,121.4737"), read at
 * each report, so a run or a test sets where the device is. Without the setting, or with a value
 * that is not two numbers, each report is a failure (error code 13), as the SDK reports when it has
 * nothing to locate by. Like the SDK, reports reach the listener on the main thread after
 * startLocation returns: once with setOnceLocation(true), else every interval until stopLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	/** 设置位置的系统属性名，值为 "纬度,经度" */
	public static final String LOCATION_PROPERTY = "amap.location";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			if (option.isOnceLocation()) {
				started = false;
			} else {
				handler.postDelayed(this, option.getInterval());
			}
			AMapLocationListener l = listener;
			if (l != null) {
				l.onLocationChanged(locate());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	/**
	 * No API key or location permission is checked before reports start, so a fix here depends
	 * only on the property; the SDK reports an error code instead when its key fails or the
	 * location permission is missing.
	 */
	public void startLocation() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	/** The fix of the setting, or a failure when it names no point. */
	private static AMapLocation locate() {
		AMapLocation location = new AMapLocation("lbs");
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value != null) {
			String[] parts = value.split(",");
			if (parts.length == 2) {
				try {
					double latitude = Double.parseDouble(parts[0].trim());
					double longitude = Double.parseDouble(parts[1].trim());
					location.setLatitude(latitude);
					location.setLongitude(longitude);
					location.setTime(System.currentTimeMillis());
					return location;
				} catch (NumberFormatException e) {
					// falls through to the failure below
				}
			}
		}
		location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
		location.setErrorInfo("定位失败：未设置位置（系统属性 " + LOCATION_PROPERTY + "）");
		return location;
	}
}
