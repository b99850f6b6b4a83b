/*
 * Two getCurrentTime overloads: one formats the current moment with a pattern under Locale.CHINA,
 * the other returns epoch milliseconds.
 */
package cn.com.ixrarex.bailianmobile.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具.
 */
public class DateUtil {

	/** 按格式返回当前时间, 如 "yyyyMMddHHmmss" */
	public static String getCurrentTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** 当前时间(毫秒) */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
