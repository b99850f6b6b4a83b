/*
 * Shows the comment section of a product detail page. On the first layout pass that changes size,
 * it asks the controller for the product's main info. When that result comes back it requests the
 * comment count and the comment details. Every request carries one of the integer tags, and the
 * controller hands that tag back as actionId, which is how each result is routed to its branch in
 * ResultFun. Call setIBLShopController before the first layout, or no request is ever sent.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.IBLShopContentController;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLGoodsComDetails;
import cn.com.ixrarex.data.entity.BLGoodsComNum;
import cn.com.ixrarex.data.entity.BLProductDetails;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class IBLShopContentViewPL extends RelativeLayout implements IBLShopContentController.OnResultFunctioner {
    Context context;

    boolean isLoading = true;//是否初始化
    boolean isInit = false;//是否初始化

    /**
     * These are action ids. getUrlAction uses them to choose the controller call, and ResultFun
     * receives them back to choose the handler, so they must stay distinct.
     */
    int plNumsTag = 1000;//评论tag
    int mainUrlTag = 4100;//商品主连接
    int plInfoTag = 2000;//评论信息


    public IBLShopContentViewPL(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once: isLoading is cleared on the first changed layout, so later size changes don't
        // send the request again.
        if (changed) {
            if (isLoading) {
                isLoading = false;
                InitView();
                isInit = true;
                BindData();
            }
        }
    }

    /**
     * Drops the request silently if no controller was set or the weakly held controller has been
     * collected. A tag that matches none of the three ids does nothing.
     */
    void getUrlAction(int actionTag, boolean isGetCache) {
        if (iblReference == null) {
            return;
        }
        if (iblReference.get() == null) {
            return;
        }

        if (actionTag == plNumsTag) {
            iblReference.get().getgoodsComNumUrlInfo(isGetCache, actionTag, this);
        } else if (actionTag == mainUrlTag) {
            iblReference.get().getMainUrlInfo(isGetCache, actionTag, this);
        } else if (actionTag == plInfoTag) {
            iblReference.get().getgoodsComDetailsUrlInfo(isGetCache, actionTag, this);
        }
    }

    private void BindData() {
        getUrlAction(mainUrlTag, true);
    }

    private void InitView() {
    }


    /**
     * Held weakly so this view does not keep the controller alive.
     */
    WeakReference<IBLShopContentController> iblReference;

    public void setIBLShopController(IBLShopContentController iblShopContentController) {
        // A null argument is ignored, and any earlier controller stays in place.
        if (iblShopContentController != null) {
            iblReference = new WeakReference<IBLShopContentController>(iblShopContentController);
        }
    }


    @Override
    public void ResultFun(Object parmObject, String urlTag, int actionId) {
        if (actionId == plNumsTag) {
            BLGoodsComNum blGoodsComNum = (BLGoodsComNum) parmObject;
            Log.i("mytool", "评论数量" + new Gson().toJson(blGoodsComNum));
        }

        // The two comment requests are sent only after the main product info arrives, so comment
        // data always follows it. Both ask for cached data.
        if (actionId == mainUrlTag) {
            // The cast relies on the controller passing a BLProductDetails for this tag. Any other
            // type throws ClassCastException.
            BLProductDetails blProductDetails = (BLProductDetails) parmObject;
            getUrlAction(plNumsTag, true);
            getUrlAction(plInfoTag, true);

            Log.i("mytool", "评论主连接请求" + blProductDetails.getGoodsSalesName());
        }

        if (actionId == plInfoTag) {
            BLGoodsComDetails blGoodsComDetails = (BLGoodsComDetails) parmObject;
            Log.i("mytool", "评论数据" + new Gson().toJson(blGoodsComDetails));
        }

    }

    @Override
    public void onFail(BLRequest request, String error, int actionId) {
        // Only failures with request ids "1" and "41" are logged. Others pass silently, and
        // actionId is not consulted.
        if (request.getRequestId().equals("1")) {
            Log.i("mytool", "1借口失败");
        }
        if (request.getRequestId().equals("41")) {
            Log.i("mytool", "41借口失败");
        }
    }

    @Override
    public void onDestroy() {
        if (isInit) {

        }
    }

}
