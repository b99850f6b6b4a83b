/*
 * One payable order: the amount due, the total and its goods list, each bound to a JSON key
 * matching the field name.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BLGoodsToPay {
	/**
	 * 应付款
	 */
	@Expose
	private String						orderPay;

	public String getOrderPay() {
		return orderPay;
	}

	public void setOrderPay(String orderPay) {
		this.orderPay = orderPay;
	}

	/**
	 * A second accessor pair on the same orderPay field. getOrderpay and getOrderPay therefore
	 * always agree, and either setter changes the value both return.
	 */
	public String getOrderpay() {
		return orderPay;
	}

	public void setOrderpay(String orderpay) {
		this.orderPay = orderpay;
	}

	@Expose
	List<Goos>					goodsList;
	public List<Goos> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<Goos> goodsList) {
		this.goodsList = goodsList;
	}

	/**
	 * 总计
	 */
	@Expose
	private String						orderAmount;

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

}
