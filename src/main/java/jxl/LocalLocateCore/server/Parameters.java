/*
 * Plain holder for the locating core's tuning values; it has no logic, so every field starts at 0
 * or null until it is assigned.
 */
package jxl.LocalLocateCore.server;

/**
 * 定位核心的调节参数，由 Acore.getParameters 给出：
 * default_min_match_apno 指纹与扫描至少共有的接入点数；default_min_rssi_dis 信号距离下限（dB）；
 * default_xcor_error_value / default_ycor_error_value 插值时近邻离中心允许的最大偏差（坐标单位）；
 * default_nbr_p_value 近邻权重 1/d^p 的指数；default_max_nbr_no 最多保留的近邻数；
 * default_nbr_no 信号充足时期望的近邻数；bias1 信号充足所需的接入点数；bias2 主楼层之外允许的近邻数；
 * max_ap_feature_no 一个指纹最多保存的接入点数；xxx 指纹包（list1.pkg）的解压密码。
 */
public class Parameters {

	/**
	 * Nothing here checks ranges or the relations between fields, such as default_nbr_no against
	 * default_max_nbr_no.
	 */
	public int default_min_match_apno;
	public double default_min_rssi_dis;
	public double default_xcor_error_value;
	public double default_ycor_error_value;
	public int default_nbr_p_value;
	public int default_max_nbr_no;
	public int bias1;
	public int max_ap_feature_no;
	public int bias2;
	public int default_nbr_no;
	public String xxx;
}
