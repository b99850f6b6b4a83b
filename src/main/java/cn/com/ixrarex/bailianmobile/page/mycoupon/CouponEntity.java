/*
 * One coupon from the coupon list response, filled by Gson through reflection and read back only
 * through getters. Every value is kept as a String as received, so callers compare codes such as
 * the type or scope as text and parse times and amounts themselves.
 */
package cn.com.ixrarex.bailianmobile.page.mycoupon;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 我的优惠券(请求108 "list")中的一张券. new Gson() 按字段名填充.
 */
public class CouponEntity extends BLEntity {

	/**
	 * Fixed serialization id, so serialized copies stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	//券类型 10现金 11消费 12停车 14/16名称图
	@Expose
	private String couponTypeId;
	//跳转类型 "1"为h5
	@Expose
	private String jumpType;
	//跳转值
	@Expose
	private String jumpValue;
	//优惠券名称
	@Expose
	private String couponName;
	//模板id
	@Expose
	private String couponTemplateId;
	//券码, 门店扫码用
	@Expose
	private String couponCode;
	//适用范围 0全部 1线上 2门店
	@Expose
	private String couponScope;
	//使用规则
	@Expose
	private String couponDesc;
	//生效时间 yyyy-MM-dd HH:mm:ss
	@Expose
	private String effectiveTime;
	//失效时间 yyyy-MM-dd HH:mm:ss
	@Expose
	private String expireTime;
	//面值
	@Expose
	private String offsetAmount;
	//停车券: 0按小时 1按元
	@Expose
	private String signinAcquire;

	public String getCouponTypeId() {
		return couponTypeId;
	}

	public String getJumpType() {
		return jumpType;
	}

	public String getJumpValue() {
		return jumpValue;
	}

	public String getCouponName() {
		return couponName;
	}

	public String getCouponTemplateId() {
		return couponTemplateId;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public String getCouponScope() {
		return couponScope;
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public String getEffectiveTime() {
		return effectiveTime;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public String getOffsetAmount() {
		return offsetAmount;
	}

	public String getSigninAcquire() {
		return signinAcquire;
	}
}
