/*
 * Holds one cart line as parsed from the cart reply. The same type is reused for combo-set
 * children through subGoodsList, so a line can nest further Goods. Server fields are
 * @Expose-marked text read by Gson, and checked is the only server boolean. modifyFlag and
 * swipeOpen are local state: modifyFlag lacks @Expose, so an exposure-only Gson skips it, and
 * swipeOpen is transient, so both Gson and Java serialization skip it. Promotions and gifts hang
 * off each line through popDetails and giftInfoList.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 购物车中的一行商品(也用于赠品和组合套装的子商品).
 * 数字都以文本传: stor 库存, goodsNumber 数量, limitBuySum 限购数("-1" 不限).
 * proSellBit 为 "4" 表示在售; goodsType 为 "11" 表示组合套装;
 * globalType "85" 直邮 / "86" 保税 / "8" 全球购; priceType "13" 抢购 / "6" 善.
 * modifyFlag 只在本地使用: -1 未在编辑状态下操作过, 0 未选, 1 已选.
 */
public class Goods extends BLEntity {

	private static final long serialVersionUID = 1L;

	/** 商品编号 */
	@Expose
	private String goodsId;
	/** 购物车行号 */
	@Expose
	private String goodsLineNbr;
	/** 数量 */
	@Expose
	private String goodsNumber;
	/**
	 * Name and picture link are shown as received; neither has a fallback here when null.
	 */
	@Expose
	private String goodsName;
	@Expose
	private String goodsPicUrl;
	/** 原价 */
	@Expose
	private String originalPrice;
	/** 售价 */
	@Expose
	private String salePrice;
	/** 小计 */
	@Expose
	private String totalPrice;
	/** 活动类型: "6" 精选篮筐, "11" 善, "13" 抢购 */
	@Expose
	private String type;
	/** 活动编号(篮筐编号) */
	@Expose
	private String rule;
	@Expose
	private String deviceNo;
	@Expose
	private String categoryid;
	@Expose
	private String shopSid;
	/** 库存 */
	@Expose
	private String stor;
	/** 限购数量, "-1" 不限 */
	@Expose
	private String limitBuySum;
	/** "4" 在售 */
	@Expose
	private String proSellBit;
	/** "11" 组合套装 */
	@Expose
	private String goodsType;
	/**
	 * Text that may be null, so compare with the literal first, as in "85".equals(globalType), to
	 * avoid a NullPointerException.
	 */
	@Expose
	private String globalType;
	/** "1" 预定 */
	@Expose
	private String virtualSellFlag;
	@Expose
	private String priceType;
	/** "1" 支持自提 */
	@Expose
	private String isTakenBySelf;
	/** 是否勾选结算 */
	@Expose
	private boolean checked;
	/** 编辑状态的选择 */
	private int modifyFlag = -1;
	/** 左滑菜单是否打开, 只在界面上使用 */
	private transient boolean swipeOpen;
	/** 组合套装的子商品 */
	@Expose
	private List<Goods> subGoodsList;
	/**
	 * Null when the reply has no attribute list.
	 */
	@Expose
	private List<Attr> attrList;
	/** 促销信息 */
	@Expose
	private List<BLShoppingCartSelecteResult.PopDetail> popDetails;
	/** 赠品 */
	@Expose
	private List<BLGiftInfo> giftInfoList;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsLineNbr() {
		return goodsLineNbr;
	}

	public void setGoodsLineNbr(String goodsLineNbr) {
		this.goodsLineNbr = goodsLineNbr;
	}

	/**
	 * Quantity as text. Integer.parseInt throws on null or non-numeric values, so parse it with a
	 * guard.
	 */
	public String getGoodsNumber() {
		return goodsNumber;
	}

	public void setGoodsNumber(String goodsNumber) {
		this.goodsNumber = goodsNumber;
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

	/**
	 * A subtotal sent by the server and not recomputed from salePrice and goodsNumber. After
	 * setGoodsNumber the two can disagree until a new reply replaces the object.
	 */
	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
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

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getShopSid() {
		return shopSid;
	}

	public void setShopSid(String shopSid) {
		this.shopSid = shopSid;
	}

	/**
	 * Stock as text. Any quantity cap built from it also needs limitBuySum.
	 */
	public String getStor() {
		return stor;
	}

	public void setStor(String stor) {
		this.stor = stor;
	}

	/**
	 * When computing a cap with stor, treat "-1" as "no limit" before taking a minimum. With stor
	 * "5" and limitBuySum "-1" the cap is 5; with limitBuySum "3" it is 3. Taking a plain minimum
	 * would give -1.
	 */
	public String getLimitBuySum() {
		return limitBuySum;
	}

	public void setLimitBuySum(String limitBuySum) {
		this.limitBuySum = limitBuySum;
	}

	public String getProSellBit() {
		return proSellBit;
	}

	public void setProSellBit(String proSellBit) {
		this.proSellBit = proSellBit;
	}

	/**
	 * A "11" line is a combo whose parts sit in subGoodsList as further Goods.
	 */
	public String getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}

	public String getGlobalType() {
		return globalType;
	}

	public void setGlobalType(String globalType) {
		this.globalType = globalType;
	}

	public String getVirtualSellFlag() {
		return virtualSellFlag;
	}

	public void setVirtualSellFlag(String virtualSellFlag) {
		this.virtualSellFlag = virtualSellFlag;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	/**
	 * Only "1" means self pickup, so "1".equals(getIsTakenBySelf()) treats a null value as no.
	 */
	public String getIsTakenBySelf() {
		return isTakenBySelf;
	}

	public void setIsTakenBySelf(String isTakenBySelf) {
		this.isTakenBySelf = isTakenBySelf;
	}

	/**
	 * Primitive, so a reply without checked reads as false, that is, not selected for settlement.
	 */
	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Starts at -1 when built through the constructor. Only setModifyFlag changes it, so nothing
	 * here puts it back to -1 after editing.
	 */
	public int getModifyFlag() {
		return modifyFlag;
	}

	public void setModifyFlag(int modifyFlag) {
		this.modifyFlag = modifyFlag;
	}

	/**
	 * Reads false again after any Gson or Java serialization round trip, because the field is
	 * transient.
	 */
	public boolean isSwipeOpen() {
		return swipeOpen;
	}

	public void setSwipeOpen(boolean swipeOpen) {
		this.swipeOpen = swipeOpen;
	}

	/**
	 * Null when the key is absent. The children are Goods themselves, so a recursive walk must
	 * null-check each level.
	 */
	public List<Goods> getSubGoodsList() {
		return subGoodsList;
	}

	public void setSubGoodsList(List<Goods> subGoodsList) {
		this.subGoodsList = subGoodsList;
	}

	public List<Attr> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<Attr> attrList) {
		this.attrList = attrList;
	}

	/**
	 * Uses the PopDetail type declared inside BLShoppingCartSelecteResult, so promotion details
	 * keep one model across both replies.
	 */
	public List<BLShoppingCartSelecteResult.PopDetail> getPopDetails() {
		return popDetails;
	}

	public void setPopDetails(List<BLShoppingCartSelecteResult.PopDetail> popDetails) {
		this.popDetails = popDetails;
	}

	/**
	 * Null when the line has no gifts key, so check it before iterating.
	 */
	public List<BLGiftInfo> getGiftInfoList() {
		return giftInfoList;
	}

	public void setGiftInfoList(List<BLGiftInfo> giftInfoList) {
		this.giftInfoList = giftInfoList;
	}
}
