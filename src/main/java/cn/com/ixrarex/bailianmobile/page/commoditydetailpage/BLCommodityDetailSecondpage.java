package cn.com.ixrarex.bailianmobile.page.commoditydetailpage;

/**
 * Description: 商品详情第二页。
 */
public class BLCommodityDetailSecondpage {
}
