/*
 * One goods item parsed from a search or sale reply; Gson fills it through @Expose fields, with
 * name and image taken from keys that differ from the field names. Prices and dates stay strings,
 * so callers convert them themselves.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 环球购商品: 商品搜索结果 (resultInfo.pageModel.rows) 中的一个商品, 也用作今明两天特卖商品.
 * 名称和图片在搜索结果中叫 goodsMsg / goodsImgPath.
 */
public class BLGoods extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private String goodsId;
	/**
	 * The key comes from the annotation, not the field name, so renaming the field keeps the key
	 * read, and only changing the annotation changes it.
	 */
	@Expose
	@SerializedName("goodsMsg")
	private String name;
	@Expose
	@SerializedName("goodsImgPath")
	private String image;
	/**
	 * Both prices are text as sent; an empty or non-numeric value fails only where a caller parses
	 * it.
	 */
	@Expose
	private String marketPrice;
	@Expose
	private String goodsPrice;
	@Expose
	private String countryFlag;
	/**
	 * Sale-window bounds, kept as text in whatever format the reply uses.
	 */
	@Expose
	private String startDate;
	@Expose
	private String endDate;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getCountryFlag() {
		return countryFlag;
	}

	public void setCountryFlag(String countryFlag) {
		this.countryFlag = countryFlag;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
