/*
 * Stores settings in a single private SharedPreferences file named beacon_service, with one static
 * getter and setter per value type and the key names kept in PreferenceKey. Getters return the
 * given default when a key is absent. Setters write one key and commit it before returning.
 * Callers pass a Context each time, and every context of the app reaches the same file, so values
 * written through one context are read back through any other.
 */
package com.galronor.beacon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtil {
	private static SharedPreferences getPreferences(Context context) {
		return (SharedPreferences) (context.getSharedPreferences(
				"beacon_service", Context.MODE_PRIVATE));
	}
	
	public static boolean getBooleanValue(String key, boolean defaultValue,
			Context context) {
		boolean booleanValue = getPreferences(context).getBoolean(key,
				defaultValue);
		// Boolean reads are also logged through LogUtil.v, so in debug builds they can appear on
		// the log screen and in the log file.
		LogUtil.v("PreferenceUtil", "Key="+key+",Value="+booleanValue);
		return booleanValue;
	}

	public static float getFloatValue(String key, float defaultValue,
			Context context) {
		// SharedPreferences throws ClassCastException when a key holds a value of another type, so
		// each key must always be written and read with the same type.
		return getPreferences(context).getFloat(key, defaultValue);
	}

	public static int getIntValue(String key, int defaultValue, Context context) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static long getLongValue(String key, long defaultValue,
			Context context) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static String getStringValue(String key, String defaultValue,
			Context context) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void setBooleanValue(String key, boolean value, Context context) {
		Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		// commit writes to storage on the calling thread before returning; its success flag is
		// dropped, so a failed write goes unnoticed here.
		editor.commit();
	}

	public static void setFloatValue(String key, float value, Context context) {
		Editor editor = getPreferences(context).edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public static void setIntValue(String key, int value, Context context) {

		Editor editor = getPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void setLongValue(String key, long value, Context context) {
		Editor editor = getPreferences(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void setStringValue(String key, String value, Context context) {
		Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Holds only key constants. The string values are the names stored on disk, so changing one
	 * leaves data saved under the old name unreachable.
	 */
	public class PreferenceKey {
		
		public static final String KEY_SERVICE_HOST = "service_host";
		// 是否初始化过重点区域
		public static final String KEY_ISINITREGION="is_initregion";
		// 是否是checkin
		public static final String KEY_ISCHECKIN="ischeckin";
		// 位置范围上传间隔
		public static final String KEY_UPLOAD_RANGE = "phonerangereportinterval";
		// 最后一次更新位置范围上传的时间 
		public static final String KEY_SETTING_LASTUPDATETIME = "setting_last_updatetime";
		// 获取云端参数服务间隔
		public static final String KEY_SETTING_UPDATETIME = "setting_updatetime";
		// 是否已经发送过广播
		public static final String KEY_ISSENDBROAD="issendbroad";
		public static final String KEY_UID = "uid";
		public static final String KEY_USERTAG = "usertag";
		// 是否启动过beacon服务
		public static final String KEY_ISSTARTSERVICE = "isstartservice";
		public static final String KEY_SENDBRAODTIME = "sendbraodtime";
		// 最后存储上传rx的时间戳
		public static final String KEY_LASTBEACONINFOTIME = "lastbeaconinfotime";
		// 最后一次请求的RX间隔时间
		public static final String KEY_RXP = "rxp";
		// 是否更新过RX时间
		public static final String KEY_UPDATERXPTIME = "updaterxptime";
		// 解绑uid
		public static final String KEY_UNBINDUID = "unbindid";
		// 当前运行程序的包名
		public static final String KEY_CURRENTRUNPACKAGE = "current_runpackage";
		// lastbeacon 名称
		public static final String KEY_LASTBEACONNUM = "lastbeaconnum";
		// 当前的绑定用户
		public static final String KEY_CURRENT_BINDUSER = "binduserid";
		// 当前的checkin项目
		public static final String KEY_CURRENT_CHECKINCP = "current_checkincp";
		// 当前的checkinareaid
		public static final String KEY_CURRENT_CHECKINAREAID= "current_checkin_areaid";
		// 当前的sdkversion
		public static final String KEY_CURRENT_SAVESDKVERSION= "sdkversion";
		
		public static final String KEY_UNLIMITEDPUSH= "unlimited_push";
	}
}
