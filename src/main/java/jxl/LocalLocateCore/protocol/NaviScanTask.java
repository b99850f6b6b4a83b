/*
 * Background loop that paces navigation scans. After each sleep it rechecks the stop conditions,
 * reports a stall when no scan has finished within the threshold, and posts a scan restart to the
 * main thread. Loops started earlier end once current points at a newer thread.
 */
package jxl.LocalLocateCore.protocol;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 导航时的周期扫描：navigating 为 true 期间，每隔 naviTimeInterval 毫秒在主线程重新开始一个
 * 扫描周期（结果经 ScanResultReceiver 交给 LGY_Handler 计算）。若距上次完成的扫描
 * （naviStartTime）已超过 naviTimeIntervalThreshold，向 LGY_Handler 发送带
 * NAVI_TIME_TOO_LONG 的 -2004746234 消息（广播 STATUS -6），每个门限时长只报一次。
 * startNavigate 每次都用本任务新开线程，只有最新的线程继续循环，旧线程随即退出；服务销毁后也退出。
 */
final class NaviScanTask implements Runnable {

	private final LGY_Service service;
	/**
	 * Volatile so a newer thread's assignment is seen by the older loop, which then exits at its
	 * next check.
	 */
	private volatile Thread current;

	NaviScanTask(LGY_Service service) {
		this.service = service;
	}

	@Override
	public void run() {
		Thread self = Thread.currentThread();
		current = self;
		Handler mainHandler = new Handler(service.getMainLooper());
		while (service.navigating && current == self) {
			try {
				Thread.sleep(service.naviTimeInterval);
			} catch (InterruptedException e) {
				return;
			}
			// Checked again after the sleep because navigation may have stopped, or a newer loop
			// may have started, while this thread was sleeping.
			if (!service.navigating || current != self) {
				return;
			}
			LGY_Handler handler = service.handler;
			// 服务已销毁（处理线程已退出）时结束
			if (handler == null || !handler.getLooper().getThread().isAlive()) {
				return;
			}
			long now = System.currentTimeMillis();
			if (now - service.naviStartTime > service.naviTimeIntervalThreshold) {
				Message msg = handler.obtainMessage();
				msg.what = -2004746234;
				Bundle data = new Bundle();
				data.putString("BUILDING", service.naviBuilding);
				data.putBoolean("NAVI_TIME_TOO_LONG", true);
				msg.setData(data);
				handler.sendMessage(msg);
				// Moving the reference forward limits the stall message to one per threshold
				// period.
				service.naviStartTime = now;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Re-checked on the main thread because navigation can stop between posting
					// and running.
					if (service.navigating) {
						service.restartScan(-1);
					}
				}
			});
		}
	}
}
