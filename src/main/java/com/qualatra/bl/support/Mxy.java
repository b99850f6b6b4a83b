/*
 * Parameters for turning location coordinates into map pixels: a top-left origin and a unit per
 * pixel on each axis.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 定位坐标到地图坐标的换算 (radiometa.json); coordType "1" 表示经纬度
 */
public class Mxy implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public double pixelLeftTopX;

	@Expose
	public double pixelLeftTopY;

	@Expose
	public double widthPerPixel;

	@Expose
	public double heightPerPixel;

	@Expose
	public String coordType;
}
