/*
 * Static helpers for the beacon code. They estimate distance from signal strength, check installed
 * packages and the foreground task, run an upgrade check that opens an upgrade screen, look up
 * resources by reflection, read JSON values with fallback defaults, build MD5 hex digests, post
 * notifications and escape quotes for SQL text. The methods do not depend on each other's state;
 * the only shared state is the notification counter used by sendNotify. Most failures are caught
 * and printed, so callers get a default value instead of an exception.
 */
package com.galronor.beacon.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;

import cn.com.ixrarex.bailianmobile.R;

import com.galronor.beacon.activity.MainActivity;
import com.galronor.beacon.activity.UpgradeSoftwareActivity;
import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.util.HttpRequestServer.ICallBackRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicMethod {

	/**
	 * 根据RSSI和强度，计算信号的距离(单位为米)
	 * 
	 * @param rssiLevels
	 *            Beacon信号强度与距离的等级
	 * @param powerLevel
	 *            Beacon发射功率
	 * @param rssi
	 *            Beacon信号强度
	 * @return 信号距离
	 */
	public static double calculateDistance(int[] rssiLevels, int powerLevel, int rssi) {
		// difVal is rssi minus powerLevel and selects the table entry. Only values from 1 to
		// length-1 index the table directly; zero, negative or too-large differences use the last
		// entry, so an empty table throws ArrayIndexOutOfBoundsException.
		int difVal = (powerLevel - rssi) * -1;
		// The result reduces to 10^(-(level + powerLevel - rssi) / 20). Example: powerLevel -70
		// and rssi -65 give difVal 5; with rssiLevels[5] = 10 the exponent is -3 - 5/20 = -3.25,
		// and 1000 * 10^-3.25 is about 0.56.
		double power = -3 - ((difVal > 0 && difVal < rssiLevels.length) ? (rssiLevels[difVal] + powerLevel - rssi)
				: (rssiLevels[rssiLevels.length - 1] + powerLevel - rssi)) / 20.0;
		return 1000 * Math.pow(10, power);
	}

	/**
	 * 根据RSSI和强度，计算信号的距离(单位为米)
	 * 
	 * @param rssiLevels
	 *            数据库存的Beacon信号强度与距离的等级
	 * @param powerLevel
	 *            Beacon发射功率
	 * @param rssi
	 *            Beacon信号强度
	 * @return 信号距离
	 */
	public static double calculateDistance(String[] rssiLevels, int powerLevel, int rssi) {
		int difVal = (powerLevel - rssi) * -1;
		// Uses the same lookup and formula as the int overload, but a non-numeric entry throws
		// NumberFormatException out of this method.
		double power = -3 - ((difVal > 0 && difVal < rssiLevels.length) ? (Integer.parseInt(rssiLevels[difVal])
				+ powerLevel - rssi) : (Integer.parseInt(rssiLevels[rssiLevels.length - 1]) + powerLevel - rssi)) / 20.0;
		return 1000 * Math.pow(10, power);
	}

	/**
	 * 检测指定包名的应用是否已安装
	 * 
	 * @param packageName
	 *            包名
	 * @param context
	 *            上下文类
	 * @return true or false
	 */
	public static boolean checkInstallPackage(String packageName, Context context) {
		boolean isInstallApp = false;
		try {
			// A package that is not installed makes getPackageInfo throw NameNotFoundException,
			// and the catch turns that into false.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

			if (packageInfo != null) {
				isInstallApp = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInstallApp;
	}

	/**
	 * 检测SDK是否需要更新
	 * 
	 * @param context
	 *            上下文类
	 */
	public static void checkIsUpgradeSoftware(final Context context) {
		try {
			final int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			LogUtil.v("checkIsUpgradeSoftware", "versionCode=" + currentVersionCode);
			// The answer arrives later through the callback, so this method returns before any
			// upgrade decision is made.
			HttpRequestMethod.getInstance().getLatestVersionInfo(context, currentVersionCode, new ICallBackRequest() {

				@Override
				public void setInteractServerResult(int type, String result) {
					if (type == HttpRequestServer.REQUEST_STATUS_SUCCESS) {
						try {
							JSONObject json = new JSONObject(result);
							String descrip = PublicMethod.getJSONToString(json, "updateMsg");
							String downloadUrl = PublicMethod.getJSONToString(json, "newVersionUrl");
							// A missing newVersionNum comes back as -1, so no upgrade screen opens
							// for any non-negative installed version.
							int serverVersionCode = PublicMethod.getJSONToInteger(json, "newVersionNum");

							if (serverVersionCode > currentVersionCode) {
								Intent intent = new Intent(context, UpgradeSoftwareActivity.class);
								intent.putExtra("alert_message", descrip);
								intent.putExtra("download_url", downloadUrl);
								intent.putExtra("version", serverVersionCode);
								// Required because context may be a service or application
								// context, which cannot start an activity outside a new task.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否得到当前正执行的应用信息
	 * 
	 * @param context
	 *            上下文类
	 * @param appsManager
	 *            SDK应用信息
	 * @return
	 */
	public static boolean getCurrentIsBackground(Context context, ArrayList<AppManager> appsManager) {
		boolean result = false;
		boolean getTaskPermission = context.getPackageManager().checkPermission(Manifest.permission.GET_TASKS,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;

		if (getTaskPermission) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (appsManager != null && appsManager.size() > 0) {

				List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
				// getRunningTasks(1) asks for at most the top task. The list is empty while the app
				// has no task (only its services run), which counts as background.
				String cmpNameTemp = runningTaskInfos.isEmpty() ? "" : runningTaskInfos.get(0).topActivity.getClassName().toString();

				// i is declared outside the loop so its final value shows whether the loop broke
				// early, meaning some app id occurs in the top activity's class name.
				int i = 0;
				for (i = 0; i < appsManager.size(); i++) {
					// Apps whose isPush is 2 are ignored, so a match on one of them still counts
					// as background.
					if (appsManager.get(i).getIsPush() != 2) {
						int index = cmpNameTemp.indexOf(appsManager.get(i).getAppId());
						if (index != -1) {
							break;
						}
					}
				}
				// True only when the GET_TASKS permission is granted, the list is non-empty and no
				// considered app matched.
				if (i >= appsManager.size()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 根据类型和名称获取资源id
	 * 
	 * @param context
	 *            上下文类
	 * @param type
	 *            资源类型
	 * @param name
	 *            资源名称
	 * @return
	 */
	public static int getIdByName(Context context, String type, String name) {
		String className = context.getPackageName();
		Class r = null;
		int id = 0;
		try {
			// Loads the R class of the running package, so names resolve against the host app's
			// resources.
			Class<?> rClass = Class.forName(className + ".R");
			Class<?>[] classes = rClass.getClasses();
			for (int i = 0; i < classes.length; i++) {
				// Nested R classes have binary names like "pkg.R$drawable", so the text after "$"
				// is the resource type.
				if (classes[i].getName().split("\\$")[1].equals(type)) {
					r = classes[i];
					break;
				}
			}
			if (r != null) {
				// A missing type leaves r null, and a missing name throws NoSuchFieldException;
				// both paths return 0.
				id = r.getField(name).getInt(r);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 根据关键字从json中解析float类型
	 * 
	 * @param json
	 *            json对象
	 * @param key
	 *            关键字
	 * @return
	 */
	public static float getJSONToFloat(JSONObject json, String key) {
		// The JSON getters return a fallback (-1, -1L, a new Object or "") when the key is missing
		// or cannot be converted. A stored -1 cannot be told apart from the fallback.
		float result = -1;

		try {
			result = (float) json.getDouble(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据关键字从json中解析Integer类型
	 * 
	 * @param json
	 *            json对象
	 * @param key
	 *            关键字
	 * @return
	 */
	public static Integer getJSONToInteger(JSONObject json, String key) {
		Integer result = -1;

		try {
			result = json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据关键字从json中解析Long类型
	 * 
	 * @param json
	 *            json对象
	 * @param key
	 *            关键字
	 * @return
	 */
	public static Long getJSONToLong(JSONObject json, String key) {
		Long result = (long) -1;

		try {
			result = json.getLong(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据关键字从json中解析Object类型
	 * 
	 * @param json
	 *            json对象
	 * @param key
	 *            关键字
	 * @return
	 */
	public static Object getJSONToObject(JSONObject json, String key) {
		Object result = new Object();

		try {
			result = json.get(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据关键字从json中解析String类型
	 * 
	 * @param json
	 *            json对象
	 * @param key
	 *            关键字
	 * @return
	 */
	public static String getJSONToString(JSONObject json, String key) {
		String result = "";

		try {
			// getString also turns non-string values into text, so a number 5 comes back as "5".
			result = json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * MD5加密算法
	 * 
	 * @param text
	 *            待加密字符
	 * @return 加密后字符
	 */
	public static String md5Encrypt(String text) {
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null text throws NullPointerException here, and nothing catches it.
			byte b[] = md.digest(text.getBytes("UTF-8"));
			int i;
			StringBuilder sb = new StringBuilder(b.length * 2);
			for (byte value : b) {
				// Java bytes are signed, so negative values are shifted into 0..255; for example,
				// byte -1 becomes 255 and prints as "ff".
				i = value;
				if (i < 0)
					i += 256;
				// A leading zero keeps every byte at two hex digits, for example 10 becomes "0a",
				// so a successful result has 32 lowercase characters.
				if (i < 16)
					sb.append("0");
				sb.append(Integer.toHexString(i));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Notification id for sendNotify. It is raised after each post so every notification gets a
	 * new id instead of replacing the earlier one. It resets when the process restarts.
	 */
	private static int index = 1;

	@SuppressLint("NewApi")
	// 发送Notification
	public static void sendNotify(Context context, int level, String title, String msg, int icon) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(com.galronor.beacon.util.PublicMethod.getIdByName(context, "drawable", "ic_launcher"))
				.setContentTitle(title).setContentText(msg);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8.0 a notification needs a channel. Creating "beacon_notify" again on
			// later calls leaves the existing channel in place.
			manager.createNotificationChannel(new NotificationChannel("beacon_notify", "Notifications",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId("beacon_notify");
		}
		builder.setTicker("Check变更");
		builder.setNumber(12);
		builder.setAutoCancel(true);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(context, MainActivity.class);
		// The launcher action and category, NEW_TASK and RESET_TASK_IF_NEEDED make a tap behave
		// like opening the app from the launcher.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
		// PendingIntent, which each call refreshes. FLAG_IMMUTABLE is required when targeting
		// Android 12 and later.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);
		LogUtil.hintShort(context, msg);
		manager.notify(index, builder.build());
		index++;
	}

	@SuppressLint("NewApi")
	// 发送Notification
	public static void sendNotifytest(Context context, String title, String msg, int infoIndex) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.add_normal)
				.setContentTitle(title).setContentText(msg);
		builder.setTicker(title);
		builder.setNumber(12);
		builder.setAutoCancel(true);
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);
		// The caller chooses the id, so posting again with the same infoIndex replaces the earlier
		// notification.
		manager.notify(infoIndex, builder.build());
	}

	/**
	 * 过滤SQL特殊字符，防止SQL注入
	 * 
	 * @param param
	 */
	public static String toSqlParam(String param) {
		// Null or whitespace-only input gives "". Other input is returned untrimmed with each
		// single quote doubled, for example it's becomes it''s.
		if (param == null || param.trim().equals(""))
			return "";
		else
			return param.replaceAll("'", "''");
	}
}
