/*
 * Called whenever the scan service runs. It refreshes the shared hour and minute, records this
 * package as the one running the scan, re-registers the SDK broadcasts and then logs the refreshed
 * time.
 */
package com.galronor.beacon;

import android.content.Context;

import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;

/**
 * 扫描服务运行时的通知：记录运行扫描服务的应用，更新扫描计划所用的当前时间，
 * 并确保SDK的广播已注册（服务被系统重新启动时应用可能还没有初始化SDK）。
 */
public class ScanTime {

	private ScanTime() {
	}

	/**
	 * 注册监听广播
	 */
	public static void notifyServiceRun(Context context, Constants.CheckInState checkState) {
		StartBeaconBroadcast.updateTime();
		PreferenceUtil.setStringValue("current_runpackage", context.getPackageName(), context);
		InitGalronorBeacon.getInstance().registerBroadcast(context);
		LogUtil.v("ScanTime", "扫描服务运行,CheckInState=" + checkState + ",当前时间:" + StartBeaconBroadcast.currentHost + ":"
				+ StartBeaconBroadcast.currentMinute);
	}
}
