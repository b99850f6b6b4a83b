/*
 * Holds service configuration strings: barcode and status values, three merchant ids, queue detail
 * values, payment detail, order and search values, and recharge values. Every field is a String
 * marked with Gson's @Expose, with a plain getter and setter and no default, so each reads null
 * until set or filled from input. Nothing here checks, combines or falls back between fields; each
 * accessor pair touches only its own field.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

public class BLServiceCfg {
    @Expose
    private String commonAnalysisBarcode;
    @Expose
    private String commonGetStatus;

    /**
     * virtualMerId, realMerId and walletMerId are three separate merchant id strings; nothing here
     * chooses between them, so the caller decides which one applies.
     */
    @Expose
    private String virtualMerId;
    @Expose
    private String realMerId;
    @Expose
    private String commonTelPay;

    /**
     * These accessors appear above the walletMerId declaration; Java allows members in any order,
     * so the placement has no effect on behavior.
     */
    public String getWalletMerId() {
        return walletMerId;
    }

    public void setWalletMerId(String walletMerId) {
        this.walletMerId = walletMerId;
    }

    /**
     * Exposed like the other fields, so it is filled from input the same way even though it is
     * declared after its accessors.
     */
    @Expose
    private String walletMerId;

    public String getCommonTelPay() {
        return commonTelPay;
    }

    public void setCommonTelPay(String commonTelPay) {
        this.commonTelPay = commonTelPay;
    }

    /**
     * Four queue strings follow; the names with and without "req" are distinct fields, each set on
     * its own with no link between them.
     */
    @Expose
    private String queueDetailStand;
    @Expose
    private String queuereqDetailStand;
    @Expose
    private String queuereqGetOrderDetailStand;
    @Expose
    private String queuereqCancelOrderDetailStand;

    public String getCommonGetStatus() {
        return commonGetStatus;
    }

    public void setCommonGetStatus(String commonGetStatus) {
        this.commonGetStatus = commonGetStatus;
    }

    /**
     * Separate from commonPaymentDetail; when one is null the other is not used in its place.
     */
    @Expose
    private String commonPaymentDetailNew;

    public String getCommonPaymentDetailNew() {
        return commonPaymentDetailNew;
    }

    public void setCommonPaymentDetailNew(String commonPaymentDetailNew) {
        this.commonPaymentDetailNew = commonPaymentDetailNew;
    }

    /**
     * Stored as a plain String with no URL parsing or validation.
     */
    @Expose
    private String rechargeGoodsDetailUrl;
    @Expose
    private String commonPaymentTypeDetail;
    @Expose
    private String commonPaymentDetail;
    @Expose
    private String commonPaymentOrder;
    /**
     * searchCommonPaymentByTime and searchCommonPayment are independent values; setting one leaves
     * the other unchanged.
     */
    @Expose
    private String searchCommonPaymentByTime;
    @Expose
    private String searchCommonPayment;
    @Expose
    private String rechargeOrder;
    @Expose
    private String searchRechargeOrder;

    public String getCommonAnalysisBarcode() {
        return commonAnalysisBarcode;
    }

    public void setCommonAnalysisBarcode(String commonAnalysisBarcode) {
        this.commonAnalysisBarcode = commonAnalysisBarcode;
    }

    public String getVirtualMerId() {
        return virtualMerId;
    }

    public void setVirtualMerId(String virtualMerId) {
        this.virtualMerId = virtualMerId;
    }

    public String getRealMerId() {
        return realMerId;
    }

    public void setRealMerId(String realMerId) {
        this.realMerId = realMerId;
    }

    public String getRechargeGoodsDetailUrl() {
        return rechargeGoodsDetailUrl;
    }

    public void setRechargeGoodsDetailUrl(String rechargeGoodsDetailUrl) {
        this.rechargeGoodsDetailUrl = rechargeGoodsDetailUrl;
    }

    public String getRechargeOrder() {
        return rechargeOrder;
    }

    public void setRechargeOrder(String rechargeOrder) {
        this.rechargeOrder = rechargeOrder;
    }

    public String getCommonPaymentTypeDetail() {
        return commonPaymentTypeDetail;
    }

    public void setCommonPaymentTypeDetail(String commonPaymentTypeDetail) {
        this.commonPaymentTypeDetail = commonPaymentTypeDetail;
    }

    public String getCommonPaymentDetail() {
        return commonPaymentDetail;
    }

    public void setCommonPaymentDetail(String commonPaymentDetail) {
        this.commonPaymentDetail = commonPaymentDetail;
    }

    public String getCommonPaymentOrder() {
        return commonPaymentOrder;
    }

    public void setCommonPaymentOrder(String commonPaymentOrder) {
        this.commonPaymentOrder = commonPaymentOrder;
    }

    public String getSearchCommonPayment() {
        return searchCommonPayment;
    }

    public void setSearchCommonPayment(String searchCommonPayment) {
        this.searchCommonPayment = searchCommonPayment;
    }

    public String getSearchCommonPaymentByTime() {
        return searchCommonPaymentByTime;
    }

    public void setSearchCommonPaymentByTime(String searchCommonPaymentByTime) {
        this.searchCommonPaymentByTime = searchCommonPaymentByTime;
    }

    public String getSearchRechargeOrder() {
        return searchRechargeOrder;
    }

    public void setSearchRechargeOrder(String searchRechargeOrder) {
        this.searchRechargeOrder = searchRechargeOrder;
    }

    public String getQueueDetailStand() {
        return queueDetailStand;
    }

    public void setQueueDetailStand(String queueDetailStand) {
        this.queueDetailStand = queueDetailStand;
    }

    public String getQueuereqDetailStand() {
        return queuereqDetailStand;
    }

    public void setQueuereqDetailStand(String queuereqDetailStand) {
        this.queuereqDetailStand = queuereqDetailStand;
    }

    public String getQueuereqGetOrderDetailStand() {
        return queuereqGetOrderDetailStand;
    }

    public void setQueuereqGetOrderDetailStand(String queuereqGetOrderDetailStand) {
        this.queuereqGetOrderDetailStand = queuereqGetOrderDetailStand;
    }

    public String getQueuereqCancelOrderDetailStand() {
        return queuereqCancelOrderDetailStand;
    }

    public void setQueuereqCancelOrderDetailStand(String queuereqCancelOrderDetailStand) {
        this.queuereqCancelOrderDetailStand = queuereqCancelOrderDetailStand;
    }
}
