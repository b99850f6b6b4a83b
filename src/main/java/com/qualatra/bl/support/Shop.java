/*
 * One search result row. type selects its meaning, x and y locate it, and couponHas and
 * ActivityHas carry the same "1"/"0" flags as CouponActivity.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 店铺/POI/分类搜索结果行 (type 0 分类, 2 POI, 3 空间)
 */
public class Shop implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public int type;

	@Expose
	public int spaceid;

	@Expose
	public String placeNo;

	@Expose
	public String shopname;

	@Expose
	public String classcode;

	@Expose
	public String floorname;

	@Expose
	public String couponHas;

	@Expose
	public String ActivityHas;

	@Expose
	public String telantid;

	@Expose
	public double x;

	@Expose
	public double y;
}
