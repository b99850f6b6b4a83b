/*
 * Sends full-cut promotion and shopping-cart requests through BLDataManager and reports their
 * outcome to listeners with fireEvent, tagged by the EVENT_ constants. The gift query, the
 * cart-quantity change and the add-to-cart call carry the member id from AppContext. The
 * goods-by-rule and attribute queries are first wrapped by getRequestData in an envelope with a
 * timestamp. Each request has its own anonymous delegate. Some delegates fire success and failure
 * events, some fire success only, and getAttrInfo only logs.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.fullcut;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLModifyGoods;
import cn.com.ixrarex.data.entity.BLProductShowList;
import cn.com.ixrarex.data.entity.BLShoppingCartModifyRequset;

import com.digitalanalytics.api.DigitalAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FullCutViewModel extends BLViewModel {

    private static final String TAG = FullCutViewModel.class.getSimpleName();
    private final String  REQUEST_ID_MODIFY_SHOPPINGCART = "235";
    public static final String ACTIVITY_HEAD = "PEN_";
    public static final String RULE_HEAD = "PRN_";
    public static final String QUAN_HEAD = "PCT_";
    private final String ID_QUERY_FULL_CUT_GOODS = "262";
    private final String ID_GET_GOODS_BY_ACTIVITY_ID = "258";
    private final String ID_GET_ATTR_INFO = "260";
    /**
     * Listeners tell completed calls apart by these names: the full-cut goods query, the
     * cart-quantity change, the goods-by-rule query and add-to-cart.
     */
    public static final String EVENT_GET_SHOPPING_DATA = "getShoppingData";
    public static final String EVENT_MODIFY_SHOPPING_CARTS = "modify_shopping_carts";
    public static final String EVENT_GET_ARR_DATA = "getArrData";
    public static final String EVENT_ADD_SHOPPING_CAR = "addShoppingCar";
    public FullCutViewModel(Handler handler) {
        super(handler);
    }

    /**
     * 查询活动可领的所有赠品
     */
    public void getFullCutGoods( String activityId, String ruleId){
        // When no user is logged in, nothing is sent and no event fires.
        if (AppContext.getInstance().isLogin()) {
            JsonObject goodsQueryData = new JsonObject();
            goodsQueryData.addProperty("memberId", AppContext.getInstance().getUserInfo().getMember_id());
            goodsQueryData.addProperty("activityId", activityId);
            goodsQueryData.addProperty("ruleId", ruleId);
            goodsQueryData.addProperty("orderSourceCode", "1");
            final String REQUEST_PARA = new Gson().toJson(goodsQueryData);
            Log.i(TAG, "getShoppingCartListRequest " + REQUEST_PARA);
            BLDataManager.instance().fetchDataByRequestId(ID_QUERY_FULL_CUT_GOODS, REQUEST_PARA, null, new BLDataResultDelegate() {
                @Override
                public void onSuccess(BLRequest request, BLEntity data, String raw) {
                    Log.d(TAG, raw);
                    // Listeners receive the raw response text. Failures are only logged, so no
                    // getShoppingData event arrives on failure.
                    fireEvent( EVENT_GET_SHOPPING_DATA, FullCutViewModel.this,
                            BLViewModelResultStatus.SUCCESS, raw);
                }

                @Override
                public void onFail(BLRequest request, String error) {
                    Log.e(TAG, error);
                }

                @Override
                public void onFinal(BLRequest request) {

                }
            });
        }

    }

    /**
     * 修改商品数量触发埋点事件
     * @param goods
     */
    public void modifyShoppingCartNum(final List<BLModifyGoods> goods) {
        // No login check is made here, so the caller must call this only when user info is
        // available.
        String memberId = AppContext.getInstance().getUserInfo().getMember_id();
        String memberToken = AppContext.getInstance().getUserInfo().getMember_token();
        BLShoppingCartModifyRequset requset = new BLShoppingCartModifyRequset();
        requset.setMember_token(memberToken);
        requset.setMemberId(memberId);
        requset.setGoodsList(goods);
        String json = new Gson().toJson(requset);
        BLDataManager.instance().fetchDataByRequestId(REQUEST_ID_MODIFY_SHOPPINGCART,
                json, null, new BLDataResultDelegate() {
            @Override
            public void onFinal(BLRequest request) {
            }

            @Override
            public void onFail(BLRequest request, String error) {
                // Failure fires a FAILED event carrying the error text.
                fireEvent(EVENT_MODIFY_SHOPPING_CARTS, FullCutViewModel.this, BLViewModelResultStatus.FAILED, error);
            }

            @Override
            public void onSuccess(BLRequest request,  BLEntity data, String raw) {
                // Each changed goods entry produces one analytics shop-action call before the
                // single success event.
                for (int i = 0 ; i < goods.size(); i++) {
                    BLModifyGoods blgoods = goods.get(i);
                    DigitalAnalyUtils utils = DigitalAnalyUtils.getInstance();
                    // The analytics call reads this array by position. It holds eight fixed
                    // leading values, then shop, the "APP" label, member id, page and location
                    // values from DigitalAnalyUtils, device number, market and location type, so
                    // the order must not change.
                    String[] str = {"", "", "", "1", "", "", "","0",
                            blgoods.getShopSid(),
                            "APP",
                            AppContext.getInstance().getUserInfo().getMember_id(),
                            utils.getSourcepagePureURL(), utils.getCurrentPagePureURL(),
                            utils.getSourcePageLocationID(), utils.getSourcePageLocationContentID(),
                            blgoods.getDeviceNo(),
                            DigitalAnalyUtils.getInstance().getAPPMarket(),
                            DigitalAnalyUtils.getInstance().getSourcePageLocationType()
                    };
                    //修改结算接口埋点
                DigitalAnalytics.fireShopAction5 (
                        blgoods.getGoodsId(),
                        blgoods.getGoodsName(),
                        blgoods.getGoodsNumber(),
                        blgoods.getSalePrice(),
                        blgoods.getCategoryid(),
                        "",
                        str);
                }
                // The success event carries the goods list that was passed in, not the server
                // response.
                fireEvent(EVENT_MODIFY_SHOPPING_CARTS, FullCutViewModel.this, BLViewModelResultStatus.SUCCESS, goods);
            }
        } );
    }
    @SuppressLint("SimpleDateFormat")
    public String getRequestData(String data) {
        // The timestamp is local time as 14 digits in the pattern yyyyMMddHHmmss.
        SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dt = new Date();
        String timestamp = sp.format(dt);
        JsonObject goodsQueryData = new JsonObject();
        goodsQueryData.addProperty("clientIp", "127.0.0.1");
        goodsQueryData.addProperty("systemNo", "06");
        goodsQueryData.addProperty("clientRequestTime", timestamp);
        // addProperty stores the payload as a JSON string, not a nested object. For example, data
        // {"a":1} becomes "requestData":"{\"a\":1}".
        goodsQueryData.addProperty("requestData", data);
        final String REQUEST_PARA = new Gson().toJson(goodsQueryData);
        return REQUEST_PARA;
    }

    /**
     * 查询活动可领的所有赠品
     * @param rule
     * @param pageSize
     * @param pageNo
     */
    public void getAllFullCutGoods(String rule, int pageSize, int pageNo ){
        // Builds
        // {"searchInfo":{"pageModel":{"pageSize":n,"pageNo":p}},"channelSid":"1","ruleNo":rule}.
        // With org.json, putting a null rule removes the key, so ruleNo is then left out.
        JSONObject last = new JSONObject();
        JSONObject js = new JSONObject();
        try {
            js.put("pageSize", pageSize);
            js.put("pageNo", pageNo);
            JSONObject q = new JSONObject();
            q.put("pageModel", js);
            last.put("searchInfo", q);
            last.put("channelSid", "1");
            last.put("ruleNo", rule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The query goes inside the standard envelope built by getRequestData before it is sent as
        // request 258.
        String data = getRequestData(last.toString());
        BLDataManager.instance().fetchDataByRequestId(ID_GET_GOODS_BY_ACTIVITY_ID, data, null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {
                Log.d(TAG, raw);
                // Success passes the raw text as getArrData. Failures are only logged and fire no
                // event.
                fireEvent( EVENT_GET_ARR_DATA, FullCutViewModel.this,
                        BLViewModelResultStatus.SUCCESS, raw);
            }

            @Override
            public void onFail(BLRequest request, String error) {
                Log.d(TAG, error);
            }

            @Override
            public void onFinal(BLRequest request) {

            }
        } );

    }

    /**
     * 查询 赠品商品 属性值
     * @param data
     */
    public void getAttrInfo(String data){
        // The payload is wrapped in the envelope and sent as request 260. Neither success nor
        // failure fires an event; the response is only logged.
        String req = getRequestData(data);
        BLDataManager.instance().fetchDataByRequestId(ID_GET_ATTR_INFO, req, null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {
                Log.d(TAG, raw);

            }

            @Override
            public void onFail(BLRequest request, String error) {
                Log.d(TAG, error);

            }

            @Override
            public void onFinal(BLRequest request) {

            }
        } );
    }


    /**
     * 已登录时将商品加入购物车
     */
    public void requestShoppingCart(BLProductShowList.ResultInfoBean.PageModelBean.RowsBean rowsEntity) {

        // The row fields and user info are read before the login check, so they are read even when
        // nothing is sent.
        String goodsId =  rowsEntity.getGoodsId();
        String goodsName = rowsEntity.getProductName();
        String goodsNumber = rowsEntity.getGoodsNum();
        String goodsPicUrl = rowsEntity.getGoodsImgPath();
        String originalPrice =  rowsEntity.getGoodsPrice();
        String salePrice = rowsEntity.getMarketPrice();

        String memberId = AppContext.getInstance().getUserInfo().getMember_id();
        String orderSourceCode = "1";
        // Here login is judged by a non-empty member token rather than by AppContext.isLogin. With
        // an empty or null token, nothing is sent.
        String memberToken = AppContext.getInstance().getUserInfo().getMember_token();

        //判断是否登录
        if(!TextUtils.isEmpty(memberToken)){


            //增加商品到购物车的请求参数
            HashMap<String, Object> requestMap = new HashMap<>();
            // goodsList is always a one-element array built from the single row.
            JsonArray ja = new JsonArray();
            requestMap.put("goodsId",goodsId);
            requestMap.put("goodsName",goodsName);
            requestMap.put("goodsNumber",goodsNumber);
            requestMap.put("goodsPicUrl",goodsPicUrl);
            requestMap.put("originalPrice",originalPrice);
            requestMap.put("salePrice",salePrice);
            requestMap.put("CategoryID",rowsEntity.getCategoryid());
            ja.add(new Gson().toJsonTree(requestMap));


            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("memberId", memberId);
            jsonObject.addProperty("member_token", memberToken);
            jsonObject.addProperty("orderSourceCode", orderSourceCode);
            jsonObject.add("goodsList", ja);
            // The body has memberId, member_token, orderSourceCode "1" and goodsList with that
            // single item.
            String requestParams = new Gson().toJson(jsonObject);
            requestDatas(requestParams);
        }
    }

    /**
     * Sends the prepared body as request 245. It is protected, so a subclass can call it with its
     * own body.
     */
    protected void requestDatas(String requestParams){
        //增加商品到购物车的请求
        BLDataManager.instance().fetchDataByRequestId("245", requestParams, null, new BLDataResultDelegate() {

            @Override
            public void onFinal(BLRequest request) {

            }

            @Override
            public void onFail(BLRequest request, String error) {
                // Transport failure fires a FAILED add-to-cart event with the error text.
                fireEvent(EVENT_ADD_SHOPPING_CAR, FullCutViewModel.this, BLViewModelResultStatus.FAILED, error);
            }

            @Override
            public void onSuccess(BLRequest request,  BLEntity data, String raw) {

                try {
                    JSONObject jsonObject = new JSONObject(raw);
                    // Success fires only when the response statusCode is "200". Any other code, a
                    // missing statusCode field or raw text that is not JSON fires no event, and
                    // the JSONException is only printed.
                    String code = jsonObject.getString("statusCode");
                    if (code.equals("200")){
                        fireEvent(EVENT_ADD_SHOPPING_CAR, FullCutViewModel.this, BLViewModelResultStatus.SUCCESS, raw);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } );
    }
}
