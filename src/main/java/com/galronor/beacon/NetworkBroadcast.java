/*
 * Keeps connectivity in one static NETWORK_STATUS value that every receiver instance shares. Each
 * broadcast recomputes the status with getNetworkStatus. Only a change from no network to any
 * network starts uploadOffLineChecked. That method walks the scan manager's bound apps, reads each
 * app's stored check-in rows and sends them in one request per app, with a callback built from the
 * newest row.
 */
package com.galronor.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.model.UpLoadChecked;
import com.galronor.beacon.util.HttpRequestMethod;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.SDKInteraction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络状态广播。NETWORK_STATUS：1 移动网络，2 WIFI等其他网络，3 无网络。
 * Without a network, check-ins are stored in the uploadchecked table; when the network comes back
 * the stored ones are reported.
 */
public class NetworkBroadcast extends BroadcastReceiver {

	public static final int NETWORK_MOBILE = 1;
	public static final int NETWORK_OTHER = 2;
	public static final int NETWORK_NONE = 3;

	/**
	 * Starts as NETWORK_OTHER, so if the process starts offline, the first reconnect sees no
	 * change from NETWORK_NONE and uploads nothing.
	 */
	public static int NETWORK_STATUS = NETWORK_OTHER;

	@SuppressWarnings("deprecation")
	public static int getNetworkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing ConnectivityManager or no connected active network both count as NETWORK_NONE.
		// A connected network of any type other than mobile, such as WiFi or Ethernet, gives
		// NETWORK_OTHER.
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_OTHER;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int oldStatus = NETWORK_STATUS;
		NETWORK_STATUS = getNetworkStatus(context);
		LogUtil.v("NetworkBroadcast", "网络状态:" + oldStatus + "->" + NETWORK_STATUS);
		if (oldStatus == NETWORK_NONE && NETWORK_STATUS != NETWORK_NONE) {
			uploadOffLineChecked(context);
		}
	}

	/**
	 * 网络恢复后上报离线保存的签到记录
	 */
	public static void uploadOffLineChecked(Context context) {
		ArrayList<AppManager> appManagers = BeaconScanProccessManager.getInstance().getAppManagers();
		for (int i = 0; i < appManagers.size(); i++) {
			AppManager appManager = appManagers.get(i);
			if (appManager.getIsPush() == 2) {
				continue;
			}
			ArrayList<UpLoadChecked> list = SDKInteraction.getUpLoadCheckedsByUserId(context, appManager.getAppId(),
					appManager.getuId());
			if (list == null || list.size() <= 0) {
				continue;
			}
			JSONArray checkinouts = SDKInteraction.getOffLineChecked(list, new JSONArray());
			// The newest stored row supplies the app info JSON, the checked state and the beacon
			// id for the callback; an entry that does not parse falls back to an empty JSONObject.
			UpLoadChecked last = list.get(list.size() - 1);
			JSONObject appinfo;
			try {
				appinfo = new JSONObject(last.getEntry());
			} catch (Exception e) {
				appinfo = new JSONObject();
			}
			JSONArray positions = new JSONArray();
			HttpRequestMethod.getInstance().newUpLoadCheckInOut(context, checkinouts, positions, appManager.getAppId(),
					appManager.getuId(), "", new SDKInteraction.CheckInOrOutCallBack(context, appManager, appinfo,
							last.getChecked(), checkinouts.toString(), "", positions, last.getBeaconid(),
							last.getChecked() == SDKInteraction.CHECKED_STATUS_CHECKIN));
		}
	}
}
