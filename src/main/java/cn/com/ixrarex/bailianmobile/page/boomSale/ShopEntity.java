/*
 * Holds one product from the product response. Gson fills the private fields by matching JSON keys
 * to field names, and other code reads them through the getters. Every field is a String, so
 * numeric or boolean JSON values arrive as text and missing keys stay null; callers must parse
 * prices and counts themselves. The view model reads rows as arrays of this type, so each row
 * yields a list of these objects.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import cn.com.ixrarex.data.BLEntity;

public class ShopEntity extends BLEntity {
	/**
	 * The accessors for this field are named getGoodsIdl and setGoodsIdl. Gson maps the JSON key
	 * goodsId by the field name, so the accessor names have no effect on parsing.
	 */
	private String goodsId;
	//	价格
	private String marketPrice;
	//商品数量
	private String goodsNum;
	//高价格
	private String goodsPrice;
	//商品名字
	private String goodsMsg;
	/**
	 * Holds the image path exactly as received; nothing here joins it with a host.
	 */
	private String goodsImgPath;
	private String comSid;
	private String supplierSid;
	private String mdmGoodsId;
	private String proSellPoint;
	/**
	 * Field names must match the response keys exactly, including case, because Gson maps by name.
	 * Renaming categoryid or any other field stops that key from being filled.
	 */
	private String categoryid;
	private String categoryBackId;

	//品牌id

	private String brandSid;
	private String productName;
	private String productSid;
	private String if7Refund;
	//开始时间
	private String actStartTime;
	//结束时间
	private String actEndTime;

	/**
	 * These keys are separate from actStartTime and actEndTime. Each of the four fields is filled
	 * only when its own key is present.
	 */
	private String actStart;
	private String actEnd;

	/**
	 * isStoreAvi, like isAvailable and isMajorGoods, is a String rather than a boolean. A JSON
	 * true therefore arrives as the text true, and a flag sent as 1 arrives as 1.
	 */
	private String isStoreAvi;
	//低价
	private String storePrice;
	private String customCategory;
	private String shipOriginPlace;
	/**
	 * Separate from shipOriginPlace; each is filled only from its own key.
	 */
	private String placeOfOrgin;
	private String customRate;
	private String importPort;
	//跨境
	private String crossBorderType;
	/**
	 * Store and merchant ids and names come from four independent keys, and nothing here ties an
	 * id to its name.
	 */
	private String infoStoreSid;
	private String infoStoreName;
	private String infoMarchantSid;
	private String infoMarchantName;
	private String isAvailable;
	private String  yunType;
	/**
	 * Read for each product from the response; the view model never compares these with the actID
	 * it sent.
	 */
	private String activityType;
	private String activityCode;
//	限制数量
	private String  limitBuySum;
