/*
 * Splits the checked cart into unavailable goods and goods that can be paid, with the order
 * amounts as text. Gson fills all five fields through @Expose, and the accessors add no checks.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 价格校验(247)的结果: errorList 是无货或下架的商品, effectiveGoodsList 是可以结算的商品,
 * 金额只算可结算的商品; pricechange 为 "true" 时价格有变化.
 */
public class SubmitCartResult extends BLEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Either list is null when the reply omits it, so callers must check before iterating.
	 */
	@Expose
	private List<Goods> errorList;
	@Expose
	private List<Goods> effectiveGoodsList;
	/**
	 * Amounts are strings, so they must be parsed before being compared or added.
	 */
	@Expose
	private String orderAmount;
	@Expose
	private String orderPay;
	/**
	 * This is text, not a boolean, so a check has to compare it with "true". Any other value, or
	 * null, means no change.
	 */
	@Expose
	private String pricechange;

	public List<Goods> getErrorList() {
		return errorList;
	}

	public void setErrorList(List<Goods> errorList) {
		this.errorList = errorList;
	}

	public List<Goods> getEffectiveGoodsList() {
		return effectiveGoodsList;
	}

	public void setEffectiveGoodsList(List<Goods> effectiveGoodsList) {
		this.effectiveGoodsList = effectiveGoodsList;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderPay() {
		return orderPay;
	}

	public void setOrderPay(String orderPay) {
		this.orderPay = orderPay;
	}

	public String getPricechange() {
		return pricechange;
	}

	public void setPricechange(String pricechange) {
		this.pricechange = pricechange;
	}
}
