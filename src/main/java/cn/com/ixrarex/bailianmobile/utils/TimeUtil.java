/*
 * Returns the current time formatted as yyyyMMddHHmmss, so 14:05:09 ends in 140509.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtil {

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// Sets the process-wide user.timezone property to GMT+8 on every call.
		System.setProperty("user.timezone", "GMT+8");
		Calendar calendar = Calendar.getInstance();
		return formatter.format(calendar.getTime());
	}
}
