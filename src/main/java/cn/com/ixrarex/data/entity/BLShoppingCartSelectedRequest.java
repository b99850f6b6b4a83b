/*
 * Bundles the coupon ids, member token, member id, order source code and cart lines of the select
 * request. Since field names are the JSON keys, the token goes out here as memberToken, without
 * the underscore the modify and delete requests use.
 */
package cn.com.ixrarex.data.entity;


import java.util.List;

/**
 * 勾选请求(234)的参数, 经普通 Gson 写出, 字段名即 JSON 键.
 */
public class BLShoppingCartSelectedRequest {

	/**
	 * Written as a JSON array of strings. When left null, a default Gson drops it from the output.
	 */
	private String[] couponList;
	private String memberToken;
	private String orderSourceCode;
	private List<BLShoppinCartSelected> goodsList;
	private String memberId;

	public String[] getCouponList() {
		return couponList;
	}

	public void setCouponList(String[] couponList) {
		this.couponList = couponList;
	}

	public String getMemberToken() {
		return memberToken;
	}

	public void setMemberToken(String memberToken) {
		this.memberToken = memberToken;
	}

	public String getOrderSourceCode() {
		return orderSourceCode;
	}

	public void setOrderSourceCode(String orderSourceCode) {
		this.orderSourceCode = orderSourceCode;
	}

	public List<BLShoppinCartSelected> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<BLShoppinCartSelected> goodsList) {
		this.goodsList = goodsList;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
