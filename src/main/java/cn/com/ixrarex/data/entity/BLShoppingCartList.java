/*
 * Wraps a single ShoppingCart under the resultInfo key; the getter returns null until
 * setResultInfo runs or Gson fills the exposed field.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

public class BLShoppingCartList extends BLEntity {
    @Expose
    private ShoppingCart resultInfo;

    public ShoppingCart getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(ShoppingCart resultInfo) {
        this.resultInfo = resultInfo;
    }
}
