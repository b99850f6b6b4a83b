/*
 * A bound Android service that drives Wi-Fi scan cycles and forwards their results to an
 * LGY_Handler running on its own HandlerThread. Each public request sets scanMode and starts a
 * cycle of remainingScans scans. ScanResultReceiver adds each broadcast's results to radioInfo and
 * starts the next scan until the count reaches zero. It then sends the whole RadioInfo to the
 * handler under the message code that matches scanMode. When the service is not ready or a
 * building name is missing, a request instead sends a message lacking that data, so the handler
 * broadcasts the error status. Navigation also starts NaviScanTask on its own thread.
 */
package jxl.LocalLocateCore.protocol;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.List;

public class LGY_Service extends Service {
	private WifiManager wifiManager;

	private String tag;

	/**
	 * Replaced by a new object at the start of every cycle rather than cleared, so a RadioInfo
	 * already sent to the handler is not changed by the next cycle.
	 */
	private RadioInfo radioInfo;
	/**
	 * Scans left in the current cycle. Every scan-results broadcast during a cycle decrements it,
	 * including scans this service did not start; broadcasts outside a cycle are ignored.
	 */
	private int remainingScans;

	private String buildingName;

	String naviBuilding;
	boolean navigating;
	private boolean ready;
	/**
	 * The message code a finished cycle is sent under; it is -1 until a request sets it, and a
	 * value other than the three codes checked in onReceive sends nothing.
	 */
	private int scanMode;
	long naviStartTime;
	int naviTimeInterval;
	int naviTimeIntervalThreshold;

	private int defaultScanCount = 1;

	private ScanResultReceiver scanReceiver;
	public GY_Binder binder;
	private Runnable scanTask;
	volatile LGY_Handler handler;
	private volatile Looper looper;

	final class ScanResultReceiver extends BroadcastReceiver {
		private LGY_Service service;

		private ScanResultReceiver() {
			super();
			service = LGY_Service.this;
		}

		ScanResultReceiver(byte byte0) {
			this();
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (service.remainingScans <= 0) return;
			service.remainingScans--;
			// Runs on the thread that delivers onReceive, which is the main thread for a receiver
			// registered without a Handler.
			List<ScanResult> list = wifiManager.getScanResults();
			service.radioInfo.add(list);
			//判断scan扫描是否完成
			if (service.remainingScans == 0) {
				// naviStartTime is refreshed at the end of every cycle, whichever mode the cycle
				// served.
				naviStartTime = System.currentTimeMillis();
				if (service.scanMode == 142737409) {
					Message msg = handler.obtainMessage();
					msg.what = 142737409;
					msg.obj = service.radioInfo;
					handler.sendMessage(msg);
				} else {
					if (service.scanMode == 142802948) {
						Message msg = handler.obtainMessage();
						msg.what = 142802948;
						msg.obj = service.radioInfo;
						Bundle data = new Bundle();
						data.putString("BUILDING", buildingName);
						msg.setData(data);
						handler.sendMessage(msg);
					} else {
						if ( service.scanMode == -2004746234) {
							Message msg = handler.obtainMessage();
							msg.what = -2004746234;
							msg.obj = service.radioInfo;
							Bundle data = new Bundle();
							data.putString("BUILDING", naviBuilding);
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}
				}
				return;
			} else {
				// Chains the next scan from the result broadcast. For a cycle of 3, the broadcasts
				// leave counts 2, 1 and 0, and the message is sent after the third.
				wifiManager.startScan();
				return;
			}
		}
	}

	public LGY_Service() {
		tag = "GY_SERVICE";
		buildingName = null;
		naviBuilding = null;
		navigating = false;
		ready = false;
		scanMode = -1;
		naviStartTime = 0;
		naviTimeInterval = 1000;
		naviTimeIntervalThreshold = 10 * 1000;
		scanReceiver = new ScanResultReceiver((byte) 0);
		binder = new GY_Binder();
		scanTask = new NaviScanTask(this);
	}

	//开始执行扫描任务
	final void startScanCycle(int remainScans) {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		// A count of zero or less falls back to defaultScanCount, which is 1; every request in
		// this class passes -1, so each runs a single-scan cycle.
		if (remainScans > 0) {
			this.remainingScans = remainScans;
		} else {
			remainingScans = defaultScanCount;
		}
		radioInfo = new RadioInfo();
		wifiManager.startScan();
	}

	// 以默认扫描次数重新开始扫描
	void restartScan(int scanCount) {
		startScanCycle(-1);
	}

	public void getBuildInfo() {
		LogDebug.w(this.tag, "getBuildInfor");
		// A null obj makes the handler broadcast STATUS -4 for this request.
		if (!ready) {
			// error
			Message msg = handler.obtainMessage();
			msg.what = 142737409;
			msg.obj = null;
			handler.sendMessage(msg);
			return;
		}
		// Stopping navigation first resets the handler's filter before scanMode is switched away
		// from navigation.
		if (navigating) {
			stopNavigate();
		}
		scanMode = 142737409;
		startScanCycle(-1);
	}

