/*
 * Groups the values of a shopping cart check: a list of BLModifyGoods, a member id, an order
 * source code, an order amount and an order pay value, all marked @Expose. orderSourceCode starts
 * as "1" in every new instance, so a request carries that value unless setOrderSourceCode replaces
 * it; the other fields are null until set.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BLShoppingCartCheckRequest {
    @Expose
    private List<BLModifyGoods> goodsList;
    @Expose
    private String memberId;
    /**
     * Parsing JSON that omits this key leaves "1", because Gson builds the object with the
     * implicit no-arg constructor, which runs this initializer.
     */
    @Expose
    private String orderSourceCode = "1";

    /**
     * Amount and pay values are strings, so any sum or comparison needs parsing first.
     */
    @Expose
    private String orderAmount;
    @Expose
    private String orderPay;

    public String getOrderPay() {
        return orderPay;
    }

    public void setOrderPay(String orderPay) {
        this.orderPay = orderPay;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getOrderSourceCode() {
        return orderSourceCode;
    }

    public void setOrderSourceCode(String orderSourceCode) {
        this.orderSourceCode = orderSourceCode;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public List<BLModifyGoods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<BLModifyGoods> goodsList) {
        this.goodsList = goodsList;
    }
}
