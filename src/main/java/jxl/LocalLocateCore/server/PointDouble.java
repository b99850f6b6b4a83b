/*
 * Mutable record of a position, used either as a plain place or as a weighted neighbour, with
 * public fields.
 */
package jxl.LocalLocateCore.server;

/**
 * 一个位置：建筑、楼层与坐标。作为近邻时还带有来源指纹的编号、与扫描的信号距离 Dis
 * 和归一化权重 P。
 */
public class PointDouble {

	public String Building;
	public String Floor;
	public double Xcor;
	public double Ycor;
	public int Id;
	public double Dis;
	public double P;

	public PointDouble() {
	}

	/**
	 * Building stays null, and Id, Dis and P stay 0.
	 */
	public PointDouble(String floor, double xcor, double ycor) {
		Floor = floor;
		Xcor = xcor;
		Ycor = ycor;
	}
}