//	限制人数
	private String  limitBuyPersonSum;
	private String  color;
	/**
	 * Kept as text, so sorting numerically needs parsing first; compared as strings, "10" sorts
	 * before "9".
	 */
	private String actSortOrder;

	private String isMajorGoods;

	/**
	 * systemScore, totalEvaluate and saleStockSum also arrive as text and must be parsed before
	 * any arithmetic. A missing key leaves null, so the parsing must guard against it.
	 */
	private String	systemScore;
	private String	totalEvaluate;
	private String	bestSeller;
	private String	categorySearchInfo;
	private String	newGoods;

	private String	saleStockSum;
	private String goodsType;

	public String getGoodsIdl() {
		return goodsId;
	}

	public void setGoodsIdl(String goodsIdl) {
		this.goodsId = goodsIdl;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}

	/**
	 * Returned unchanged as text. Comparing goodsPrice with storePrice needs both values parsed
	 * first, since string order ranks "100" below "99".
	 */
	public String getGoodsPrice() {
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsMsg() {
		return goodsMsg;
	}

	public void setGoodsMsg(String goodsMsg) {
		this.goodsMsg = goodsMsg;
	}

	public String getGoodsImgPath() {
		return goodsImgPath;
	}

	public void setGoodsImgPath(String goodsImgPath) {
		this.goodsImgPath = goodsImgPath;
	}

	public String getComSid() {
		return comSid;
	}

	public void setComSid(String comSid) {
		this.comSid = comSid;
	}

	public String getSupplierSid() {
		return supplierSid;
	}

	public void setSupplierSid(String supplierSid) {
		this.supplierSid = supplierSid;
	}

	public String getMdmGoodsId() {
		return mdmGoodsId;
	}

	public void setMdmGoodsId(String mdmGoodsId) {
		this.mdmGoodsId = mdmGoodsId;
	}

	public String getProSellPoint() {
		return proSellPoint;
	}

	public void setProSellPoint(String proSellPoint) {
		this.proSellPoint = proSellPoint;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryBackId() {
		return categoryBackId;
	}

	public void setCategoryBackId(String categoryBackId) {
		this.categoryBackId = categoryBackId;
	}

	public String getBrandSid() {
		return brandSid;
	}

	public void setBrandSid(String brandSid) {
		this.brandSid = brandSid;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductSid() {
		return productSid;
	}

	public void setProductSid(String productSid) {
		this.productSid = productSid;
	}

	public String getIf7Refund() {
		return if7Refund;
	}

	public void setIf7Refund(String if7Refund) {
		this.if7Refund = if7Refund;
	}

	public String getActStartTime() {
		return actStartTime;
	}

	public void setActStartTime(String actStartTime) {
		this.actStartTime = actStartTime;
	}

	public String getActEndTime() {
		return actEndTime;
	}

	public void setActEndTime(String actEndTime) {
		this.actEndTime = actEndTime;
	}

	/**
	 * Getters return the stored reference directly, or null when the response lacked the key.
	 */
	public String getActStart() {
		return actStart;
	}

	public void setActStart(String actStart) {
		this.actStart = actStart;
	}

	public String getActEnd() {
		return actEnd;
	}

	public void setActEnd(String actEnd) {
		this.actEnd = actEnd;
	}

	public String getIsStoreAvi() {
		return isStoreAvi;
	}

	public void setIsStoreAvi(String isStoreAvi) {
		this.isStoreAvi = isStoreAvi;
	}

	public String getStorePrice() {
		return storePrice;
	}

	public void setStorePrice(String storePrice) {
		this.storePrice = storePrice;
	}

	public String getCustomCategory() {
		return customCategory;
	}

	public void setCustomCategory(String customCategory) {
		this.customCategory = customCategory;
	}

	public String getShipOriginPlace() {
		return shipOriginPlace;
	}

	public void setShipOriginPlace(String shipOriginPlace) {
		this.shipOriginPlace = shipOriginPlace;
	}

	public String getPlaceOfOrgin() {
		return placeOfOrgin;
	}

	public void setPlaceOfOrgin(String placeOfOrgin) {
		this.placeOfOrgin = placeOfOrgin;
	}

	public String getCustomRate() {
		return customRate;
	}

	public void setCustomRate(String customRate) {
		this.customRate = customRate;
	}

	public String getCrossBorderType() {
		return crossBorderType;
	}

	public void setCrossBorderType(String crossBorderType) {
		this.crossBorderType = crossBorderType;
	}

	public String getImportPort() {
		return importPort;
	}

	public void setImportPort(String importPort) {
		this.importPort = importPort;
	}

	public String getInfoMarchantName() {
		return infoMarchantName;
	}

	public void setInfoMarchantName(String infoMarchantName) {
		this.infoMarchantName = infoMarchantName;
	}

	public String getInfoMarchantSid() {
		return infoMarchantSid;
	}

	public void setInfoMarchantSid(String infoMarchantSid) {
		this.infoMarchantSid = infoMarchantSid;
	}

	public String getInfoStoreSid() {
		return infoStoreSid;
	}

	public void setInfoStoreSid(String infoStoreSid) {
		this.infoStoreSid = infoStoreSid;
	}

	public String getInfoStoreName() {
		return infoStoreName;
	}

	public void setInfoStoreName(String infoStoreName) {
		this.infoStoreName = infoStoreName;
	}


	/**
	 * goodsNum is text. Checking it against limitBuySum or limitBuyPersonSum needs both values
	 * parsed as numbers, because as strings "10" ranks below "9".
	 */
	public String getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsNum(String goodsNum) {
		this.goodsNum = goodsNum;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getIsAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(String isAvailable) {
		this.isAvailable = isAvailable;
	}

	public String getYunType() {
		return yunType;
	}

	public void setYunType(String yunType) {
		this.yunType = yunType;
	}

	public String getActivityCode() {
		return activityCode;
	}

	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	public String getLimitBuyPersonSum() {
		return limitBuyPersonSum;
	}

	public void setLimitBuyPersonSum(String limitBuyPersonSum) {
		this.limitBuyPersonSum = limitBuyPersonSum;
	}

	public String getLimitBuySum() {
		return limitBuySum;
	}

	public void setLimitBuySum(String limitBuySum) {
		this.limitBuySum = limitBuySum;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getActSortOrder() {
		return actSortOrder;
	}

	public void setActSortOrder(String actSortOrder) {
		this.actSortOrder = actSortOrder;
	}

	public String getIsMajorGoods() {
		return isMajorGoods;
	}

	public void setIsMajorGoods(String isMajorGoods) {
		this.isMajorGoods = isMajorGoods;
	}

	public String getSystemScore() {
		return systemScore;
	}

	public void setSystemScore(String systemScore) {
		this.systemScore = systemScore;
	}

	public String getTotalEvaluate() {
		return totalEvaluate;
	}

	public void setTotalEvaluate(String totalEvaluate) {
		this.totalEvaluate = totalEvaluate;
	}

	public String getBestSeller() {
		return bestSeller;
	}

	public void setBestSeller(String bestSeller) {
		this.bestSeller = bestSeller;
	}

	public String getCategorySearchInfo() {
		return categorySearchInfo;
	}

	public void setCategorySearchInfo(String categorySearchInfo) {
		this.categorySearchInfo = categorySearchInfo;
	}

	public String getNewGoods() {
		return newGoods;
	}

	public void setNewGoods(String newGoods) {
		this.newGoods = newGoods;
	}

	public String getSaleStockSum() {
		return saleStockSum;
	}

	public void setSaleStockSum(String saleStockSum) {
		this.saleStockSum = saleStockSum;
	}

	public String getGoodsType() {
		return goodsType;
	}

	/**
	 * Setters store the value as given, with no validation or trimming, and accept null.
	 */
	public void setGoodsType(String goodsType) {
		this.goodsType = goodsType;
	}
}
