/*
 * Returns the screen width in pixels, read from the context's display metrics.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.content.Context;

/**
 * 设备信息.
 */
public class DeviceInfoUtil {

	/** 屏幕宽度(像素) */
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
