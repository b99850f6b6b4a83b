/*
 * Holds the id, name, picture, original price and sale price of one settled product, all as text
 * read by Gson. The explicit @SerializedName keys match the field names, so a Java rename or a
 * Gson field-naming policy leaves the JSON keys unchanged.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 立即购买（请求 21）结算出的一件商品。
 */
public class BLSettlement extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("goodsId")
	private String goodsId;

	@Expose
	@SerializedName("goodsName")
	private String goodsName;

	@Expose
	@SerializedName("goodsPicUrl")
	private String goodsPicUrl;

	/**
	 * Both prices stay as the received text. Parse them, for example with BigDecimal, before
	 * computing a saving: "99.00" minus "79.00" gives 20.00.
	 */
	@Expose
	@SerializedName("originalPrice")
	private String originalPrice;

	@Expose
	@SerializedName("salePrice")
	private String salePrice;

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
}
