/*
 * Locates once from the scan results the system already holds, without starting a new scan, and
 * stores the result for other tasks such as the upload.
 */
package jxl.LocalLocateCore.protocol;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 用系统当前保存的 Wi-Fi 扫描结果（WifiManager.getScanResults）为 pendingBuilding 定位一次，
 * 结果存入 lastLocation（日志开关打开时 locate 也写入扫描日志）。不发广播。
 */
final class WifiScanTask implements Runnable {

	private final LGY_Handler handler;

	WifiScanTask(LGY_Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		WifiManager wifiManager = (WifiManager) handler.context
				.getSystemService(Context.WIFI_SERVICE);
		// Without a target building there is nothing to match against, so the run ends early.
		if (wifiManager == null || handler.pendingBuilding == null) {
			return;
		}
		RadioInfo radioInfo = new RadioInfo();
		radioInfo.add(wifiManager.getScanResults());
		LocationPoint location = handler.locate(handler.pendingBuilding, radioInfo);
		// A failed locate keeps the previous lastLocation rather than clearing it.
		if (location != null) {
			handler.lastLocation = location;
		}
	}
}
