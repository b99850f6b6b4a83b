/*
 * Holds one promotion goods entry of four strings, an id, an inventory value, an image path and an
 * image title, each mapped by Gson's @SerializedName to a JSON key spelled exactly like the field.
 * The accessors only store and return values, with no checks.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BLPromotionGoods extends BLEntity {
    @Expose
    @SerializedName("goodsId")
    private String goodsId;
    /**
     * A string, not a boolean, so callers must compare its text rather than test it as true or
     * false.
     */
    @Expose
    @SerializedName("isInventory")
    private String isInventory;
    @Expose
    @SerializedName("goodsImgPath")
    private String goodsImgPath;

    /**
     * The JSON key is read as "goodsImgTetle", spelled as written; renaming the Java field alone
     * keeps the mapping, but changing the annotation value changes which key is read.
     */
    @Expose
    @SerializedName("goodsImgTetle")
    private String goodsImgTetle;

    public String getGoodsImgTetle() {
        return goodsImgTetle;
    }

    public void setGoodsImgTetle(String goodsImgTetle) {
        this.goodsImgTetle = goodsImgTetle;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsImgPath() {
        return goodsImgPath;
    }

    public void setGoodsImgPath(String goodsImgPath) {
        this.goodsImgPath = goodsImgPath;
    }

    public String getIsInventory() {
        return isInventory;
    }

    public void setIsInventory(String isInventory) {
        this.isInventory = isInventory;
    }
}
