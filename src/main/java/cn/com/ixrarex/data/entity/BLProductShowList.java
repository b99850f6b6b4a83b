/*
 * Holds one paged product listing as a tree of plain value objects: the outer object carries
 * status and result strings plus a ResultInfoBean, which wraps a PageModelBean holding paging
 * values and a two-level list of RowsBean product records. Every class here only stores and
 * returns what its setters receive; nothing validates, converts or copies values. A getter
 * therefore hands back the same reference last passed in, null for an object field never set, or
 * zero for the int count. The nested classes are static, so each level can be built on its own and
 * attached with its parent's setter, in any order.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import java.util.List;

/**
 * Top of the response tree; readers reach product rows through
 * getResultInfo().getPageModel().getRows(), and each link in that chain is null until its setter
 * runs, so every step needs a null check before the next call.
 */
public class BLProductShowList extends BLEntity {
    /**
     * statusCode, resultCode and resCode are three independent strings; no code here ties them
     * together or derives one from another, so a caller must pick which one to test and compare it
     * as text, for example with equals, since none is stored as a number.
     */
    private String statusCode;
    private String resultCode;
    /**
     * Stored exactly as given, with no default, so it reads null when never set.
     */
    private String resultMsg;
    /**
     * Only link to the paged data; while it is null, getResultInfo().getPageModel() throws
     * NullPointerException.
     */
    private ResultInfoBean resultInfo;
    private String resCode;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * Returns the stored reference itself, so changes made through the returned object change this
     * listing too.
     */
    public ResultInfoBean getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(ResultInfoBean resultInfo) {
        this.resultInfo = resultInfo;
    }

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    /**
     * Static nested wrapper whose one field is the page model; because it is static it is created
     * without any BLProductShowList instance and attached later with setResultInfo.
     */
    public static class ResultInfoBean {
        /**
         * Null until setPageModel runs, so callers check it before reading rows or paging values.
         */
        private PageModelBean pageModel;

        public PageModelBean getPageModel() {
            return pageModel;
        }

        public void setPageModel(PageModelBean pageModel) {
            this.pageModel = pageModel;
        }

        /**
         * Paging values plus the rows of one page; only count is a primitive, while pageSize,
         * pageNo and totalPage are strings, so arithmetic needs parsing first: with pageNo "3" and
         * pageSize "20", (3 - 1) * 20 gives an offset of 40, and Integer.parseInt throws
         * NumberFormatException if either is null or not a whole number.
         */
        public static class PageModelBean {

            private String pageSize;
            /**
             * An int, so it reads 0 when never set; 0 therefore cannot tell an empty result from a
             * missing value, unlike the string fields, which stay null. It is stored separately
             * and never computed from rows, so the two can disagree.
             */
            private int count;
            private String pageNo;
            private String totalPage;
            /**
             * Kept as one opaque string; nothing here splits or parses it.
             */
            private String params;
            /**
             * A list of lists: the outer list holds inner lists of RowsBean, so visiting every
             * product takes two nested loops; for rows [[a, b], [c]] that visits a, b and c, three
             * records, while the outer size is only 2. Either level, and any element, may be null,
             * since nothing here fills or checks them.
             */
            private List<List<RowsBean>> rows;

            public String getPageSize() {
                return pageSize;
            }

