/*
 * Holds one coupon from the claimable-coupon list. The view model fills a list of these with Gson
 * from the response's "list" array, and the page shows them through the adapter. The page reads
 * several flag fields to decide what a tap does. Gson fills each field from the JSON key with
 * exactly the same name, so renaming a field changes which key it reads. After a successful claim
 * the page rewrites canAcquireCoupon and isAcquiredCoupon on the matching entries in place, so the
 * same objects carry the claimed state until the list is reloaded.
 */
package cn.com.ixrarex.bailianmobile.page.couponCenter;

import cn.com.ixrarex.data.BLEntity;

/**
 * Subclass of BLEntity, the type the data callbacks declare. The list request does not use that
 * callback argument; it builds these objects with Gson from the raw response string.
 */
public class ReceiveCouponEntity extends BLEntity{
	/**
	 * Compared for equality with maxNumDay when a coupon is neither claimable nor claimed. Both
	 * are ints and default to 0 when their key is absent, so two missing values count as equal and
	 * send the user to the home page.
	 */
	private int dayCouponCount;	//店铺单天领取数量
	/**
	 * Capitalised field name, so Gson reads it from a key spelled 'EffectiveDay'. The page shows
	 * it as the validity line of the rule dialog.
	 */
	private String EffectiveDay;	//有效期说明
	private String couponName;		//优惠券名称
	private String validType;		//有效期类型
	private String enableTimeFrom;	//有效期生效时间
	private String enableTimeTo;	//有效期失效时间
	private String waitDays;        //'否'为礼券或代金券，值为空
    private String effectDays;		//优惠券生效天数
	private String pointsValue;		//购买积分
	/**
	 * Shown as the rule text in the dialog that both the rule action and the share action open.
	 */
	private String couponDesc;		//优惠券说明
	private String openTimeFrom;	//领券开始时间
	private String openTimeTo;		//领券结束时间
	private String offsetAmount;	//优惠券面值、折扣率
	private String couponType;	    //优惠券类型
	private String signinAcquire;	//签到领券是否可用
	/**
	 * 'Y' makes a tap claim the coupon, and 'N' switches to the claimed or limit-reached branches.
	 * Any other value, including null, makes the tap do nothing. The page sets it to 'N' locally
	 * after a successful claim.
	 */
	private String canAcquireCoupon;  //签到是否可用（前端选择判断）
	/**
	 * For a claimed coupon, '10' sends the user straight to the home page instead of the coupon's
	 * jump target.
	 */
	private String couponTypeId;    //领券类型（前端选择判断）
	private String notSentCouponCount;	//店铺剩余派发数量
	private String suitShopCount;		//适用门店数
	private String couponPicUrl;	//优惠券图片链接
	private String couponListUrl;	//优惠券海报链接
	private String couponDetailUrl;	//优惠券详情图片链接
	private String showOrder;	//优惠券排序
	private String contentTextApp; //app话术
	private String contentTextPc;	//pc话术
	private String contentTextScreen;	//大屏话术
	private String couponShortDesc;		//优惠券短描述
	private String maxNumPerUser;		//每人领用限制
	private String maxNumPerUserDay;		//每人每天领用限制
	private String maxNum;		//全渠道累计发券限制
	private String erCode;		//券二维码编码
	private String couponChannelType;		//优惠券渠道类型（核销范围）
	private String siteStore;		//网点门店类型
	/**
	 * Links an entry to a claim: it is sent with the claim request, returned as the success
	 * payload, and compared against every list entry to mark it claimed. It is also the first half
	 * of the 'datainfo' value sent to the product page.
	 */
	private String couponTemplateId;		//模板id
	/**
	 * After a claim, 'Y' opens the coupon's target and 'N' checks the daily limit. The page sets
	 * it to 'Y' locally after a successful claim.
	 */
	private String isAcquiredCoupon;    //优惠券是否被领取(前端显示需求)
	/**
	 * An int that defaults to 0 when the key is missing; see dayCouponCount for how the two are
	 * compared.
	 */
	private int maxNumDay;  //受限制每人领取数量(前端显示需求)
	/**
	 * '1' opens jumpValue in the web view. Anything else, including null, opens the product page
	 * for this template.
	 */
	private String jumpType;	    //跳转类型(前端选择判断)
	/**
	 * The URL handed to the web view when jumpType is '1', with couponName as the page title.
	 */
	private String jumpValue;		//跳转值(前端选择判断)

