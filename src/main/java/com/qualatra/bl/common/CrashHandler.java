/*
 * Installs one process-wide handler for uncaught exceptions. It writes the thread name and stack
 * trace to the log and to a file named by timestamp under the app path, then passes the exception
 * on to whichever default handler was set before. getInstance returns the single shared instance.
 * init must run before a crash, because uncaughtException reads the context that init stores.
 */
package com.qualatra.bl.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 室内地图页面的异常捕获: 未捕获的异常写入 <appPath>/mht_bl/crash/crash_<时间>.txt, 然后交给原来的处理者.
 * init 同时初始化模块的公共信息 (CommonUtil.init).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public synchronized void init(Context ctx) {
		// Keeps the application context so that a crashing Activity is not held. It falls back to
		// ctx itself when there is no application context.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		CommonUtil.init(ctx);
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This guard makes repeated init calls harmless. Without it, a second call would record
		// this handler as its own predecessor, and uncaughtException would call itself forever.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.flush();
			CommonUtil.log(sw.toString());
			File dir = new File(CommonUtil.getAppPath(context) + File.separator + "mht_bl" + File.separator + "crash");
			// The directory is reused when it exists and created when it doesn't. If it can't be
			// made, the report goes only to the log.
			if (dir.isDirectory() || dir.mkdirs()) {
				// The name has one-second resolution, so two crashes in the same second write to
				// the same file and the later one replaces the earlier.
				String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
				try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
					out.write(sw.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Throwable e) {
			// Any failure while reporting is swallowed here, so the original exception still
			// reaches the previous handler below.
			e.printStackTrace();
		}
		// When no handler was set before init, nothing more happens after the report.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
