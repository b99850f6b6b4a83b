/*
 * Static logging switch: w forwards to Logcat, and the file-log flag is volatile so a change made
 * on one thread is seen by the others.
 */
package jxl.LocalLocateCore.protocol;

import android.util.Log;

/**
 * 定位模块的日志开关：w 输出到 Logcat；isLogFile 为 true 时 LGY_Handler 把每次定位用到的
 * 扫描结果写入 /sdcard/0log/ 下的日志文件（默认关闭）。
 */
public class LogDebug {

	private static volatile boolean isLogFile = false;

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static boolean getIsLogFile() {
		return isLogFile;
	}

	public static void setIsLogFile(boolean logFile) {
		isLogFile = logFile;
	}
}
