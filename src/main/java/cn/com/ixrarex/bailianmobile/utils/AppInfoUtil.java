/*
 * Looks up this package's own info with flags 0. Both a null versionName and NameNotFoundException
 * map to "", so callers never get null.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息.
 */
public class AppInfoUtil {

	/** 本应用的版本名(manifest 的 versionName), 取不到时为 "" */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
