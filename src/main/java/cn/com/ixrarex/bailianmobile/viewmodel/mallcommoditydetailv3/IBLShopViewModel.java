/*
 * Loads a product's details, promotion info, comment count and comment details through the base
 * view model's getData, with each kind keyed by a string request id ("41", "90", "1", "2"). Each
 * public fetch method builds a request with createRequest, names the field it will fill, and
 * passes both with the observer to getData. parseData sends each response by id to a process
 * method that stores the parsed object in a field and returns that field's name. Requests "90",
 * "1" and "2" read supplier, product and company data from details when their params are first
 * built, so a "41" response must have filled details before any of them is sent.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.mallcommoditydetailv3;

import android.content.Context;
import android.text.TextUtils;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataRequest;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseViewModel;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLGoodsComDetails;
import cn.com.ixrarex.data.entity.BLGoodsComNum;
import cn.com.ixrarex.data.entity.BLGoodsPropInfo;
import cn.com.ixrarex.data.entity.BLProductDetails;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one product, identified by goodsSid, and keeps the latest parsed result of each request in
 * its own field for the getters below.
 */
public class IBLShopViewModel extends BLBaseViewModel {

    private BLProductDetails details;// 商品详情
    private BLGoodsPropInfo goodsPropInfos;// 商品促销信息
    private BLGoodsComNum goodsComNum;// 商品评论数量
    private BLGoodsComDetails goodsComDetails;// 商品评论详情

    /**
     * The constructor creates this dialog; doGetResources shows it when asked, and either
     * processResources overload dismisses it when a "41" response arrives.
     */
    private IxraRexProgressDialog dlg;

    /**
     * Sent as the product id in the params of every request type.
     */
    private String goodsSid;

    OnErrorGetUrl onErrorGetUrl;

    public IBLShopViewModel(Context context, String goodsSid, OnErrorGetUrl onErrorGetUrl) {
        this.goodsSid = goodsSid;
        this.onErrorGetUrl = onErrorGetUrl;
        this.dlg = IxraRexProgressDialog.createDialog(context);
    }

    /**
     * Any id other than the four listed, such as "225", yields null, so callers must handle a null
     * request.
     */
    protected BLBaseDataRequest createRequest(String requestName) {
        return requestName.equals("41") ? new RequestId41()
                : requestName.equals("90") ? new RequestId90()
                : requestName.equals("1") ? new RequestId1()
                : requestName.equals("2") ? new RequestId2() : null;
    }

    /**
     * Returns the names of the fields it filled, matching the namelist given to getData, or null
     * when the id is unmapped or the data is null.
     */
    @Override
    protected String[] parseData(BLRequest requestName, String data) {
        return "41".equals(requestName.getRequestId()) ? processResources(data) :
                requestName.getRequestId().equals("90") ? processPopInfos(data)
                        : requestName.getRequestId().equals("1") ? processComNum(data) : requestName.getRequestId().equals("2") ? processComDetails(data) : null;
    }

    @Override
    public void onFail(BLRequest request, String errorMsg) {
        super.onFail(request, errorMsg);
        if (null != onErrorGetUrl) {
            onErrorGetUrl.onFail(request, errorMsg);
        }
    }

    /**
     * Only "41" is handled for already-parsed entities; any other id returns null.
     */
    @Override
    protected String[] parseData(
            BLRequest requestName, BLEntity entity) {
        return requestName.getRequestId().equals("41") ? processResources(entity) : null;
    }

    private String[] processResources(String data) {
        if (null != dlg)
            dlg.dismiss();
        // Stays null when data is null, so no field name is reported.
        String[] namePart = null;
        if (null != data) {
            // The whole response body is parsed as BLProductDetails, unlike the comment responses,
            // which are wrapped in "resultInfo".
            details = new Gson().fromJson(data, BLProductDetails.class);
            namePart = new String[]{"details"};
        }
        return namePart;
    }

