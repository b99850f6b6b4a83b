/*
 * Gson-mapped gift record pairing a gift id and name with a nested Goods object, which Gson
 * deserializes as its own object; any field missing from the JSON stays null.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

public class BLGiftInfo {
    @Expose
    private String gifGoodsId; // 礼品ID
    @Expose
    private String gifName; // 礼品名称
    @Expose
    private Goods gifGoods; // 礼品配置

    public String getGifGoodsId() {
        return gifGoodsId;
    }

    public void setGifGoodsId(String gifGoodsId) {
        this.gifGoodsId = gifGoodsId;
    }

    public String getGifName() {
        return gifName;
    }

    public void setGifName(String gifName) {
        this.gifName = gifName;
    }

    public Goods getGifGoods() {
        return gifGoods;
    }

    public void setGifGoods(Goods gifGoods) {
        this.gifGoods = gifGoods;
    }


}
