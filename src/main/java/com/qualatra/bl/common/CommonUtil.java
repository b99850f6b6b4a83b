/*
 * Static helpers with shared state. init() must run before getContext() returns anything but null
 * and before userinfo carries the app version and dpi. userinfo is one mutable object shared by
 * every request; init never fills mac, username or device, so they stay "" until assigned
 * directly. The remaining methods keep no state and take their Context from the caller.
 */
package com.qualatra.bl.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qualatra.nimapapi.geometry.CodeNamePair;

import org.apache.cordova.utils.ActivityUtils;

/**
 * 室内地图模块的公共工具: 路径, 尺寸换算, 提示, 用户信息 (随每个服务器请求发送).
 */
public class CommonUtil {

	private static final String TAG = "IndoorMap";

	/** 地图默认中心 (经度/纬度) 的存储键前缀, 后接 indoorId */
	public static final String MAP_DEFAULT_X = "MAP_DEFAULT_X_";
	/**
	 * Used as this prefix plus the indoorId, e.g. MAP_DEFAULT_Y_12 for indoor map 12.
	 */
	public static final String MAP_DEFAULT_Y = "MAP_DEFAULT_Y_";
	/** 已解压的内置数据对应的 nav_version */
	public static final String VERSION = "VERSION";
	/** 内置数据已解压的标志 */
	public static final String ISFRIST = "ISFRIST";
	/** 帮助提示已看过的标志 */
	public static final String HELPFRIST = "HELPFRIST";

	public static Gson g = new Gson();

	/** 用户信息, 随版本检查, 商户更新和定位记录上传发送 */
	public static class UserInfo {
		/**
		 * Fields start as "" rather than null, so Gson writes every field as an empty string
		 * instead of omitting it as it would a null.
		 */
		public String mac = "";
		public String username = "";
		public String device = "";
		public String appVersion = "";
		public String dpi = "";
	}

	public static UserInfo userinfo = new UserInfo();

	private static Context appContext;

	/**
	 * 记下应用 Context (服务器地址设置从其资源读取), 并填入用户信息中的应用版本和屏幕密度.
	 */
	public static synchronized void init(Context context) {
		if (context == null) {
			return;
		}
		// The application context is kept rather than the caller's, so a passed Activity is not
		// held after it finishes.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		try {
			PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			// A null versionName or a failed package lookup both store "".
			userinfo.appVersion = info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			userinfo.appVersion = "";
		}
		userinfo.dpi = String.valueOf(appContext.getResources().getDisplayMetrics().densityDpi);
	}

	/** init 记下的应用 Context, 未初始化时为 null */
	static synchronized Context getContext() {
		return appContext;
	}

	public static float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The 0.5 serves callers that cast to int, turning truncation into rounding: 3dp at
		// density 1.5 gives 4.5, plus 0.5 gives 5.0, which casts to 5.
		return dpValue * scale + 0.5f;
	}

	/** null, 空串和只含空白的串都算空 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 与营销信息写入方 (ActivityUtils.getAppPath) 相同的数据根目录 */
	public static String getAppPath(Context context) {
		return ActivityUtils.getAppPath(context);
	}

	public static void log(String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static boolean isNetworkAvaliable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a connected network counts; one that is still connecting reports unavailable.
		return info != null && info.isConnected();
	}

	/** 分类名称与其图标 (drawable 名称); 出入口排在出口和入口之前 */
	private static final String[][] FILTER_DRAWABLES = {
		{ "直梯", "nav_dianti" }, { "电梯", "nav_dianti" }, { "扶梯", "nav_futi" }, { "步行梯", "nav_buxingti" },
		{ "楼梯", "nav_buxingti" }, { "卫生间", "nav_weishengjian" }, { "洗手间", "nav_weishengjian" },
		{ "服务台", "nav_fuwutai" }, { "收银台", "nav_shouyintai" }, { "取款机", "nav_zizhuqukuanji" },
		{ "ATM", "nav_zizhuqukuanji" }, { "出入口", "nav_churukou" }, { "出口", "nav_chukou" }, { "入口", "nav_rukou" } };

	/**
	 * 分类网格的图标: 设施分类 (电梯, 扶梯, 卫生间...) 返回其 drawable 名称, 其他分类返回 "".
	 */
	public static String isFilterDrawable(CodeNamePair pair) {
		if (pair == null || isBlank(pair.getName())) {
			return "";
		}
		// Substring match where the first entry wins: "东出入口" contains "入口" but matches "出入口" first
		// and gets nav_churukou, while "自动扶梯" gets nav_futi.
		for (String[] f : FILTER_DRAWABLES) {
			if (pair.getName().contains(f[0])) {
				return f[1];
			}
		}
		return "";
	}
}
