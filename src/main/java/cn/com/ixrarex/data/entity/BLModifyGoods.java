/*
 * Describes one cart line sent when changing a quantity or checking prices. Every field is text,
 * including quantity and price, so callers format numbers themselves: a quantity of 2 goes out as
 * the JSON string "2". Under Gson's default settings null fields are left out of the output rather
 * than sent as null. The modify request is written by a plain Gson and the price check by an
 * exposure-only one. A field added here without @Expose would therefore reach the modify request
 * but silently vanish from the price check.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 修改数量(235)和价格校验(247)提交的一行商品.
 * 247 的请求只序列化 @Expose 的字段, 所以每个字段都要有 @Expose.
 */
public class BLModifyGoods extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private String goodsId;
	/**
	 * Kept as text; Integer.parseInt throws on null or non-numeric values, so parse it with a
	 * guard.
	 */
	@Expose
	private String goodsNumber;
	@Expose
	private String goodsLineNbr;
	@Expose
	private String goodsName;
	@Expose
	private String categoryid;
	@Expose
	private String salePrice;
	@Expose
	private String shopSid;
	@Expose
	private String deviceNo;
	@Expose
	private String rule;
	@Expose
	private String type;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(String goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	public String getGoodsLineNbr() {
		return goodsLineNbr;
	}

	public void setGoodsLineNbr(String goodsLineNbr) {
		this.goodsLineNbr = goodsLineNbr;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getShopSid() {
		return shopSid;
	}

	public void setShopSid(String shopSid) {
		this.shopSid = shopSid;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
