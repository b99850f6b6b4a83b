/*
 * One scan reading. Ordering uses BSSID only, so entries with equal BSSIDs compare as equal
 * whatever their level or SSID.
 */
package jxl.LocalLocateCore.protocol;

/**
 * 一条扫描记录：BSSID、信号强度与 SSID。按 BSSID 排序，所以排序后同一 BSSID 的记录相邻。
 */
public class ScanEntry implements Comparable<ScanEntry> {

	public String bssid;
	public byte level;
	public String ssid;

	public ScanEntry(String bssid, byte level, String ssid) {
		this.bssid = bssid;
		this.level = level;
		this.ssid = ssid;
	}

	@Override
	public int compareTo(ScanEntry another) {
		return bssid.compareTo(another.bssid);
	}
}
