/*
 * Holds one goods record of an activity as read from or written to JSON by Gson, with no parsing
 * or checks on any value. Every field is @Expose-marked, so it is kept even when Gson is built to
 * skip unannotated fields. Each field is a plain String, and the getters and setters only read and
 * assign, so price, quantity, weight and dates reach callers as raw text.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BLActGoods {
    @Expose
    private String goodsId;//商品ID
    @Expose
    private String goodsImgPath;//商品首张图片名称
    /**
     * The JSON key is goodsImgTetle as written here, while the Java name differs; renaming the key
     * would leave this field null on reading.
     */
    @Expose
    @SerializedName("goodsImgTetle")
    private String goodsImgTitle; // 商品首张图片说明
    /**
     * Price, market price, quantity and weight stay text, so any arithmetic needs parsing first,
     * and a null or non-numeric value makes that parse throw.
     */
    @Expose
    private String goodsPrice; // 商品价格
    @Expose
    private String goodsNum; // 商品数量
    @Expose
    private String weight;// 单位重量（千克）
    @Expose
    private String goodsMsg;// 商品信息
    @Expose
    private String marketPrice; // 商品市场价格
    /**
     * A String, not a boolean, so callers compare its text; nothing here restricts which values it
     * holds.
     */
    @Expose
    private String isInventory; // 是否有库存
    @Expose
    private String brandSid; // 品牌昵称
    @Expose
    private String shipOriginPlace;// 产地
    @Expose
    private String supplierSid; // 合作商昵称
    @Expose
    private String comSid; // 卖家昵称
    /**
     * Start and end dates are kept unparsed; their format is whatever the JSON carries, and no
     * check keeps the start before the end.
     */
    @Expose
    private String startDate; // 有效期开始日期
    @Expose
    private String endDate; // 有效期结束日期
    @Expose
    private String mdmCategorySid; //商品类别ID

    public String getGoodsImgPath() {
        return goodsImgPath;
    }

    public void setGoodsImgPath(String goodsImgPath) {
        this.goodsImgPath = goodsImgPath;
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

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGoodsImgTitle() {
        return goodsImgTitle;
    }

    public void setGoodsImgTitle(String goodsImgTitle) {
        this.goodsImgTitle = goodsImgTitle;
    }

    public String getBrandSid() {
        return brandSid;
    }

    public void setBrandSid(String brandSid) {
        this.brandSid = brandSid;
    }

    public String getSupplierSid() {
        return supplierSid;
    }

    public void setSupplierSid(String supplierSid) {
        this.supplierSid = supplierSid;
    }

    public String getComSid() {
        return comSid;
    }

    public void setComSid(String comSid) {
        this.comSid = comSid;
    }

    public String getIsInventory() {
        return isInventory;
    }

    public void setIsInventory(String isInventory) {
        this.isInventory = isInventory;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getMdmCategorySid() {
        return mdmCategorySid;
    }

    public void setMdmCategorySid(String mdmCategorySid) {
        this.mdmCategorySid = mdmCategorySid;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getGoodsMsg() {
        return goodsMsg;
    }

    public void setGoodsMsg(String goodsMsg) {
        this.goodsMsg = goodsMsg;
    }

    public String getShipOriginPlace() {
        return shipOriginPlace;
    }

    public void setShipOriginPlace(String shipOriginPlace) {
        this.shipOriginPlace = shipOriginPlace;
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
