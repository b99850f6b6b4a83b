/*
 * Holds the SDK's process-wide state and starts it. initGalronorBeaconService reads stored
 * settings into static fields, registers the receivers and the accelerometer, loads the caches,
 * requests the server settings and the daily rxp value, and starts scanning unless isstartservice
 * is false. The accelerometer listener counts consecutive samples whose magnitude barely changes.
 * getCurrentIsNotMove turns that count into a still or moving state, and a change from still to
 * moving triggers one extra scan. Both registrations guard against repeats, and
 * unRegisterSensorAndBroadcasd undoes them so a later init can register again.
 */
package com.galronor.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Build;

import com.galronor.beacon.activity.AlertDialogActivity;
import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.Constants;
import com.galronor.beacon.util.HttpRequestMethod;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;
import com.galronor.beacon.util.PublicMethod;

/**
 * SDK的启动：读取设置和缓存，注册广播与运动传感器，绑定扫描服务。
 * BeaconManager.initDevAccount calls initGalronorBeaconService once the developer account is set;
 * RemovePackageBraodcast calls it again when the app that ran the scan service is removed.
 */
public class InitGalronorBeacon {

	/** 调试模式：写日志文件、发调试通知 */
	public static boolean IS_DEBUG = false;
	/** 日志和测量数据的保存目录 */
	public static final String SAVEFILE_BASE = Constants.SAVEFILE_BASE;
	/** 是否用运动传感器判断静止（测试工具界面打开时关闭） */
	public static boolean isSensor = true;
	/** 当前用户是否已绑定 */
	public static boolean IS_BINDUSER = false;
	/** 范围上报间隔（秒），6536表示不上报 */
	public static int upLoadRangeIntervalTime = 6536;
	/** 上次范围上报的时间 */
	public static long lastUpdateDate = 0;

	/** 加速度变化小于此值(m/s²)算作静止 */
	private static final float MOVE_THRESHOLD = 0.6f;
	/** 连续静止的传感器采样数达到此值时为静止状态（SENSOR_DELAY_NORMAL约5次/秒，约1分钟） */
	private static final int NOT_MOVE_LIMIT = 300;
	/** rxp补偿值每天向服务器请求一次 */
	private static final long RXP_UPDATE_INTERVAL = 24 * 3600 * 1000L;

	/**
	 * The instance is created lazily on the first getInstance call and kept for the process.
	 */
	private static InitGalronorBeacon instance = null;

	/**
	 * The application context is stored, so no activity is held. It is null until init or
	 * registerBroadcast runs.
	 */
	private Context mContext = null;
	private int notMoveNumber = 0;
	/**
	 * -1 means no earlier sample, so the first sample always resets the count to 0.
	 */
	private float lastAcceleration = -1;
	private SensorManager sensorManager = null;
	private boolean isRegistered = false;

	/**
	 * These are final, so the same receiver instances that were registered are the ones
	 * unregistered.
	 */
	private final BluetoothStateBroadcast bluetoothStateBroadcast = new BluetoothStateBroadcast();
	private final NetworkBroadcast networkBroadcast = new NetworkBroadcast();
	private final StartBeaconBroadcast startBeaconBroadcast = new StartBeaconBroadcast();
	private final RemovePackageBraodcast removePackageBraodcast = new RemovePackageBraodcast();