    private String[] processPopInfos(String data) {
        String[] namePart = null;
        if (null != data) {
            goodsPropInfos = new Gson().fromJson(data, BLGoodsPropInfo.class);
            namePart = new String[]{"goodsPropInfos"};
        }
        return namePart;
    }

    private String[] processResources(BLEntity data) {
        if (null != dlg)
            dlg.dismiss();
        String[] namePart = null;
        // The instanceof test alone already rejects null; other entity types leave details
        // untouched.
        if (null != data && data instanceof BLProductDetails) {
            details = (BLProductDetails) data;
            namePart = new String[]{"details"};
        }
        return namePart;
    }

    private String[] processComNum(String data) {
        String[] namePart = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // Only the "resultInfo" member is parsed, via its string form.
                goodsComNum = new Gson().fromJson(jsonObject.optString("resultInfo"), BLGoodsComNum.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The name is returned even after a JSONException, in which case goodsComNum keeps
            // whatever value it had before.
            namePart = new String[]{"goodsComNum"};
        }
        return namePart;
    }

    private String[] processComDetails(String data) {
        String[] namePart = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                goodsComDetails = new Gson().fromJson(jsonObject.optString("resultInfo"), BLGoodsComDetails.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // As in processComNum, the name is returned even if parsing failed and the field kept
            // its old value.
            namePart = new String[]{"goodsComDetails"};
        }
        return namePart;
    }

    public void doGetResources(Observer observer, boolean isdlg) {
        // Only this request uses the progress dialog; it is dismissed in processResources, not
        // here.
        if (isdlg)
            dlg.show();
        BLBaseDataRequest request = createRequest("41");
        ArrayList<String> namelist = new ArrayList<>();
        namelist.add("details");
        getData(request.getReqId(), request.getReqParams(),
                request.getReqOption(), observer, namelist);
    }

    public void getPopInfos(Observer observer) {
        BLBaseDataRequest request = createRequest("90");
        ArrayList<String> namelist = new ArrayList<>();
        namelist.add("goodsPropInfos");
        getData(request.getReqId(), request.getReqParams(),
                request.getReqOption(), observer, namelist);
    }

    public void queryCoupons(Observer observer) {
        BLBaseDataRequest request = createRequest("225");
        // Without this guard an unmapped id would make the next line throw, since createRequest
        // returns null.
        if (null == request)
            return;
        ArrayList<String> namelist = new ArrayList<>();
        namelist.add("goodsCoupons");
        getData(request.getReqId(), request.getReqParams(),
                request.getReqOption(), observer, namelist);
    }

    /**
     * Needs details already loaded, because RequestId1 reads the supplier id from it.
     */
    public void doGetCommentNum(Observer observer) {
        BLBaseDataRequest request = createRequest("1");
        ArrayList<String> namelist = new ArrayList<>();
        namelist.add("goodsComNum");
        getData(request.getReqId(), request.getReqParams(),
                request.getReqOption(), observer, namelist);
    }

    /**
     * Needs details already loaded, because RequestId2 reads the supplier id from it.
     */
    public void doGetCommentDetails(Observer observer) {
        BLBaseDataRequest request = createRequest("2");
        ArrayList<String> namelist = new ArrayList<>();
        namelist.add("goodsComDetails");
        getData(request.getReqId(), request.getReqParams(),
                request.getReqOption(), observer, namelist);
    }

    public BLProductDetails getDetails() {
        return details;
    }

    public BLGoodsPropInfo getGoodsPropInfos() {
        return goodsPropInfos;
    }

    public BLGoodsComNum getGoodsComNum() {
        return goodsComNum;
    }

    public BLGoodsComDetails getGoodsComDetails() {
        return goodsComDetails;
    }

    /**
     * Params for the comment-count request: the supplier id as "dshh" and goodsSid as "dsphh".
     */
    class RequestId1 extends BLBaseDataRequest {