	/**
	 * Bean-style accessor pair for the capitalised field. Gson does not call them; it writes the
	 * field directly by reflection.
	 */
	public String getEffectiveDay() {
		return EffectiveDay;
	}

	public void setEffectiveDay(String effectiveDay) {
		EffectiveDay = effectiveDay;
	}

	public String getJumpType() {
		return jumpType;
	}

	public void setJumpType(String jumpType) {
		this.jumpType = jumpType;
	}

	public String getJumpValue() {
		return jumpValue;
	}

	public void setJumpValue(String jumpValue) {
		this.jumpValue = jumpValue;
	}

	public String getIsAcquiredCoupon() {
		return isAcquiredCoupon;
	}

	public void setIsAcquiredCoupon(String isAcquiredCoupon) {
		this.isAcquiredCoupon = isAcquiredCoupon;
	}

	public int getDayCouponCount() {
		return dayCouponCount;
	}

	public void setDayCouponCount(int dayCouponCount) {
		this.dayCouponCount = dayCouponCount;
	}

	public int getMaxNumDay() {
		return maxNumDay;
	}

	public void setMaxNumDay(int maxNumDay) {
		this.maxNumDay = maxNumDay;
	}

	public String getCouponTemplateId(){
		return couponTemplateId;
	}

	public void setCouponTemplateId(String couponTemplateId){
		this.couponTemplateId = couponTemplateId;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getValidType() {
		return validType;
	}

	public void setValidType(String validType) {
		this.validType = validType;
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

	public String getWaitDays() {
		return waitDays;
	}

	public void setWaitDays(String waitDays) {
		this.waitDays = waitDays;
	}

	public String getEffectDays() {
		return effectDays;
	}

	public void setEffectDays(String effectDays) {
		this.effectDays = effectDays;
	}

	public String getPointsValue() {
		return pointsValue;
	}

	public void setPointsValue(String pointsValue) {
		this.pointsValue = pointsValue;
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

	public String getOffsetAmount() {
		return offsetAmount;
	}

	public void setOffsetAmount(String offsetAmount) {
		this.offsetAmount = offsetAmount;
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

	public String getCouponTypeId() {
		return couponTypeId;
	}

	public void setCouponTypeId(String couponTypeId) {
		this.couponTypeId = couponTypeId;
	}

	public String getNotSentCouponCount() {
		return notSentCouponCount;
	}

	public void setNotSentCouponCount(String notSentCouponCount) {
		this.notSentCouponCount = notSentCouponCount;
	}

	public String getSuitShopCount() {
		return suitShopCount;
	}

	public void setSuitShopCount(String suitShopCount) {
		this.suitShopCount = suitShopCount;
	}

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

	public String getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(String showOrder) {
		this.showOrder = showOrder;
	}

	public String getContentTextApp() {
		return contentTextApp;
	}

	public void setContentTextApp(String contentTextApp) {
		this.contentTextApp = contentTextApp;
	}

	public String getContentTextPc() {
		return contentTextPc;
	}

	public void setContentTextPc(String contentTextPc) {
		this.contentTextPc = contentTextPc;
	}

	public String getContentTextScreen() {
		return contentTextScreen;
	}

	public void setContentTextScreen(String contentTextScreen) {
		this.contentTextScreen = contentTextScreen;
	}

	public String getCouponShortDesc() {
		return couponShortDesc;
	}

	public void setCouponShortDesc(String couponShortDesc) {
		this.couponShortDesc = couponShortDesc;
	}

	public String getMaxNumPerUser() {
		return maxNumPerUser;
	}

	public void setMaxNumPerUser(String maxNumPerUser) {
		this.maxNumPerUser = maxNumPerUser;
	}

	public String getMaxNumPerUserDay() {
		return maxNumPerUserDay;
	}

	public void setMaxNumPerUserDay(String maxNumPerUserDay) {
		this.maxNumPerUserDay = maxNumPerUserDay;
	}

	public String getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	public String getErCode() {
		return erCode;
	}

	public void setErCode(String erCode) {
		this.erCode = erCode;
	}

	public String getCouponChannelType() {
		return couponChannelType;
	}

	public void setCouponChannelType(String couponChannelType) {
		this.couponChannelType = couponChannelType;
	}

	public String getSiteStore() {
		return siteStore;
	}

	public void setSiteStore(String siteStore) {
		this.siteStore = siteStore;
	}
}
