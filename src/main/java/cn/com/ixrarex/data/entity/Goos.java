/*
 * Carries one product line to the order confirmation page as JSON. Every field is annotated and
 * text, so an exposure-only Gson writes them all as strings, and under Gson's default settings
 * null fields are dropped. Its field names match those of Goods, so values can be copied across
 * field by field. It extends nothing and declares no serialization id.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

/**
 * 结算时传给确认订单页(order_confirm2)的一行商品, 经只序列化 @Expose 的 Gson 写出.
 */
public class Goos {

	@Expose
	private String goodsId;
	@Expose
	private String goodsName;
	/**
	 * Quantity as text, so it goes out as the JSON string "2", not the number 2.
	 */
	@Expose
	private String goodsNumber;
	@Expose
	private String goodsPicUrl;
	/**
	 * Prices pass through as the received text, with no formatting or rounding applied here.
	 */
	@Expose
	private String originalPrice;
	@Expose
	private String salePrice;
	@Expose
	private String type;
	@Expose
	private String rule;
	@Expose
	private String goodsLineNbr;
	@Expose
	private String deviceNo;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(String goodsNumber) {
		this.goodsNumber = goodsNumber;
	}

	public String getGoodsPicUrl() {
		return goodsPicUrl;
	}

	public void setGoodsPicUrl(String goodsPicUrl) {
		this.goodsPicUrl = goodsPicUrl;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getGoodsLineNbr() {
		return goodsLineNbr;
	}

	public void setGoodsLineNbr(String goodsLineNbr) {
		this.goodsLineNbr = goodsLineNbr;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}
}