	public void getMyLoc(String buildName) {
		LogDebug.w(this.tag, "Send getMtLoc");
		if (!ready) {
			// error
			Message msg = handler.obtainMessage();
			msg.what = 142802948;
			msg.obj = null;
			handler.sendMessage(msg);
			return;
		}
		// A null BUILDING in the Bundle is reported by the handler as STATUS -3 before any other
		// check.
		if (buildName == null) {
			Message msg = handler.obtainMessage();
			msg.what = 142802948;
			Bundle data = new Bundle();
			data.putString("BUILDING", null);
			msg.setData(data);
			handler.sendMessage(msg);
			return;
		}
		if (navigating) {
			stopNavigate();
		}
		buildingName = buildName;
		scanMode = 142802948;
		startScanCycle(-1);
	}

	public int getNaviTimeInterval() {
		return naviTimeInterval;
	}

	public int getNaviTimeIntervalThreshold() {
		return naviTimeIntervalThreshold;
	}

	public RadioInfo getRadioInfo() {
		return radioInfo;
	}

	public String getVersion() {
		return "2.0.7";
	}

	public void loadFingerprintDB(String basePath) {
		LogDebug.w(this.tag, "loadFingerprintDB");
		Message msg = handler.obtainMessage();
		msg.what = -2004746238;
		msg.obj = basePath;
		handler.sendMessage(msg);
		return;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		HandlerThread handlerThread = new HandlerThread("GY_Handler");
		handlerThread.start();
		radioInfo = new RadioInfo();
		looper = handlerThread.getLooper();
		handler = new LGY_Handler(looper, this);
		// The handler receives the app's private files directory for unzipped data before any
		// message can reach it.
		File unzipDataDir = getFilesDir();
		handler.setUnzipDataDir(unzipDataDir.getAbsolutePath());
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Blocks onCreate while Wi-Fi is still enabling, polling every 500 ms; an
		// InterruptedException only continues the loop.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
			while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
				try {
					Thread.sleep(500L);
				} catch (InterruptedException interruptedexception) {
				}
		}
		ready = true;
		// Registered after handler and wifiManager exist, since onReceive uses both.
		registerReceiver(scanReceiver, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@Override
	public void onDestroy() {
		// Ends the HandlerThread behind handler; the receiver is unregistered only in stop.
		looper.quit();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		handler.unBind();
		return super.onUnbind(intent);
	}


	public void setNaviTimeInterval(int naviTimeInterval) {
		if (naviTimeInterval <= 0) {
			this.naviTimeInterval = 1000;
		} else {
			this.naviTimeInterval = naviTimeInterval;
		}
	}

	public void setNaviTimeIntervalThreshold(int naviTimeIntervalThreshold) {
		this.naviTimeIntervalThreshold = naviTimeIntervalThreshold;
		if (naviTimeIntervalThreshold <= 0) {
			this.naviTimeIntervalThreshold = Integer.MAX_VALUE;
		}
		if (handler == null) {
			return;
		}
		handler.setNaviTimeIntervalThreshold(this.naviTimeIntervalThreshold);
	}

	public void setUploadLocConfig(boolean needUploadLoc,
			int uploadTimeThreshold, String ip, int port) {
		LogDebug.w(this.tag, "set UploadLocConfig");
		Message msg = handler.obtainMessage();
		msg.what = -2004746232;
		Bundle data = new Bundle();
		data.putBoolean("NEED_UPLOAD_LOC", needUploadLoc);
		data.putInt("UPLOAD_TIME_THRESHOLD", uploadTimeThreshold);
		data.putString("IP", ip);
		data.putInt("PORT", port);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void startNavigate(String buildingName) {
		LogDebug.w(tag, "navigate");
		if (!ready) {
			// error
			Message msg = handler.obtainMessage();
			msg.what = -2004746234;
			msg.obj = null;
			handler.sendMessage(msg);
			return;
		}
		if (buildingName == null) {
			Message msg = handler.obtainMessage();
			msg.what = -2004746234;
			Bundle data = new Bundle();
			data.putString("BUILDING", null);
			msg.setData(data);
			handler.sendMessage(msg);
			return;
		}
		// The start message is queued before the scan begins, so on the shared queue the handler's
		// navigating flag is set before this cycle's results are handled.
		Message navStartMessage = handler.obtainMessage();
		navStartMessage.what = -2004746237;
		handler.sendMessage(navStartMessage);
		naviBuilding = buildingName;
		scanMode = -2004746234;
		startScanCycle(-1);
		navigating = true;
		naviStartTime = System.currentTimeMillis();
		Thread thread = new Thread(scanTask, "NaviScanAccessPointThread");
		thread.start();
	}

	public void stop() {
		unregisterReceiver(scanReceiver);
		stopSelf();
	}

	public void stopNavigate() {
		LogDebug.w(tag, "stop navigate");
		navigating = false;
		Message msg = handler.obtainMessage();
		msg.what = -2004746235;
		handler.sendMessage(msg);
	}

	/**
	 * Returned from onBind so that a client in the same process can reach the service instance and
	 * call its methods directly.
	 */
	public class GY_Binder extends Binder {
		private LGY_Service service;

		public LGY_Service getService() {
			return service;
		}

		public GY_Binder() {
			super();
			service = LGY_Service.this;
		}
	}

}
