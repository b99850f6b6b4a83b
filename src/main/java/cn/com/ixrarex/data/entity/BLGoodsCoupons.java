/*
 * Holds one coupon offer decoded from JSON. Each field is bound to a key of the same name, and
 * every value, amounts and time bounds included, is kept as a raw string. Callers read or replace
 * values through plain getters and setters. No method parses, checks or relates one field to
 * another, so any conversion of amounts, times or flags happens outside the class.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BLGoodsCoupons {
	/**
	 * Kept as text rather than a number. A missing key leaves null, and any arithmetic needs the
	 * caller to parse it first.
	 */
	@Expose
	@SerializedName("offsetAmount")
	private String offsetAmount;

	public String getOffsetAmount() {
		return offsetAmount;
	}

	public void setOffsetAmount(String offsetAmount) {
		this.offsetAmount = offsetAmount;
	}

	@Expose
	@SerializedName("couponTypeId")
	private String couponTypeId;

	public String getCouponTypeId() {
		return couponTypeId;
	}

	public void setCouponTypeId(String couponTypeId) {
		this.couponTypeId = couponTypeId;
	}

	public String getCouponTemplateId() {
		return couponTemplateId;
	}

	public void setCouponTemplateId(String couponTemplateId) {
		this.couponTemplateId = couponTemplateId;
	}

	/**
	 * Declared after its accessors. Java resolves fields across the whole class body, so
	 * declaration order here changes neither compilation nor the JSON mapping, which follows the
	 * annotation names.
	 */
	@Expose
	@SerializedName("couponTemplateId")
	private String couponTemplateId;

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getEnableTimeFrom() {
		return enableTimeFrom;
	}

	public void setEnableTimeFrom(String enableTimeFrom) {
		this.enableTimeFrom = enableTimeFrom;
	}

	public String getEnableTimeTo() {
		return enableTimeTo;
	}

	public void setEnableTimeTo(String enableTimeTo) {
		this.enableTimeTo = enableTimeTo;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

	public String getOpenTimeFrom() {
		return openTimeFrom;
	}

	public void setOpenTimeFrom(String openTimeFrom) {
		this.openTimeFrom = openTimeFrom;
	}

	public String getOpenTimeTo() {
		return openTimeTo;
	}

	public void setOpenTimeTo(String openTimeTo) {
		this.openTimeTo = openTimeTo;
	}

	public String getCouponType() {
		return couponType;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getSigninAcquire() {
		return signinAcquire;
	}

	public void setSigninAcquire(String signinAcquire) {
		this.signinAcquire = signinAcquire;
	}

	public String getCanAcquireCoupon() {
		return canAcquireCoupon;
	}

	public void setCanAcquireCoupon(String canAcquireCoupon) {
		this.canAcquireCoupon = canAcquireCoupon;
	}

	/**
	 * The two windows, enableTimeFrom to enableTimeTo and openTimeFrom to openTimeTo, are stored
	 * as separate strings. Nothing checks that a start comes before its end or that both ends are
	 * present.
	 */
	@Expose
	@SerializedName("enableTimeTo")
	private String enableTimeTo;
	@Expose
	@SerializedName("couponName")
	private String couponName;
	@Expose
	@SerializedName("enableTimeFrom")
	private String enableTimeFrom;
	@Expose
	@SerializedName("couponDesc")
	private String couponDesc;
	@Expose
	@SerializedName("openTimeFrom")
	private String openTimeFrom;
	@Expose
	@SerializedName("openTimeTo")
	private String openTimeTo;
	@Expose
	@SerializedName("couponType")
	private String couponType;
	/**
	 * These two are strings rather than booleans, so the JSON token is kept verbatim and must be
	 * compared as text by the caller.
	 */
	@Expose
	@SerializedName("signinAcquire")
	private String signinAcquire;
	@Expose
	@SerializedName("canAcquireCoupon")
	private String canAcquireCoupon;
	/**
	 * Link and image addresses are stored unvalidated. An absent key makes the getter return null,
	 * not an empty string.
	 */
	@Expose
	@SerializedName("couponPicUrl")
	private String couponPicUrl;
	@Expose
	@SerializedName("couponListUrl")
	private String couponListUrl;
	@Expose
	@SerializedName("couponDetailUrl")
	private String couponDetailUrl;
	@Expose
	@SerializedName("couponShortDesc")
	private String couponShortDesc;

	public String getCouponPicUrl() {
		return couponPicUrl;
	}

	public void setCouponPicUrl(String couponPicUrl) {
		this.couponPicUrl = couponPicUrl;
	}

	public String getCouponListUrl() {
		return couponListUrl;
	}

	public void setCouponListUrl(String couponListUrl) {
		this.couponListUrl = couponListUrl;
	}

	public String getCouponDetailUrl() {
		return couponDetailUrl;
	}

	public void setCouponDetailUrl(String couponDetailUrl) {
		this.couponDetailUrl = couponDetailUrl;
	}

	public String getCouponShortDesc() {
		return couponShortDesc;
	}

	public void setCouponShortDesc(String couponShortDesc) {
		this.couponShortDesc = couponShortDesc;
	}

}
