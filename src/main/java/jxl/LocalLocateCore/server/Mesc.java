/*
 * Carries the two public values of one mesc result, filled by the constructor.
 */
package jxl.LocalLocateCore.server;

/**
 * Acore.mesc 的结果：扫描与指纹共有的接入点数，以及去均值后信号差的均方（dB²）。
 */
public class Mesc {

	public int MatchNo;
	public double Mds;

	public Mesc(int matchNo, double mds) {
		MatchNo = matchNo;
		Mds = mds;
	}
}
