/*
 * Serializable holder of one store's coupon and promotion flags, matched to a place by placeNo.
 * The flags stay as strings.
 */
package com.qualatra.bl.support;

import com.google.gson.annotations.Expose;
import java.io.Serializable;

/**
 * 一个商户的优惠券/促销标志 ("1" 有, "0" 无)
 */
public class CouponActivity implements Serializable {
	private static final long serialVersionUID = 1L;

	@Expose
	public String couponHas;

	@Expose
	public String ActivityHas;

	@Expose
	public String placeNo;
}
