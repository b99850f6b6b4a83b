/*
 * Describes one cart line inside the select request. It neither extends BLEntity nor carries
 * @Expose, and the plain Gson that writes its request emits every field. Unlike the other request
 * rows, prices are float and quantity is int, so they go out as JSON numbers rather than strings.
 */
package cn.com.ixrarex.data.entity;


/**
 * 勾选请求(234)中的一行商品: checked 为 "true" 或 "false".
 */
public class BLShoppinCartSelected {

	/**
	 * Text, not boolean, so the JSON carries "true" or "false" in quotes. Setting it from a
	 * boolean needs String.valueOf: true becomes "true".
	 */
	private String checked;
	private String goodsId;
	private String goodsName;
	private String type;
	private String rule;
	private String goodsPicUrl;
	private String goodsLineNbr;
	/**
	 * Written as a JSON number, for example 19.9f appears as 19.9.
	 */
	private float originalPrice;
	private float salePrice;
	/**
	 * Primitive, so an unset quantity goes out as 0, not as a missing key.
	 */
	private int goodsNumber;

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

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

	public String getGoodsPicUrl() {
		return goodsPicUrl;
	}

	public void setGoodsPicUrl(String goodsPicUrl) {
		this.goodsPicUrl = goodsPicUrl;
	}

	public String getGoodsLineNbr() {
		return goodsLineNbr;
	}

	public void setGoodsLineNbr(String goodsLineNbr) {
		this.goodsLineNbr = goodsLineNbr;
	}

	public float getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(float originalPrice) {
		this.originalPrice = originalPrice;
	}

	public float getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(float salePrice) {
		this.salePrice = salePrice;
	}

	public int getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(int goodsNumber) {
		this.goodsNumber = goodsNumber;
	}
}
