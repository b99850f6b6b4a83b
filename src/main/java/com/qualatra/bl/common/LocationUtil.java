/*
 * Keeps the latest device location from the platform LocationManager and uses it to ask the indoor
 * server for nearby buildings. The constructor initializes CommonUtil, which getNearBuildingList
 * needs for the user info and the server URL. start seeds location from the last known fixes and
 * then keeps it current through the listener; stop unsubscribes. The location field is written on
 * the looper thread and read by getPostion and getNearBuildingList, which see whatever fix arrived
 * last. Results are JSON strings: either the server's reply or one built by result with a negative
 * returnCode.
 */
package com.qualatra.bl.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;

/**
 * 室内定位服务的工具类: 手机当前位置 (系统定位), 以及从室内地图服务器查询附近有室内地图的建筑.
 * start 在调用线程的 Looper 上 (没有时在主线程) 订阅位置更新, stop 取消.
 */
public class LocationUtil {

	/** 定位服务器环境: 1 测试环境, 0 正式环境 */
	private static int serverEnv;

	/** 没有位置时 getNearBuildingList 的返回码 */
	public static final int NO_LOCATION = -2;
	/** 服务器无应答时 getNearBuildingList 的返回码 */
	public static final int SERVER_ERROR = -1;

	private final LocationManager locationManager;
	private Location location;

	/**
	 * Only onLocationChanged does anything. A provider being disabled leaves the last fix in
	 * place.
	 */
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			location = l;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationUtil(Context context) {
		CommonUtil.init(context);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 选择定位服务器环境 (R.string.debuggable).
	 */
	public static void configServerEnv(int debuggable) {
		// The value is static, so it applies to every instance and is sent as serverEnv in each
		// nearBuildings request.
		serverEnv = debuggable;
	}

	/** 订阅网络和 GPS 位置更新, 先取最近一次已知位置; 没有定位权限时只是不更新 */
	public void start() {
		if (locationManager == null) {
			return;
		}
		// requestLocationUpdates needs a looper. A background thread without one gets its
		// callbacks on the main thread instead.
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					// Updates come at most every 2000 ms, with no minimum distance.
					locationManager.requestLocationUpdates(provider, 2000, 0, listener, looper);
				}
				// The last known fix is read even when the provider is off, and the newer fix
				// wins. For example, a network fix at time 5000 beats a GPS fix at time 3000.
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// Missing permission throws SecurityException. It is caught for each provider, so
				// the other provider is still tried.
				CommonUtil.log("location " + provider + ": " + e);
			}
		}
	}

	public void stop() {
		if (locationManager != null) {
			try {
				// Removing the listener stops both providers at once, since both were registered
				// with it.
				locationManager.removeUpdates(listener);
			} catch (SecurityException e) {
				CommonUtil.log("location stop: " + e);
			}
		}
	}

	/** 当前位置 {"returnCode":0,"lon","lat","accuracy","provider","time"}; 没有位置时为 "" */
	public String getPostion() {
		// The fix is copied to a local so that the null check and the reads use the same fix, even
		// if the listener replaces it meanwhile.
		Location l = location;
		if (l == null) {
			// Returns an empty string, not JSON, until a fix exists.
			return "";
		}
		JsonObject o = new JsonObject();
		o.addProperty("returnCode", 0);
		o.addProperty("lon", l.getLongitude());
		o.addProperty("lat", l.getLatitude());
		o.addProperty("accuracy", l.getAccuracy());
		o.addProperty("provider", l.getProvider());
		o.addProperty("time", l.getTime());
		return o.toString();
	}

	/**
	 * 附近 distance 米内有室内地图的建筑, 按距离排序: 服务器应答
	 * {"returnCode":0,"buildings":[{"mid","indoorId","name","cityCode","lon","lat","distance"}]}.
	 * lon/lat 为空时用当前位置, cityCode 为空时不限城市. 没有位置时 returnCode -2, 服务器无应答时 -1.
	 */
	public String getNearBuildingList(String lon, String lat, double distance, String cityCode) {
		double x, y;
		// Explicit coordinates are used only when both are non-blank. If either one is blank, the
		// device fix is used instead.
		if (!CommonUtil.isBlank(lon) && !CommonUtil.isBlank(lat)) {
			try {
				x = Double.parseDouble(lon.trim());
				y = Double.parseDouble(lat.trim());
			} catch (NumberFormatException e) {
				// An unparsable coordinate reports NO_LOCATION rather than falling back to the
				// device fix.
				return result(NO_LOCATION, "位置无效");
			}
		} else if (location != null) {
			x = location.getLongitude();
			y = location.getLatitude();
		} else {
			return result(NO_LOCATION, "定位失败");
		}
		JsonObject req = new JsonObject();
		req.addProperty("lon", x);
		req.addProperty("lat", y);
		req.addProperty("distance", distance);
		// A null cityCode is sent as an empty string, which means no city filter.
		req.addProperty("cityCode", cityCode == null ? "" : cityCode);
		req.addProperty("serverEnv", serverEnv);
		req.addProperty("mac", CommonUtil.userinfo.mac);
		req.addProperty("device", CommonUtil.userinfo.device);
		req.addProperty("appVersion", CommonUtil.userinfo.appVersion);
		// The reply passes through unparsed, so any non-null body is returned even when its
		// returnCode is not 0.
		String resp = HttpUtils.postJson("nearBuildings", req.toString());
		if (resp == null) {
			return result(SERVER_ERROR, "服务器无应答");
		}
		return resp;
	}

	private static String result(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("returnCode", code);
		o.addProperty("msg", msg);
		return o.toString();
	}
}
