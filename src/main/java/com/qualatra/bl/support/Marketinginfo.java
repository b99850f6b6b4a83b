/*
 * Contents of one store's marketing file: building id, last update time, and coupon flags per
 * tenant. The map key is the tenant number.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;
import java.util.Map;

/**
 * 一个门店的营销信息文件 (mht_bl/marketinginfo/<mid>.json), 按商户编号
 */
public class Marketinginfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String buildingID;

	@Expose
	public String lastUpdateTime;

	@Expose
	public Map<String, CouponActivity> storeList;
}