	private final SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// The magnitude includes gravity, so a phone at rest reads about 9.8 m/s². Stillness
			// is therefore judged by the change between samples, not by the value itself.
			float acceleration = (float) Math.sqrt(x * x + y * y + z * z);
			// The state is read before the count changes, so the transition can be detected below.
			boolean wasNotMove = getCurrentIsNotMove();
			// For example, 9.80 then 9.95 differ by 0.15 < 0.6 and the count grows; 9.80 then
			// 10.60 differ by 0.8 and the count resets.
			if (lastAcceleration >= 0 && Math.abs(acceleration - lastAcceleration) < MOVE_THRESHOLD) {
				notMoveNumber++;
			} else {
				notMoveNumber = 0;
			}
			lastAcceleration = acceleration;
			// 从静止转为移动时，立即安排一次扫描
			if (wasNotMove && !getCurrentIsNotMove()) {
				LogUtil.v("InitGalronorBeacon", "静止结束，开始移动");
				BeaconScanProccessManager.getInstance().onlyStartOneScan(false);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private InitGalronorBeacon() {
	}

	public static InitGalronorBeacon getInstance() {
		if (instance == null) {
			instance = new InitGalronorBeacon();
		}
		return instance;
	}

	/**
	 * 开启beacon相关服务
	 */
	public void initGalronorBeaconService(Context context) {
		mContext = context.getApplicationContext();
		// The host is set before any request made further down in this method.
		applyServiceHost(mContext);
		String runPackage = PreferenceUtil.getStringValue("current_runpackage", "", mContext);
		// The stored run package is kept only while it is non-blank and still installed; otherwise
		// this app records itself.
		if (runPackage.trim().equals("") || !isInstallByPackageName(mContext, runPackage)) {
			PreferenceUtil.setStringValue("current_runpackage", mContext.getPackageName(), mContext);
		}
		// 6536 is used when no interval has been stored.
		upLoadRangeIntervalTime = PreferenceUtil.getIntValue("phonerangereportinterval", 6536, mContext);
		int rxp = PreferenceUtil.getIntValue("rxp", 0, mContext);
		// A stored rxp of 0, which is also the value when none is stored, falls back to 10.
		Beacon.defaultRssiPartial = rxp == 0 ? 10 : rxp;
		// Both ids must be positive. With nothing stored, the defaults -1 and 0 make this false.
		IS_BINDUSER = PreferenceUtil.getLongValue("uid", -1, mContext) > 0
				&& PreferenceUtil.getLongValue("binduserid", 0, mContext) > 0;
		NetworkBroadcast.NETWORK_STATUS = NetworkBroadcast.getNetworkStatus(mContext);
		StartBeaconBroadcast.updateTime();
		registerBroadcast(mContext);
		registerSensor(mContext);

		// 读取缓存
		BeaconCacheManager.getInstance().initBeacons(mContext);
		BeaconCacheManager.getInstance().initCheckPoint(mContext);
		BeaconCacheManager.getInstance().initCacheCheckInMCheckPoint(mContext);

		// 服务器设置和本机的rxp补偿
		HttpRequestMethod.getInstance().getSetting(mContext);
		// The timestamp is written before the request, so a failed request is retried only a day
		// later. For example, last request at 10:00 yesterday and now 10:01 today gives a
		// difference over 24 h, so it is sent.
		long lastRxpTime = PreferenceUtil.getLongValue("updaterxptime", 0, mContext);
		if (System.currentTimeMillis() - lastRxpTime > RXP_UPDATE_INTERVAL) {
			PreferenceUtil.setLongValue("updaterxptime", System.currentTimeMillis(), mContext);
			HttpRequestMethod.getInstance().getAndroidRxp(mContext);
		}

		// Scanning starts unless it was explicitly stored as false.
		if (PreferenceUtil.getBooleanValue("isstartservice", true, mContext)) {
			BeaconScanProccessManager.getInstance().startBeaconScan(mContext);
		}
		LogUtil.v("InitGalronorBeacon", "SDK初始化完成,Host=" + HttpRequestMethod.getInstance().getHost());
	}

	/**
	 * 服务器地址：测试工具选择的地址（service_host），否则为应用的设置galronor_service_host
	 */
	private void applyServiceHost(Context context) {
		// The stored host wins over the resource. The resource is looked up by name, and id 0
		// means it is absent. When both are empty, the HttpRequestMethod host is left unchanged.
		String host = PreferenceUtil.getStringValue("service_host", "", context);
		if (host == null || host.trim().equals("")) {
			int id = PublicMethod.getIdByName(context, "string", "galronor_service_host");
			host = id != 0 ? context.getString(id) : "";
		}
		if (host != null && !host.trim().equals("")) {
			HttpRequestMethod.getInstance().setHost(host.trim());
		}
	}

	/**
	 * 注册蓝牙、网络、时间/屏幕、绑定用户和应用卸载的广播（重复调用只注册一次）
	 */
	synchronized void registerBroadcast(Context context) {
		if (isRegistered) {
			return;
		}
		Context appContext = context.getApplicationContext();
		// This lets registerBroadcast be called before init while still leaving a context for
		// getContext.
		if (mContext == null) {
			mContext = appContext;
		}
		registerReceiver(appContext, bluetoothStateBroadcast, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		registerReceiver(appContext, networkBroadcast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		IntentFilter startFilter = new IntentFilter();
		startFilter.addAction(Intent.ACTION_TIME_TICK);
		startFilter.addAction(Intent.ACTION_TIME_CHANGED);
		startFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		startFilter.addAction(Intent.ACTION_SCREEN_ON);
		startFilter.addAction(Intent.ACTION_SCREEN_OFF);
		startFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		startFilter.addAction(StartBeaconBroadcast.ACTION_BLUETOOTH_RESTART);
		startFilter.addAction(StartBeaconBroadcast.ACTION_BIND_APPUSER);
		registerReceiver(appContext, startBeaconBroadcast, startFilter);
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package removal broadcasts carry a package: URI, so the filter needs this scheme to
		// match them.
		packageFilter.addDataScheme("package");
		registerReceiver(appContext, removePackageBraodcast, packageFilter);
		isRegistered = true;
	}

	private void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// 绑定用户和蓝牙重启的广播可能来自其他使用SDK的应用，因此导出
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private void registerSensor(Context context) {
		// A non-null manager means the listener is already registered; unregistering clears it.
		if (sensorManager != null) {
			return;
		}
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager == null) {
			return;
		}
		// Without an accelerometer the count stays 0, so the phone is always treated as moving.
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 取消广播和传感器的注册（停止SDK服务时）
	 */
	public synchronized void unRegisterSensorAndBroadcasd() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
			sensorManager = null;
		}
		// The catch keeps this method from failing when the system reports a receiver as not
		// registered.
		if (isRegistered && mContext != null) {
			try {
				mContext.unregisterReceiver(bluetoothStateBroadcast);
				mContext.unregisterReceiver(networkBroadcast);
				mContext.unregisterReceiver(startBeaconBroadcast);
				mContext.unregisterReceiver(removePackageBraodcast);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// The flag is cleared in every case, so the next registerBroadcast registers again.
		isRegistered = false;
	}

	/**
	 * 当前是否静止（传感器关闭时总是移动）
	 */
	public boolean getCurrentIsNotMove() {
		// With 300 samples required, fewer still samples in a row always mean moving.
		return isSensor && notMoveNumber >= NOT_MOVE_LIMIT;
	}

	/**
	 * 设置连续静止的次数，0表示当前为移动状态
	 */
	public void setNotMoveNumber(int number) {
		// For example, 0 forces the moving state, and any value of 300 or more forces still.
		notMoveNumber = number;
	}

	public boolean isInstallByPackageName(Context context, String packageName) {
		return PublicMethod.checkInstallPackage(packageName, context);
	}

	/**
	 * 检查蓝牙是否打开；未打开且需要提示时，打开蓝牙提示界面。
	 *
	 * @return 蓝牙是否已打开
	 */
	public boolean verifyBluetooth(Context context, boolean isDialogHint, String hintInfo) {
		// No adapter means the device has no Bluetooth, so false is returned without showing the
		// prompt.
		BluetoothAdapter adapter = BeaconScanProccessManager.getInstance().getBluetoothAdapter();
		if (adapter == null) {
			return false;
		}
		if (adapter.isEnabled()) {
			return true;
		}
		if (isDialogHint) {
			Intent intent = new Intent(context, AlertDialogActivity.class);
			// The title is optional and looked up by resource name; hintInfo is always passed as
			// the message.
			int titleId = PublicMethod.getIdByName(context, "string", "dialog_bluetooth_title");
			if (titleId != 0) {
				intent.putExtra(Constants.IntentParam.INTENT_ALERT_TITLE, context.getString(titleId));
			}
			intent.putExtra(Constants.IntentParam.INTENT_ALERT_LEVEL, Constants.ALERT_LEVEL_RESTART);
			intent.putExtra(Constants.IntentParam.INTENT_ALERT_MESSAGE, hintInfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return false;
	}

	/**
	 * SDK使用的应用Context，初始化之前为null
	 */
	public Context getContext() {
		return mContext;
	}
}