            public void setPageSize(String pageSize) {
                this.pageSize = pageSize;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public String getPageNo() {
                return pageNo;
            }

            public void setPageNo(String pageNo) {
                this.pageNo = pageNo;
            }

            public String getTotalPage() {
                return totalPage;
            }

            public void setTotalPage(String totalPage) {
                this.totalPage = totalPage;
            }

            public String getParams() {
                return params;
            }

            public void setParams(String params) {
                this.params = params;
            }

            /**
             * Returns the live list, not a copy, so adding or removing through it changes this
             * page model.
             */
            public List<List<RowsBean>> getRows() {
                return rows;
            }

            /**
             * Stores the caller's list reference, so later changes the caller makes to that list
             * show up here.
             */
            public void setRows(List<List<RowsBean>> rows) {
                this.rows = rows;
            }

            /**
             * One product record. Most values are strings, including prices, scores and values
             * such as isAvailable and newGoods, so they must be parsed or compared as text; fields
             * typed Object or List<?> hold whatever runtime type was assigned and need an
             * instanceof check before any cast, or the cast throws ClassCastException.
             */
            public static class RowsBean {

                /**
                 * This field and the other Object-typed ones, from the activity values to the
                 * limit, stock, store price and search info fields, have no fixed type at compile
                 * time; read them as Object and test their type before casting.
                 */
                private Object actEnd;
                private Object actEndTime;
                private Object actSortOrder;
                private Object actStart;
                private Object actStartTime;
                private Object activityCode;
                private Object activityType;
                private String bestSeller;
                private String brandSid;
                private String categoryBackId;
                private Object categorySearchInfo;
                private String categoryid;
                private String color;
                private String comSid;
                private String crossBorderType;
                private String customCategory;
                private String customRate;
                private String goodRatio;
                /**
                 * goodsId, mdmGoodsId, productSid and the other id strings are kept separately;
                 * nothing here maps one to another, so a lookup must use the exact field the other
                 * side expects.
                 */
                private String goodsId;
                private String goodsImgPath;
                private String goodsMsg;
                private String goodsNum;
                /**
                 * Prices are strings, and comparing them as text orders them wrongly: "9.5" sorts
                 * after "10.0". Convert with new BigDecimal before comparing or summing; that
                 * conversion fails on null or non-numeric text.
                 */
                private String goodsPrice;
                private String goodsType;
                private String if7Refund;
                private String importPort;
                private String infoMarchantName;
                private String infoMarchantSid;
                private String infoStoreName;
                private String infoStoreSid;
                private String isAvailable;
                private String isMajorGoods;
                private String isMultiTypeBind;
                private Object isStoreAvi;
                /**
                 * Element type is unknown: elements can be read only as Object, and the wildcard
                 * stops callers adding anything except null.
                 */
                private List<?> labels;
                private Object limitBuyPersonSum;
                private Object limitBuySum;
                private String marketPrice;
                private String mdmGoodsId;
                private String newGoods;
                private String placeOfOrgin;
                private String proSellPoint;
                private String productName;
                private String productSid;
                private Object saleStockSum;
                /**
                 * shipOriginPlace and placeOfOrgin are separate fields; nothing copies one into
                 * the other, so each must be set on its own.
                 */
                private String shipOriginPlace;
                private Object storePrice;
                private String supplierSid;
                /**
                 * systemScore, totalEvaluate and goodRatio are independent strings; goodRatio is
                 * not derived from totalEvaluate here, so any ratio a caller needs must be parsed
                 * from the stored text.
                 */
                private String systemScore;
                private String totalEvaluate;
                private String yunType;
                /**
                 * The only list with a concrete element type in the record; null until
                 * setPromotion runs, so iterating it needs a null check.
                 */
                private List<String> promotion;

                /**
                 * Returns the live list, so edits through it change this record.
                 */
                public List<String> getPromotion() {
                    return promotion;
                }

                public void setPromotion(List<String> promotion) {
                    this.promotion = promotion;
                }

                public String getIsMultiTypeBind() {
                    return isMultiTypeBind;
                }

                public void setIsMultiTypeBind(String isMultiTypeBind) {
                    this.isMultiTypeBind = isMultiTypeBind;
                }

                public String getGoodsId() {
                    return goodsId;
                }

                public void setGoodsId(String goodsId) {
                    this.goodsId = goodsId;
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

                public Object getActStartTime() {
                    return actStartTime;
                }

                public void setActStartTime(Object actStartTime) {
                    this.actStartTime = actStartTime;
                }

                public Object getActEndTime() {
                    return actEndTime;
                }

                public void setActEndTime(Object actEndTime) {
                    this.actEndTime = actEndTime;
                }

                public Object getActStart() {
                    return actStart;
                }

                public void setActStart(Object actStart) {
                    this.actStart = actStart;
                }

                public Object getActEnd() {
                    return actEnd;
                }

                public void setActEnd(Object actEnd) {
                    this.actEnd = actEnd;
                }

                public Object getIsStoreAvi() {
                    return isStoreAvi;
                }

                public void setIsStoreAvi(Object isStoreAvi) {
                    this.isStoreAvi = isStoreAvi;
                }

                public Object getStorePrice() {
                    return storePrice;
                }

                public void setStorePrice(Object storePrice) {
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

                public String getGoodsNum() {
                    return goodsNum;
                }

                public void setGoodsNum(String goodsNum) {
                    this.goodsNum = goodsNum;
                }

                public Object getActivityType() {
                    return activityType;
                }

                public void setActivityType(Object activityType) {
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

                public Object getActivityCode() {
                    return activityCode;
                }

                public void setActivityCode(Object activityCode) {
                    this.activityCode = activityCode;
                }

                public Object getLimitBuyPersonSum() {
                    return limitBuyPersonSum;
                }

                public void setLimitBuyPersonSum(Object limitBuyPersonSum) {
                    this.limitBuyPersonSum = limitBuyPersonSum;
                }

                public Object getLimitBuySum() {
                    return limitBuySum;
                }

                public void setLimitBuySum(Object limitBuySum) {
                    this.limitBuySum = limitBuySum;
                }

                public String getColor() {
                    return color;
                }

                public void setColor(String color) {
                    this.color = color;
                }

                public Object getActSortOrder() {
                    return actSortOrder;
                }

                public void setActSortOrder(Object actSortOrder) {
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

                public String getGoodRatio() {
                    return goodRatio;
                }

                public void setGoodRatio(String goodRatio) {
                    this.goodRatio = goodRatio;
                }

                /**
                 * Writes only totalEvaluate; goodRatio keeps its own value, so updating one never
                 * refreshes the other.
                 */
                public void setTotalEvaluate(String totalEvaluate) {
                    this.totalEvaluate = totalEvaluate;
                }

                public String getBestSeller() {
                    return bestSeller;
                }

                public void setBestSeller(String bestSeller) {
                    this.bestSeller = bestSeller;
                }

                /**
                 * Returned as Object with no conversion; the caller must know or test its runtime
                 * type.
                 */
                public Object getCategorySearchInfo() {
                    return categorySearchInfo;
                }

                public void setCategorySearchInfo(Object categorySearchInfo) {
                    this.categorySearchInfo = categorySearchInfo;
                }

                public String getNewGoods() {
                    return newGoods;
                }

                public void setNewGoods(String newGoods) {
                    this.newGoods = newGoods;
                }

                public Object getSaleStockSum() {
                    return saleStockSum;
                }

                public void setSaleStockSum(Object saleStockSum) {
                    this.saleStockSum = saleStockSum;
                }

                public String getGoodsType() {
                    return goodsType;
                }

                public void setGoodsType(String goodsType) {
                    this.goodsType = goodsType;
                }

                public List<?> getLabels() {
                    return labels;
                }

                /**
                 * Accepts a list of any element type, which is why getLabels can only promise
                 * List<?>.
                 */
                public void setLabels(List<?> labels) {
                    this.labels = labels;
                }
            }
        }
    }
}
