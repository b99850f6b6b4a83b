/*
 * Collects scan batches for one cycle: add appends in arrival order and nothing removes entries,
 * so one instance covers exactly one cycle. Both methods lock the instance.
 */
package jxl.LocalLocateCore.protocol;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个扫描周期内收集到的全部扫描结果：每次扫描的结果依次追加，同一 BSSID 可出现多次
 * （LGY_Handler.locate 再按 BSSID 取平均）。
 */
public class RadioInfo {

	private final List<ScanResult> accessPoints = new ArrayList<ScanResult>();

	/** 追加一次扫描的结果；null 不追加 */
	public synchronized void add(List<ScanResult> list) {
		if (list != null) {
			accessPoints.addAll(list);
		}
	}

	public synchronized List<ScanResult> getAccessPoints() {
		return accessPoints;
	}
}