        private final String reqId = "1";
        private String reqParams = null;

        @Override
        public String getReqId() {
            return reqId;
        }

        @Override
        public String getReqParams() {
            // Built once and cached, so a later change to details or goodsSid does not reach this
            // request object.
            if (null == reqParams) {
                reqParams = String.format("{\"dshh\":\"%s\",\"dsphh\":\"%s\"}", details.getSupplier().getId(), goodsSid);
            }
            return reqParams;
        }
    }

    /**
     * Params for the comment-details request, which always asks for the first page of three
     * comments.
     */
    class RequestId2 extends BLBaseDataRequest {

        private final String reqId = "2";
        private String reqParams = null;
        private int pageSize = 3;
        private int pageNo = 1;

        @Override
        public String getReqId() {
            return reqId;
        }

        @Override
        public String getReqParams() {
            if (null == reqParams) {
                // Both numbers are formatted with %s inside quotes, so they are sent as strings,
                // for example "pageSize":"3","pageNo":"1".
                reqParams = String.format("{\"dshh\":\"%s\",\"dsphh\":\"%s\",\"pageSize\":\"%s\",\"pageNo\":\"%s\"}",
                        details.getSupplier().getId(), goodsSid, pageSize, pageNo);
            }
            return reqParams;
        }
    }

    /**
     * Params for the product-details request; it needs only goodsSid, so it can run before any
     * other request.
     */
    class RequestId41 extends BLBaseDataRequest {

        private final String reqId = "41";
        private String reqParams = null;

        @Override
        public String getReqId() {
            return reqId;
        }

        @Override
        public String getReqParams() {
            if (null == reqParams) {
                // channelSid is fixed to "1", giving for example {"goodsSid":
                // "<sid>","channelSid":"1"}.
                reqParams = String.format(
                        "{\"goodsSid\": \"%s\",\"channelSid\":\"%s\"}", goodsSid, "1");
            }
            return reqParams;
        }
    }

    /**
     * Params for the promotion request: one JSON object describing the product, wrapped in a list
     * with fixed member, channel and system ids.
     */
    class RequestId90 extends BLBaseDataRequest {

        private final String reqId = "90";
        private String reqParams = null;
        private String memberid = "123";
        private String channelid = "1";
        private String sysid = "1103";
        /**
         * Filled only inside the cached branch below, so it gets exactly one element however often
         * getReqParams is called.
         */
        private JsonArray list = new JsonArray();

        @Override
        public String getReqId() {
            return reqId;
        }

        @Override
        public String getReqParams() {
            if (null == reqParams) {
                JsonObject obj = new JsonObject();
                obj.addProperty("goodsDetSid", goodsSid);
                obj.addProperty("brandSid", details.getProdcut().getBrand().getId());
                // When the product has no category, "categoryid" is sent as an empty string
                // instead of being left out.
                if (details.getProdcut().getMdmCategory() != null) {
                    obj.addProperty("categoryid", details.getProdcut().getMdmCategory().getSid());
                } else {
                    obj.addProperty("categoryid", "");
                }
                obj.addProperty("supplySid", details.getSupplier().getId());
                obj.addProperty("buid", details.getCom().getId());
                // The shop id is always sent as "-1".
                obj.addProperty("shopid", "-1");

                list.add(obj);

                // The JsonArray's toString output is inserted without quotes, so "list" is sent as
                // a real JSON array, for example "list":[{"goodsDetSid":"<sid>",...}].
                reqParams = String.format(
                        "{\"memberid\":\"%s\",\"channelid\":\"%s\",\"sysid\":\"%s\",\"list\":%s}",
                        memberid, channelid, sysid, list);
            }
            return reqParams;
        }
    }

    /**
     * Passed in through the constructor; onFail calls it after the base failure handling, and it
     * may be null.
     */
    public interface OnErrorGetUrl {
        void onFail(BLRequest requestName, String errorMsg);
    }
}
