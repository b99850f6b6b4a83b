/*
 * Routes debug text to three places: Android logcat, a timestamped file under a log directory, and
 * an on-screen TextView with a StringBuffer copy. Most entry points do nothing unless
 * InitGalronorBeacon.IS_DEBUG is set. Each one then compares its own fixed number with logLevel to
 * decide whether writeLog appends the line to the file. open must run before anything reaches the
 * file, because writeLog writes nothing while logWriter is null. All state is static, and the
 * class also builds the one hint dialog that may be on screen at a time.
 */
package com.galronor.beacon.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.galronor.beacon.BeaconCacheManager;
import com.galronor.beacon.BeaconScanProccessManager;
import com.galronor.beacon.InitGalronorBeacon;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUtil {
	private static LogUtil instance = null;
	/**
	 * Chooses which lines are mirrored on screen. v hides output for -2 and -4. outputDebugLog
	 * mirrors a line when this equals the volId passed in, and outputDebugWeChat mirrors when it
	 * is -5.
	 */
	public static long outLogAreaId = -1;
	public static long lastOutLogAreaId=-1;
	/**
	 * Collects every line that v appends to textShow.
	 */
	public static StringBuffer mArrayLogs = new StringBuffer();
	
	private static String logPath;
	private static Writer logWriter;
	/**
	 * A file write happens when logLevel is at or below the calling method's number: v 1, d 2, i
	 * 3, w 4, e 5, check-in output 6. At 1 every level reaches the file. At 3, v and d still go to
	 * logcat but skip the file.
	 */
	private static int logLevel = 1;
	private static SimpleDateFormat sdf;
	/**
	 * Set by the screen that shows logs; while it is null, v writes only to logcat and the file.
	 */
	public static TextView textShow = null;
	private static Handler handler  = null;
	public static AlertDialog dialog =null;
	/**
	 * Runs only on the first open call. It flushes and closes any writer left over and clears it
	 * so open can create a fresh one.
	 */
	private LogUtil(String logPath) {
		LogUtil.logPath = logPath;
		if (logWriter != null) {
			try {
				logWriter.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				logWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		logWriter = null;
	}
	
	/**
	 * Synchronized on the class so lines from different threads never mix inside one file line.
	 * Each line is "timestamp   tag   text" plus a newline, flushed at once so the file stays
	 * current if the process dies.
	 */
	private static synchronized void writeLog(String tag, String logText) {
		
		try {
			if (logWriter != null) {
				logWriter.write(sdf.format(System.currentTimeMillis()) + "   ");
				logWriter.write(tag + "   ");
				logWriter.write(logText);
				logWriter.write("\n");
				logWriter.flush();
			}
		}catch(Exception e){
			try {
				// reopen the log file when the writer has been closed
				if(e.getMessage().toLowerCase(Locale.ENGLISH).indexOf("closed") != -1){
					// The instance already exists here, so open builds the new file in the
					// directory from the first open call, not in SAVEFILE_BASE if the two differ.
					open(InitGalronorBeacon.SAVEFILE_BASE);
					if (logWriter == null) {
						return;
					}
					logWriter.write(tag + "   ");
					logWriter.write(sdf.format(new Date()) + "   ");
					logWriter.write(logText);
					logWriter.write("\n");
					logWriter.flush();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * The writer is closed but not cleared. A closed BufferedWriter throws an IOException saying
	 * the stream is closed, so the next writeLog goes through the reopen path and starts a new
	 * file.
	 */
	public static void close() throws IOException {
		if (logWriter != null) {
			logWriter.close();
		}
	}

	/**
	 * The tag is the class name of t, or t itself when t is a String; t must be non-null because
	 * getClass runs first. The same tag rule applies to every level method. The file gets the line
	 * at logLevel 2 or less.
	 */
	public static void d(Object t, String msg) {
		if (InitGalronorBeacon.IS_DEBUG) {
			String method = t.getClass().getName();
			if(t instanceof String){
				method = t.toString();
			}
			Log.d(method, msg);
			if (logLevel <= 2) {
				writeLog(method, msg);
				
			}
		}
	}
	
	/**
	 * The file gets the line at logLevel 5 or less.
	 */
	public static void e(Object t, String msg) {
		if (InitGalronorBeacon.IS_DEBUG) {
			String method = t.getClass().getName();
			if(t instanceof String){
				method = t.toString();
			}
			Log.e(method, msg);
			if (logLevel <= 5) {
				writeLog(method, msg);
			}
		}
	}

	/**
	 * The context is not used. In debug builds the message goes only to the file, tagged hintLong,
	 * and not to logcat or the screen.
	 */
	public static void hintLong(Context context, String msg) {
		if (InitGalronorBeacon.IS_DEBUG) {
			writeLog("hintLong", msg);
		}
	}

	public static void hintShort(Context context, String msg) {
		if (InitGalronorBeacon.IS_DEBUG) {
			writeLog("HintShort", msg);
		}
	}
	
	public static void i(Object t, String msg) {
		if (InitGalronorBeacon.IS_DEBUG) {
			String method = t.getClass().getName();
			if(t instanceof String){
				method = t.toString();
			}
			Log.i(method, msg);
			if (logLevel <= 3) {
				writeLog(method, msg);
			}
		}
	}
	
	/**
	 * The instance is created only on the first call, so later calls ignore their logPath
	 * argument. Every call starts a new file named by appending MMdd_HHmm_ss directly to logPath,
	 * so logPath needs a trailing separator for the file to land inside the directory. Two calls
	 * in the same second reuse one name, and FileWriter truncates that file.
	 */
	public static LogUtil open(String logPath) throws IOException {
		if (instance == null) {
			instance = new LogUtil(logPath);
		}
		
		File dir = new File(LogUtil.logPath);
		if (!dir.exists()) {
			// mkdir creates only the last directory level; if a parent is missing, opening the
			// file below throws IOException.
			dir.mkdir();
		}
		sdf = new SimpleDateFormat("[yy-MM-dd HH:mm:ss SSS]: ");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MMdd_HHmm_ss");
		File file = new File(LogUtil.logPath + sdf2.format(System.currentTimeMillis()));
		
		logWriter = new BufferedWriter(new FileWriter(file),2048);
		
		return instance;
	}
	
	/**
	 * Ignores IS_DEBUG and logLevel: it always logs to logcat at verbose level and to the file
	 * when a writer is open.
	 */
	public static void out(Object t, String msg) {
		
		String method = t.getClass().getName();
		if(t instanceof String){
			method = t.toString();
		}
		Log.v(method, msg);
		writeLog(method, msg);
	}
	

	/**
	 * Beacon push tag 日志
	 * @param msg
	 */
	public static void outBeaconShowToOutLog(String exTag ,String msg){
		if(InitGalronorBeacon.IS_DEBUG){
			// Passing through v means the line can also reach the screen and the file.
			LogUtil.v(exTag , msg );
			if(msg == null || outLogAreaId == -1){
				return ;
			}
		}
	}
	
	/**
	 * CheckIn/out结果写入日志
	 * @param msg
	 */
	public static void outCheckInOrOutLog(String msg){
		if(InitGalronorBeacon.IS_DEBUG){
			// Six is the highest number in this class, so check-in results reach the file at any
			// logLevel up to 6.
			if(logLevel <= 6){			
				writeLog("CheckIn/CheckOut Result",msg);
			}
		}
	}
	
	public static void outHint(String msg){
		Log.v("OutHint", msg);
		if(InitGalronorBeacon.IS_DEBUG){
			writeLog("OutHint",msg);
		}
	}

	/*
	推导Checkin/checkout 用
	 */	
	public static void outputDebugLog(String msg){
		if (InitGalronorBeacon.IS_DEBUG) {
			if(logLevel <= 6){	
				writeLog("推导CheckIn/CheckOut",msg);
			}
		}
	}
	
	/**
	 * Writes "volId:areaId" as the tag and "<state>:tag" as the text, where the state string comes
	 * from BeaconCacheManager for isCheckin. With volId 12, areaId 3 and tag "enter", the file
	 * line is tagged "12:3". The same line goes to the screen through v while outLogAreaId is 12.
	 */
	public static void outputDebugLog(boolean isCheckin, long volId,long areaId,String tag,String msg){  
		if (InitGalronorBeacon.IS_DEBUG) {
			String strCheckinout=BeaconCacheManager.getInstance().getCheckInOrCheckOut(isCheckin);
			if(LogUtil.outLogAreaId ==volId){
				if (mArrayLogs != null ) {
					v(volId + ":"+ areaId, strCheckinout + ":" +  tag);
				}
			}
			if(logLevel <= 6){	
				writeLog(volId + ":"+ areaId,strCheckinout + ":" +  tag);
			}
		}
	}
	
	/**
	 * Produces the same file line as outputDebugLog, but the screen copy appears only while
	 * outLogAreaId is -5, whatever volId is.
	 */
	public static void outputDebugWeChat(boolean isCheckin, long volId,long areaId,String tag,String msg){  
		if (InitGalronorBeacon.IS_DEBUG) {
			String strCheckinout=BeaconCacheManager.getInstance().getCheckInOrCheckOut(isCheckin);
			if(LogUtil.outLogAreaId ==-5){
				if (mArrayLogs != null ) {
					v(volId + ":"+ areaId, strCheckinout + ":" +  tag);
				}
			}
			if(logLevel <= 6){	
				writeLog(volId + ":"+ areaId,strCheckinout + ":" +  tag);
			}
		}
	}
	
	
	/**
	 * Cancels any dialog already showing, so at most one is held in LogUtil.dialog. Button labels
	 * are looked up by resource name: confirm and cancel normally, yes and not for dialogType 2.
	 * For type 2 the positive button also starts Bluetooth. dialogType 0 gets only the positive
	 * button; every other value also gets a negative one.
	 */
	public  synchronized static  void showHintDialog(String title , String content , Context context ,final int dialogType) {
		if(dialog !=null){
			dialog.cancel();
			dialog = null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(content);
		int confirmTxtId = PublicMethod.getIdByName(context, "string", "confirm");
		int cancelTxtId = PublicMethod.getIdByName(context, "string", "cancel");
		if(dialogType == 2){
			confirmTxtId=PublicMethod.getIdByName(context, "string","yes");
			cancelTxtId=PublicMethod.getIdByName(context, "string","not");
		}
		builder.setPositiveButton(confirmTxtId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(dialogType == 2){
					//开启低功耗蓝牙
					BeaconScanProccessManager.getInstance().startBlueTooth(true);
				}
				dialog.cancel();
				// Clearing the static reference lets the next call skip the cancel step.
				LogUtil.dialog = null;
			}
		});
		if(dialogType != 0){
			builder.setNegativeButton(cancelTxtId,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							LogUtil.dialog = null;
						}
					});
		}
		LogUtil.dialog  = builder.create();
		// A system window lets the dialog show from a non-activity context; it needs the
		// SYSTEM_ALERT_WINDOW permission. From API 26 only TYPE_APPLICATION_OVERLAY is allowed.
		LogUtil.dialog.getWindow().setType(android.os.Build.VERSION.SDK_INT >= 26
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		LogUtil.dialog.show();
	}
	
	public static void v(Object t, String msg) {
		if (InitGalronorBeacon.IS_DEBUG) {
			String method = t.getClass().getName();
			if(t instanceof String){
				method = t.toString();
			}
			Log.v(method, msg);
			// 测试工具的日志区（MainActivity设置textShow）：暂停(-2)或关闭(-4)日志时不显示
			if (textShow != null && outLogAreaId != -2 && outLogAreaId != -4) {
				final String line = method + ":" + msg + "\n";
				mArrayLogs.append(line);
				// The Handler is bound to the main looper, so textShow is always updated on the UI
				// thread whichever thread called v. The final line string is captured for the
				// posted runnable.
				if (handler == null) {
					handler = new Handler(Looper.getMainLooper());
				}
				handler.post(new Runnable() {
					public void run() {
						textShow.append(line);
					}
				});
			}
			if (logLevel <= 1) {
				writeLog(method, msg);
			}
		}
	}

	public static void w(Object t, String msg) {
		if (InitGalronorBeacon.IS_DEBUG) {
			String method = t.getClass().getName();
			if(t instanceof String){
				method = t.toString();
			}
			Log.w(method, msg);
			if (logLevel <= 4) {
				writeLog(method, msg);
			}
		}
	}

}
