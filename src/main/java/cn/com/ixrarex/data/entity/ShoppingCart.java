/*
 * Holds the cart query result: one BLShoppingCart group per merchant plus count and amount totals,
 * all stored as strings from the reply. Nothing here recomputes the totals from the groups, so
 * they are only as current as the last reply or setter call.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 购物车查询结果(BLShoppingCartList 的 resultInfo).
 */
public class ShoppingCart extends BLEntity {

	private static final long serialVersionUID = 1L;

	/** 每个商户一项 */
	@Expose
	private List<BLShoppingCart> goodsGroupDtoList;
	/** 购物车商品总件数 */
	@Expose
	private String totalGoodsAmount;
	/** 已勾选可结算的件数 */
	@Expose
	private String totalcheckedGoodsNumber;
	/** 应付总额 */
	@Expose
	private String orderPay;
	/** 优惠总额 */
	@Expose
	private String orderDiscount;

	/**
	 * The list itself is returned, not a copy, so changing it changes this cart.
	 */
	public List<BLShoppingCart> getGoodsGroupDtoList() {
		return goodsGroupDtoList;
	}

	/**
	 * The given reference is stored, so later changes to that list show through this cart.
	 */
	public void setGoodsGroupDtoList(List<BLShoppingCart> goodsGroupDtoList) {
		this.goodsGroupDtoList = goodsGroupDtoList;
	}

	public String getTotalGoodsAmount() {
		return totalGoodsAmount;
	}

	public void setTotalGoodsAmount(String totalGoodsAmount) {
		this.totalGoodsAmount = totalGoodsAmount;
	}

	public String getTotalcheckedGoodsNumber() {
		return totalcheckedGoodsNumber;
	}

	public void setTotalcheckedGoodsNumber(String totalcheckedGoodsNumber) {
		this.totalcheckedGoodsNumber = totalcheckedGoodsNumber;
	}

	public String getOrderPay() {
		return orderPay;
	}

	public void setOrderPay(String orderPay) {
		this.orderPay = orderPay;
	}

	public String getOrderDiscount() {
		return orderDiscount;
	}

	public void setOrderDiscount(String orderDiscount) {
		this.orderDiscount = orderDiscount;
	}
}
