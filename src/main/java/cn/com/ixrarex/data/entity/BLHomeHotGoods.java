/*
 * Describes one goods entry for the home page, decoded from JSON. Every attribute, prices, counts
 * and flags alike, is held as a string behind a plain getter and setter. No method derives or
 * checks values, so parsing and validation belong to callers.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BLHomeHotGoods extends BLEntity {
	/**
	 * The JSON key is goodsId while the field and accessors use goodsID. The annotation keeps the
	 * mapping, so renaming the field is harmless, but changing the key string breaks decoding.
	 */
	@Expose
	@SerializedName("goodsId")
	private String	goodsID;
	public String getGoodsID() {
		return goodsID;
	}

	public void setGoodsID(String goodsID) {
		this.goodsID = goodsID;
	}

	/**
	 * Market and selling prices stay as unparsed strings. Comparing them needs conversion first,
	 * and a missing key gives null.
	 */
	@Expose
	@SerializedName("marketPrice")
	private String	marketPrice;

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	@Expose
	@SerializedName("goodsPrice")
	private String	goodsPrice;

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	@Expose
	@SerializedName("goodsMsg")
	private String	goodsMsg;

	public String getGoodsMsg() {
		return goodsMsg;
	}

	public void setGoodsMsg(String goodsMsg) {
		this.goodsMsg = goodsMsg;
	}

	/**
	 * 商品图片地址
	 */
	@Expose
	@SerializedName("goodsImgPath")
	private String	goodsImgPath;

	public String getGoodsImgPath() {
		return goodsImgPath;
	}

	public void setGoodsImgPath(String goodsImgPath) {
		this.goodsImgPath = goodsImgPath;
	}

	@Expose
	@SerializedName("comSid")
	private String	comSid;

	public String getComSid() {
		return comSid;
	}

	public void setComSid(String comSid) {
		this.comSid = comSid;
	}

	@Expose
	@SerializedName("supplierSid")
	private String	supplierSid;

	public String getSupplierSid() {
		return supplierSid;
	}

	public void setSupplierSid(String supplierSid) {
		this.supplierSid = supplierSid;
	}

	@Expose
	@SerializedName("mdmGoodsId")
	private String	mdmGoodsId;

	public String getMdmGoodsId() {
		return mdmGoodsId;
	}

	public void setMdmGoodsId(String mdmGoodsId) {
		this.mdmGoodsId = mdmGoodsId;
	}

	@Expose
	@SerializedName("proSellPoint")
	private String	proSellPoint;

	public String getProSellPoint() {
		return proSellPoint;
	}

	public void setProSellPoint(String proSellPoint) {
		this.proSellPoint = proSellPoint;
	}

	/**
	 * This key is all lower case, unlike the camel-case keys around it, and must match the JSON
	 * exactly.
	 */
	@Expose
	@SerializedName("categoryid")
	private String	categoryid;

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	@Expose
	@SerializedName("brandSid")
	private String	brandSid;

	public String getBrandSid() {
		return brandSid;
	}

	public void setBrandSid(String brandSid) {
		this.brandSid = brandSid;
	}

	/**
	 * A count held as text. Numeric use requires parsing, and the getter returns null when the key
	 * is absent.
	 */
	@Expose
	@SerializedName("goodsNum")
	private String	goodsNum;

	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}


	/**
	 * Availability is a string, not a boolean, and its getter is named getIsAvailable. The raw
	 * token from JSON reaches callers unchanged.
	 */
	@Expose
	@SerializedName("isAvailable")
	private String	isAvailable;

	public String getIsAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(final String isAvailable) {
		this.isAvailable = isAvailable;
	}



	@Expose
	@SerializedName("yunType")
	private String	yunType;

	public String getYunType() {
		return yunType;
	}

	public void setYunType(final String yunType) {
		this.yunType = yunType;
	}

}
