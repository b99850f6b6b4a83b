/*
 * Represents one merchant's part of the cart: its goods split into GoodsGroup entries, its totals
 * as text, an over-limit message, a checked flag and a local edit flag. Goods sit two levels down,
 * first goodsGroupList and then each group's goodsList, so walking every line of a merchant needs
 * a nested loop. checked and modifyFlag follow the same pattern as in GoodsGroup and Goods, one
 * level higher.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 购物车中一个商户的商品. 金额都是文本(可用 BigDecimal 解析), 只计已勾选可结算的商品.
 * msg 不为 null 时表示该商户的订单超限.
 */
public class BLShoppingCart extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private String merchantName;
	/** 商户类型: 0 百联, 5 直邮, 6 保税, 7 商户, 9~12 卡类, 75/76 商户直邮/保税 */
	@Expose
	private String groupType;
	/**
	 * Null when the reply has no groups. Each group carries its own goods and flags.
	 */
	@Expose
	private List<GoodsGroup> goodsGroupList;
	/** 商品总额 */
	@Expose
	private String orderAmount;
	/** 优惠 */
	@Expose
	private String orderDiscount;
	/** 应付 */
	@Expose
	private String orderPay;
	@Expose
	private String msg;
	/**
	 * Read from the reply like the totals. setChecked changes only this flag and does not touch
	 * the groups or goods below it.
	 */
	@Expose
	private boolean checked;
	/** 编辑状态的选择 */
	private int modifyFlag = -1;

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public List<GoodsGroup> getGoodsGroupList() {
		return goodsGroupList;
	}

	public void setGoodsGroupList(List<GoodsGroup> goodsGroupList) {
		this.goodsGroupList = goodsGroupList;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderDiscount() {
		return orderDiscount;
	}

	public void setOrderDiscount(String orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	public String getOrderPay() {
		return orderPay;
	}

	public void setOrderPay(String orderPay) {
		this.orderPay = orderPay;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Not annotated, so an exposure-only Gson neither reads nor writes it. It keeps -1 from the
	 * initializer when the object is built through its constructor, and only setModifyFlag changes
	 * it.
	 */
	public int getModifyFlag() {
		return modifyFlag;
	}

	public void setModifyFlag(int modifyFlag) {
		this.modifyFlag = modifyFlag;
	}
}
