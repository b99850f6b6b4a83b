/*
 * Handles crashes for the process: getInstance lazily creates one shared object, and init must
 * store the Context before any crash because uncaughtException passes it to PhoneInfo.
 * uncaughtException logs the phone info, package version and full stack trace, then ends the
 * process with System.exit(1).
 */
package com.galronor.beacon.util;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashApplication implements Thread.UncaughtExceptionHandler {
	private static CrashApplication instance = null;
	private Context context;

	private CrashApplication() {
	};

	public static CrashApplication getInstance() {
		if (instance == null) {
			instance = new CrashApplication();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String phoneInfo = PhoneInfo.getInstance().getPhoneInfo(context);
		int version = PhoneInfo.getInstance().getPackageVersion(context);

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// Closing flushes the PrintWriter so the StringWriter holds the whole trace before
		// toString reads it.
		printWriter.close();

		String error = writer.toString();

		LogUtil.e("CrashApplication", "系统发生奔溃,错误日志如下" + "PhoneInfo="
				+ phoneInfo + ",version=" + version + ",error=" + error);

		System.exit(1);
	}
}
