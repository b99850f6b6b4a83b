/*
 * Holds the data of a two-level category page: banner resources, goods in nested lists, two ids,
 * and a category id in plain and JSON form. It has no logic, and each getter returns exactly what
 * its setter stored.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyTwoCategory;

import cn.com.ixrarex.data.entity.BLGoods;
import cn.com.ixrarex.data.entity.BLResource;

import java.util.List;

public class GlobalBuyTwoLevelCache {
    private List<BLResource> blResource;
    /**
     * The setters store the given list reference as-is, so callers and this object share the same
     * list instances.
     */
    private List<List<BLGoods>> goods;
    private String id1;
    private String id2;
    private String json_categoryid;
    private String categoryid;

    public List<List<BLGoods>> getGoods() {
        return goods;
    }

    public void setGoods(List<List<BLGoods>> goods) {
        this.goods = goods;
    }

    public List<BLResource> getBlResource() {
        return blResource;
    }

    public void setBlResource(List<BLResource> blResource) {
        this.blResource = blResource;
    }

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getJson_categoryid() {
        return json_categoryid;
    }

    public void setJson_categoryid(String json_categoryid) {
        this.json_categoryid = json_categoryid;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }
}
