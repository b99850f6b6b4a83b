/*
 * One location sample for upload: x and y, floor, and who recorded it. time is a string counted in
 * seconds.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 一次定位记录; time 为秒
 */
public class LocRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public double x;

	@Expose
	public double y;

	@Expose
	public String floor;

	@Expose
	public String mac;

	@Expose
	public String loginName;

	@Expose
	public String time;
}
