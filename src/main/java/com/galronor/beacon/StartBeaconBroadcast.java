/*
 * One receiver dispatches by action. Time broadcasts refresh the shared hour and minute, screen
 * and airplane broadcasts update static flags, the restart action turns Bluetooth back on, and the
 * bind action upserts an AppManager row. Saving a bind reloads the scan manager's app list and
 * then replays any check-in parked in SDKInteraction.lastObject, in that order.
 */
package com.galronor.beacon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galronor.beacon.database.AppManagerDatabaseAgent;
import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.model.Area;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.SDKInteraction;

import java.util.Calendar;

import org.json.JSONArray;

/**
 * 时间、屏幕、飞行模式、蓝牙重启和绑定用户的广播。
 * currentHost/currentMinute hold the current hour and minute for the scan schedule (night mode
 * from 22:00 to 9:00); the bind broadcast of HttpRequestMethod.bindAppUser stores the bound app in
 * the appmanager table, so check-ins are reported for it.
 */
public class StartBeaconBroadcast extends BroadcastReceiver {

	public static final String ACTION_BLUETOOTH_RESTART = "com.galronor.beacon.BLUETOOTH_RESTART";
	public static final String ACTION_BIND_APPUSER = "com.galronor.beacon.BIND_APPUSER";

	/** 当前小时（0-23） */
	public static int currentHost = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	/** 当前分钟 */
	public static int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
	/** 屏幕是否点亮 */
	public static boolean isScreenOn = true;
	/** 是否为飞行模式 */
	public static boolean isAirplane = false;

	/**
	 * 按当前时间更新currentHost和currentMinute
	 */
	public static void updateTime() {
		// Hour and minute come from one Calendar so they belong to the same instant; two separate
		// reads at 10:59:59.9 could give hour 10 with minute 0.
		Calendar calendar = Calendar.getInstance();
		currentHost = calendar.get(Calendar.HOUR_OF_DAY);
		currentMinute = calendar.get(Calendar.MINUTE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED)
				|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
			updateTime();
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			isScreenOn = true;
			// 用户点亮屏幕时，检出状态下提前一次扫描
			BeaconScanProccessManager.getInstance().onlyStartOneScan(false);
		} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			isScreenOn = false;
		} else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
			// A missing extra reads as false, i.e. not in airplane mode.
			isAirplane = intent.getBooleanExtra("state", false);
		} else if (action.equals(ACTION_BLUETOOTH_RESTART)) {
			// 蓝牙被SDK关闭后，定时重新打开
			if (BeaconScanProccessManager.getInstance().startBlueTooth(true)) {
				// The auto-close flag is cleared only when Bluetooth actually started; after a
				// failed start it stays set.
				BeaconScanProccessManager.getInstance().setAutoCloseBlueTooth(false);
			}
		} else if (action.equals(ACTION_BIND_APPUSER)) {
			saveAppManager(context, intent);
		}
	}

	/**
	 * 保存绑定用户的应用，重新读取应用列表，并补发绑定前暂存的签到
	 */
	private void saveAppManager(Context context, Intent intent) {
		String appId = intent.getStringExtra(Constants.IntentParam.INTENT_APP_ID);
		// A missing or blank app id cannot key the appmanager row, so the bind is ignored.
		if (appId == null || appId.trim().equals("")) {
			return;
		}
		AppManagerDatabaseAgent agent = AppManagerDatabaseAgent.getInstance(context);
		AppManager appManager = agent.findAppManagerByAppId(appId);
		boolean isNew = appManager == null;
		if (isNew) {
			appManager = new AppManager();
		}
		appManager.setAppId(appId);
		appManager.setAppName(intent.getStringExtra(Constants.IntentParam.INTENT_APP_NAME));
		// Missing extras store uId 0 and sdkVersion 0, while isPush defaults to 1, so only an
		// explicit 2 turns reporting off.
		appManager.setuId(intent.getLongExtra(Constants.IntentParam.INTENT_APP_UID, 0));
		appManager.setDevAccount(intent.getStringExtra(Constants.IntentParam.INTENT_APP_DEVACCOUNT));
		appManager.setDevKey(intent.getStringExtra(Constants.IntentParam.INTENT_APP_DEVKEY));
		appManager.setSdkVersion(intent.getIntExtra(Constants.IntentParam.INTENT_APP_SDKVERSION, 0));
		appManager.setIsPush(intent.getIntExtra(Constants.IntentParam.INTENT_APP_ISPUSH, 1));
		// An existing row is updated in place, so each app id keeps a single row.
		if (isNew) {
			agent.addAppManager(appManager);
		} else {
			agent.updateAppManager(appManager);
		}
		BeaconScanProccessManager.getInstance().reReadAppManagerAll(context);
		// IS_BINDUSER is set only when the bound app id is this package, not when another app id
		// is bound through this receiver.
		if (appId.equals(context.getPackageName())) {
			InitGalronorBeacon.IS_BINDUSER = true;
		}
		LogUtil.v("StartBeaconBroadcast", "绑定用户:" + appId + ",uid=" + appManager.getuId());
		Object[] last = SDKInteraction.lastObject;
		if (last != null) {
			// Cleared before sending, so the parked check-in is replayed at most once even if
			// sending throws. The array is read as context, JSON array, checked flag, beacon and
			// area; a wrong type fails its cast and is only printed.
			SDKInteraction.lastObject = null;
			try {
				SDKInteraction.sendCheckInOrOutBroadcast((Context) last[0], (JSONArray) last[1], (Boolean) last[2],
						(Beacon) last[3], (Area) last[4]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
