/*
 * Builds JSON requests for shopping-cart operations and hands each one to BLDataManager under a
 * string request id. The operations are listing the cart, pricing the selected goods, deleting,
 * changing quantities, favouriting, clearing, checking before an order is submitted, and fetching
 * a hint text. Each outcome comes back through an anonymous BLDataResultDelegate, which reports it
 * by calling fireEvent with an EVENT_ constant, this view model, a SUCCESS or FAILED status and a
 * payload whose type differs per event. Most requests read the member id and token stored through
 * the two setters, so those setters must run first; clearShoppingCart reads both from AppContext
 * instead. Delete and modify also report every item to DigitalAnalytics before firing their event.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.shoppingcart;

import android.os.Handler;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLAdDeploy;
import cn.com.ixrarex.data.entity.BLDeleteGoods;
import cn.com.ixrarex.data.entity.BLModifyGoods;
import cn.com.ixrarex.data.entity.BLShoppinCartSelected;
import cn.com.ixrarex.data.entity.BLShoppingCartCheckRequest;
import cn.com.ixrarex.data.entity.BLShoppingCartList;
import cn.com.ixrarex.data.entity.BLShoppingCartModifyRequset;
import cn.com.ixrarex.data.entity.BLShoppingCartSelectedRequest;
import cn.com.ixrarex.data.entity.BLShoppingCartsDeteleRequest;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.data.entity.SubmitCartResponse;

import com.digitalanalytics.api.DigitalAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartViewModel extends BLViewModel{
    private static final String TAG = ShoppingCartViewModel.class.getSimpleName();


    public ShoppingCartViewModel (Handler parentThreadHandler) {
        super(parentThreadHandler);
    }

    /**
     * Member id sent by the list, selected, delete and modify requests; it stays null until
     * setMermberID is called, and clearShoppingCart never reads it.
     */
    private String mermberID;

    /**
     * Member token sent by the same four requests and by addFavourite; it stays null until
     * setMermberToken is called.
     */
    private String mermberToken;

    // 查询购物车列表
    public static final String EVENT_GET_SHOPPING_CARTS_LIST = "get_shopping_carts_list";
    /**
     * Each request id below is an opaque key passed to BLDataManager.fetchDataByRequestId, while
     * the matching EVENT_ constant is the name listeners receive from fireEvent.
     */
    private final String REQUEST_ID_GET_SHOPPINGCART_LIST = "233";

    // 查询已经选中的购物车中的商品
    public static final String EVENT_GET_SHOPPING_CARTS_SELECTED = "get_shopping_carts_selected";
    private final String REQUEST_ID_GET_SHOPPINGCART_SELECTED = "234";

    // 删除购物车中的商品事件
    public static final String EVENT_DELETE_GOODS = "delete_goods";
    private final String REQUEST_ID_DELETE_GOODS = "236";

    // 修改购物车中的商品数量事件
    public static final String EVENT_MODIFY_SHOPPING_CARTS = "modify_shopping_carts";
    private final String REQUEST_ID_MODIFY_SHOPPINGCART = "235";

    // 添加到收藏夹
    public static final String EVENT_ADD_TO_FAVOURITE = "add_to_favourite";
    private final String ADD_TO_FAVOURITE = "150";

    // 清空购物车
    public static final String EVENT_CLEAR_CART = "clear_cart";
    private final String CLEAR_CART = "237";

    //价格校验
    public static final String EVENT_CHECK_PRICE = "check_price";
    private final String CHECK_PRICE = "247";


    /**
     * Fired only by getResoure, which passes its request id inline rather than through a field.
     */
    public static final String EVENT_RESCOURES = "rescoure_text";

    public void setMermberID(String mermberID) {
        this.mermberID = mermberID;
    }

    public void setMermberToken(String menmberToken) {
        this.mermberToken = menmberToken;
    }

    /**
     * Asks for the whole cart with the stored member id and token. A BLShoppingCartList result
     * fires SUCCESS with that list, while a null or other entity fires no event at all. Failure
     * fires FAILED with the error text.
     */
    public void getShoppingCartListRequest() {
        JsonObject goodsQueryData = new JsonObject();
        goodsQueryData.addProperty("memberId",mermberID);
        goodsQueryData.addProperty("member_token",mermberToken);
        goodsQueryData.addProperty("orderSourceCode", "1");
        Gson gson = new Gson();
        final String REQUEST_PARA = gson.toJson(goodsQueryData);
        Log.i(TAG,"getShoppingCartListRequest");
        BLDataManager.instance().fetchDataByRequestId(REQUEST_ID_GET_SHOPPINGCART_LIST, REQUEST_PARA,
                null,
                new BLDataResultDelegate() {
                    @Override
                    public void onSuccess(BLRequest request, BLEntity data, String raw) {
                        if (data != null && data instanceof BLShoppingCartList) {
                            BLShoppingCartList dataList = (BLShoppingCartList) data;
                            ShoppingCartViewModel.this.fireEvent(EVENT_GET_SHOPPING_CARTS_LIST,
                                    ShoppingCartViewModel.this, BLViewModelResultStatus.SUCCESS, dataList);
                        }
                    }

                    @Override
                    public void onFail(BLRequest request, String error) {
                        ShoppingCartViewModel.this.fireEvent(EVENT_GET_SHOPPING_CARTS_LIST,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED, error);
                    }

                    @Override
                    public void onFinal(BLRequest request) {

                    }
                }
        );
    }

    /**
     * Sends the chosen goods to be priced as a selection. A null or empty list returns before any
     * request is made, so no event fires. On failure the payload is null rather than the error
     * text, unlike the list request.
     */
    public void getSelectedShoppingCart(List<BLShoppinCartSelected> goodsList) {
        if (goodsList == null || goodsList.size() == 0) {
            return;
        }
        BLShoppingCartSelectedRequest goodsRequest = new BLShoppingCartSelectedRequest();
        // Gson omits null fields by default, so setting an empty array makes couponList appear in
        // the JSON as [] rather than being absent.
        goodsRequest.setCouponList(new String[]{});
        goodsRequest.setMemberToken(mermberToken);
        goodsRequest.setOrderSourceCode("1");
        goodsRequest.setGoodsList(goodsList);
        goodsRequest.setMemberId(mermberID);
        Gson gson = new Gson();
        final String json = gson.toJson(goodsRequest);
        BLDataManager.instance().fetchDataByRequestId(REQUEST_ID_GET_SHOPPINGCART_SELECTED, json,
                null, new BLDataResultDelegate() {
                    @Override
                    public void onSuccess(BLRequest request, BLEntity data, String raw) {
                        if (data != null && data instanceof BLShoppingCartList) {
                            BLShoppingCartList dataList = (BLShoppingCartList) data;
                            ShoppingCartViewModel.this.fireEvent(EVENT_GET_SHOPPING_CARTS_SELECTED,
                                    ShoppingCartViewModel.this, BLViewModelResultStatus.SUCCESS, dataList);
                        }
                    }

                    @Override
                    public void onFail(BLRequest request, String error) {
                        ShoppingCartViewModel.this.fireEvent(EVENT_GET_SHOPPING_CARTS_SELECTED,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED,null);
                    }

                    @Override
                    public void onFinal(BLRequest request) {

                    }
                }
        );
    }

    /**
     * Deletes the given goods; a null or empty list returns with no request and no event. The list
     * is final because the delegate reads it later, both for analytics and as the SUCCESS payload.
     */
    public void deleteSelectShoppingCart(final List<BLDeleteGoods> goods){
        if(goods==null || goods.size()==0){
            return;
        }
        BLShoppingCartsDeteleRequest request=new BLShoppingCartsDeteleRequest();
        request.setMember_token(mermberToken);
        request.setMemberId(mermberID);
        request.setGoodsList(goods);
        Gson gson=new Gson();
        String json=gson.toJson(request);
        BLDataManager.instance().fetchDataByRequestId(REQUEST_ID_DELETE_GOODS,json, null,
                new BLDataResultDelegate() {
                    @Override
                    public void onSuccess(BLRequest request, BLEntity data, String raw) {
                        try
                        {
                            // Success is decided by the resultCode in the raw body, not by data.
                            // Only "200" fires SUCCESS; any other code, or a body that is not
                            // JSON, fires FAILED.
                            JSONObject bld=new JSONObject(raw);
                            String state=bld.optString("resultCode");
                            if(state.equals("200"))
                            {
                                for(int i=0;i<goods.size();i++)
                                {
                                    //Digital埋点
                                    BLDeleteGoods blgoods=goods.get(i);
                                    // Positional array for fireShopAction5, holding "2" at
                                    // position 3 and "1" at position 7, where modify uses "1" and
                                    // "0". The remaining slots hold shop, user and page-tracking
                                    // values. The user's member id here comes from AppContext, not
                                    // from mermberID.
                                    String[] str = {"","","","2", "", "", "", "1", blgoods.getShopSid(),"APP", AppContext.getInstance().getUserInfo().getMember_id(),
                                            DigitalAnalyUtils.getInstance().getCurrentPagePureURL(), DigitalAnalyUtils.getInstance().getSourcepagePureURL(),
                                            DigitalAnalyUtils.getInstance().getSourcePageLocationID(), DigitalAnalyUtils.getInstance().getSourcePageLocationContentID()
                                            , blgoods.getDeviceNo(), DigitalAnalyUtils.getInstance().getAPPMarket(), DigitalAnalyUtils.getInstance().getSourcePageLocationType()};
                                    // Makes one analytics call per deleted item, all before the
                                    // single SUCCESS event, so the event fires only after every
                                    // item has been reported.
                                    DigitalAnalytics.fireShopAction5(blgoods.getGoodsId(), blgoods.getGoodsName(),
                                            blgoods.getGoodsNumber(), blgoods.getSalePrice(),
                                            blgoods.getCategoryid(), "", str);
                                    //digital埋点--完成
                                }
                                // The SUCCESS payload is the caller's own list, so the listener
                                // gets back exactly the items it asked to delete.
                                ShoppingCartViewModel.this.fireEvent(EVENT_DELETE_GOODS,ShoppingCartViewModel.this, BLViewModelResultStatus.SUCCESS, goods);
                            } else {
                                ShoppingCartViewModel.this.fireEvent(EVENT_DELETE_GOODS,ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED, null);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            ShoppingCartViewModel.this.fireEvent(EVENT_DELETE_GOODS,ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED, null);
                        }
                    }

                    @Override
                    public void onFinal(BLRequest request) {

                    }

                    @Override
                    public void onFail(BLRequest request, String error) {
                        // Transport failure also sends a null payload, so a FAILED delete event
                        // never carries error text.
                        ShoppingCartViewModel.this.fireEvent(EVENT_DELETE_GOODS,ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED, null);
                    }
                });


    }

    /**
     * Sends new quantities for the given goods. Unlike delete, no resultCode in raw is checked:
     * any onSuccess reports every item to analytics and fires SUCCESS with the caller's list.
     */
    public void modifyShoppingCartNum(final List<BLModifyGoods> goods) {
        BLShoppingCartModifyRequset request = new BLShoppingCartModifyRequset();
        request.setMember_token(mermberToken);
        request.setMemberId(mermberID);
        request.setGoodsList(goods);
        Gson gson = new Gson();
        String json = gson.toJson(request);
        BLDataManager.instance().fetchDataByRequestId(REQUEST_ID_MODIFY_SHOPPINGCART, json, null,
                new BLDataResultDelegate() {
                    @Override
                    public void onSuccess(BLRequest request, BLEntity data, String raw) {


                        for(int i=0;i<goods.size();i++)
                        {
                            //Digital埋点
                            BLModifyGoods blgoods=goods.get(i);
                            DigitalAnalyUtils analyUtils=DigitalAnalyUtils.getInstance();
                            // Built like the delete array, but with "1" at position 3 and "0" at
                            // position 7; the page values come from the same DigitalAnalyUtils
                            // singleton.
                            String[] str = {"","","","1", "", "", "", "0",blgoods.getShopSid(),"APP", AppContext.getInstance().getUserInfo().getMember_id(),
                                    analyUtils.getSourcepagePureURL(), analyUtils.getCurrentPagePureURL(),
                                    analyUtils.getSourcePageLocationID(), analyUtils.getSourcePageLocationContentID(),
                                    blgoods.getDeviceNo(), DigitalAnalyUtils.getInstance().getAPPMarket(), DigitalAnalyUtils.getInstance().getSourcePageLocationType()};
                            DigitalAnalytics.fireShopAction5(blgoods.getGoodsId(), blgoods.getGoodsName(),
                                    blgoods.getGoodsNumber(), blgoods.getSalePrice(),
                                    blgoods.getCategoryid(), "", str);
                            //digital埋点--完成
                        }
                        ShoppingCartViewModel.this.fireEvent(EVENT_MODIFY_SHOPPING_CARTS,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.SUCCESS, goods);
                    }

                    @Override
                    public void onFinal(BLRequest request) {

                    }

                    @Override
                    public void onFail(BLRequest request, String error) {
                        // Failure passes the error string as the payload, unlike delete, which
                        // passes null.
                        ShoppingCartViewModel.this.fireEvent(EVENT_MODIFY_SHOPPING_CARTS,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED, error);
                    }
                });
    }

    // 添加到收藏夹
    public void addFavourite(String productIdList) {
        // The timestamp is the current time as fourteen digits, from year through seconds; a time
        // of 14:05:09 makes it end in 140509. SimpleDateFormat here uses the device's default
        // locale and time zone.
        SimpleDateFormat sp = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dt = new Date();
        String timestamp = sp.format(dt);
        JsonObject data = new JsonObject();
        data.addProperty("sysid", "1103");
        data.addProperty("timestamp", timestamp);
        // productIdList is sent as the single string the caller gives, so the caller decides how
        // several ids are joined.
        data.addProperty("productIdList", productIdList);
        // Only the token identifies the member here; the member id is not sent.
        data.addProperty("member_token",mermberToken);
        Gson gson = new Gson();
        final String json = gson.toJson(data);
        BLDataManager.instance().fetchDataByRequestId(ADD_TO_FAVOURITE, json, null,
                new BLDataResultDelegate() {
                    @Override
                    public void onSuccess(BLRequest request, BLEntity data, String raw) {
                        // SUCCESS carries a null payload, and neither data nor raw is inspected.
                        ShoppingCartViewModel.this.fireEvent(EVENT_ADD_TO_FAVOURITE,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.SUCCESS, null);
                    }

                    @Override
                    public void onFinal(BLRequest request) {

                    }

                    @Override
                    public void onFail(BLRequest request, String error) {
                        ShoppingCartViewModel.this.fireEvent(EVENT_ADD_TO_FAVOURITE,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED, error);
                    }
                });
    }

    // 清空购物车
    public void clearShoppingCart() {
        // Reads the member id and token from AppContext's current user rather than from this view
        // model's fields, so this request does not depend on the setters.
        BLUserInfo info = AppContext.getInstance().getUserInfo();
        JsonObject data = new JsonObject();
        data.addProperty("memberId", info.getMember_id());
        data.addProperty("member_token", info.getMember_token());
        data.addProperty("orderSourceCode", "1");
        Gson gson = new Gson();
        final String json = gson.toJson(data);
        BLDataManager.instance().fetchDataByRequestId(CLEAR_CART,json,null,
                new BLDataResultDelegate(){
                    @Override
                    public void onSuccess(BLRequest request, BLEntity data, String raw) {
                        // Any onSuccess counts as a cleared cart, because raw is not checked for a
                        // result code.
                        ShoppingCartViewModel.this.fireEvent(EVENT_CLEAR_CART,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.SUCCESS, null);
                    }

                    @Override
                    public void onFail(BLRequest request, String error) {
                        ShoppingCartViewModel.this.fireEvent(EVENT_CLEAR_CART,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED, error);
                    }

                    @Override
                    public void onFinal(BLRequest request) {

                    }
                });
    }

    //检查购物车-提交订单
    public void checkPrice(BLShoppingCartCheckRequest req) {
        // Only fields marked with Gson's @Expose annotation are serialized, so any request field
        // without it stays out of the JSON.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(req);
        BLDataManager.instance().fetchDataByRequestId(CHECK_PRICE, json, null,
                new BLDataResultDelegate() {
                    @Override
                    public void onSuccess(BLRequest request, BLEntity data, String raw) {
                        // The reply is parsed from raw into SubmitCartResponse with a plain Gson,
                        // ignoring the entity the data manager built.
                        SubmitCartResponse response = null;
                        if (raw != null) {
                            Gson gson = new Gson();
                            response = gson.fromJson(raw, SubmitCartResponse.class);
                        }

                        // When raw is null, or Gson returns null as it does for an empty body, the
                        // payload is the string "empty" instead of a response. Listeners must
                        // therefore check the payload's type before casting.
                        ShoppingCartViewModel.this.fireEvent(EVENT_CHECK_PRICE,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.SUCCESS, response == null ? "empty" : response);
                    }

                    @Override
                    public void onFail(BLRequest request, String error) {
                        // Failure passes the error string as the payload.
                        ShoppingCartViewModel.this.fireEvent(EVENT_CHECK_PRICE,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED, error);
                    }

                    @Override
                    public void onFinal(BLRequest request) {

                    }
                });
    }

    /**
     * Fetches a hint text using a fixed parameter string and the literal request id "204". SUCCESS
     * always carries a String, the empty string when no hint was found, so a successful event
     * never has a null payload.
     */
    public void getResoure() {
        final String params = "{\"otherresource\": {\"resourceId\":\"778\" }, activity:[]}";
        BLDataManager.instance().fetchDataByRequestId("204", params, null,
                new BLDataResultDelegate() {
                    @Override
                    public void onSuccess(BLRequest request, BLEntity data, String raw) {
                        String text = null;
                        // A null data fails instanceof and also ends up as the empty text.
                        if (data instanceof BLAdDeploy) {
                            BLAdDeploy adDeploy = (BLAdDeploy) data;

                            // No other resource, or a null or empty advList, leaves text null, so
                            // the hint of the first advert is the only value ever used.
                            if (adDeploy.getOtherResource().size() > 0 && adDeploy.getOtherResource().get(0).getAdvList() != null &&
                                    adDeploy.getOtherResource().get(0).getAdvList().size() > 0) {
                                text = adDeploy.getOtherResource().get(0).getAdvList().get(0).getHint();
                            }
                        }
                        ShoppingCartViewModel.this.fireEvent(EVENT_RESCOURES,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.SUCCESS,
                                text == null ? "" : text);
                    }

                    @Override
                    public void onFail(BLRequest request, String error) {
                        // Failure passes the error string, so on this event the payload is a
                        // String for both statuses.
                        ShoppingCartViewModel.this.fireEvent(EVENT_RESCOURES,
                                ShoppingCartViewModel.this, BLViewModelResultStatus.FAILED, error);
                    }

                    @Override
                    public void onFinal(BLRequest request) {

                    }
                });
    }
}
