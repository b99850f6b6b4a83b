/*
 * Fetches the sale's time slots and then the goods of one slot through BLDataManager. It parses
 * the JSON answers with org.json and Gson and hands the results to listeners through fireEvent
 * under QUERY_BACTIVITY_LIST or QUERY_BACTIVITY_PRODUCT. A progress dialog is shown while a
 * request runs and is dismissed in the callbacks; removeListner nulls it, which is why every
 * dismissal checks for null. doShopList records the slot it asked for, so an answer for an earlier
 * slot is dropped.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Name : LimitBuyViewModel.java
 * @Description : 秒杀商品列表业务
 */
public class LimitBuyViewModel extends BLViewModel {
    /**
     * Shared by both requests; it is null after removeListner.
     */
    private IxraRexProgressDialog dlg;
    /**
     * Event names that listeners match to tell the slot-list answer from the goods answer.
     */
    public static String QUERY_BACTIVITY_LIST = "queryBActivityList";
    public static String QUERY_BACTIVITY_PRODUCT = "queryActivityProduct";
    /**
     * Sent as memberid in the slot query; it stays "" unless setMemberid is called before
     * doActivity.
     */
    private String memberid = "";
    /**
     * Added as a number, while the other query fields are strings.
     */
    private int activityCate;
    /**
     * The slot of the last goods request. An answer for an earlier slot is dropped, so it cannot
     * join the slot shown now.
     */
    private String actID;

    public LimitBuyViewModel(Handler h, Context context,int activityCate) {
        super(h);
        dlg = IxraRexProgressDialog.createDialog(context);
        this.activityCate = activityCate;
    }

    /**
     * Asks for the first page of up to 10 slots, with goods excluded ("needGoods" "0"); every
     * field except memberid and activityCate is fixed.
     */
    public void doActivity() {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("pageSize", "10");
        jObject.addProperty("needGoods", "0");
        jObject.addProperty("currentPage", "1");
        jObject.addProperty("memberid", memberid);
        jObject.addProperty("sysid", "");
        jObject.addProperty("channelid", "");
        jObject.addProperty("activityType","0");
        jObject.addProperty("activityCate",activityCate);
        jObject.addProperty("queryType","7");
        dlg.show();
        BLDataManager.instance().fetchDataByRequestId("220", jObject.toString(), null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String result) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                try {
                    JSONObject jObject = new JSONObject(result);
                    // A missing or non-integer "count" throws JSONException and is reported as
                    // FAILED; a count of 0 reports SUCCESS with a null list rather than an empty
                    // one.
                    String count = jObject.getInt("count") + "";
                    if (!count.equals("0")) {
                        String resp = jObject.getString("list");
                        Type listType = new TypeToken<List<ActivityEntity>>() {
                        }.getType();
                        // Gson maps the "list" array onto ActivityEntity objects.
                        List<ActivityEntity> TimeList = new Gson().fromJson(resp, listType);
                        fireEvent(QUERY_BACTIVITY_LIST, LimitBuyViewModel.this, BLViewModel.BLViewModelResultStatus.SUCCESS, TimeList);
                    } else {
                        fireEvent(QUERY_BACTIVITY_LIST, LimitBuyViewModel.this, BLViewModel.BLViewModelResultStatus.SUCCESS, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fireEvent(QUERY_BACTIVITY_LIST, LimitBuyViewModel.this, BLViewModel.BLViewModelResultStatus.FAILED, null);
                }
            }

            // Nothing is needed here because onSuccess and onFail dismiss the dialog themselves.
            @Override
            public void onFinal(BLRequest request) {

            }

            @Override
            public void onFail(BLRequest request, String error) {
                if (dlg != null) {
                    dlg.dismiss();
                }
                // On failure the error text is passed as the event payload.
                fireEvent(QUERY_BACTIVITY_LIST, LimitBuyViewModel.this, BLViewModel.BLViewModelResultStatus.FAILED, error);
            }
        });
    }


    /**
     * Page and slot are written into requestData: page 2 and actID "123" give "pageNo":2 and
     * "actCode":"BK123".
     */
    public void doShopList(final String actID, int page, final boolean isdialog) {
        // Set before sending, so both callbacks can compare their own actID with the latest
        // request.
        this.actID = actID;
        JsonObject jObject = new JsonObject();
        jObject.addProperty("clientIp", "127.0.0.1");
        jObject.addProperty("systemNo", "06");
        // The request time is a 14-digit stamp from year down to seconds.
        jObject.addProperty("clientRequestTime", getCurrentTime());
        jObject.addProperty("requestData", String.format("{\"searchInfo\":{\"sorCol\":\"\",\"sorTye\":\"\"," +
                "\"pageModel\":{\"pageNo\":%s,\"pageSize\":10}},\"actCode\":\"BK%s\"," +
                "\"isColl\":\"1\",\"channelSid\":\"1\"}", page, actID));
        // isdialog lets callers load without showing the dialog.
        if (isdialog) {
            dlg.show();
        }
        BLDataManager.instance().fetchDataByRequestId("12", jObject.toString(), null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String result) {
                // A dropped answer still has its dialog dismissed in onFinal, which has no such
                // check.
                if (!actID.equals(LimitBuyViewModel.this.actID)) {
                    return;
                }
                try {
                    JSONObject jObject = new JSONObject(result);
                    // resultInfo and pageModel arrive as JSON strings, so each level is parsed
                    // again before "rows" is read.
                    JSONObject jObject2 = new JSONObject(jObject.getString("resultInfo"));
                    JSONObject jObject3 = new JSONObject(jObject2.getString("pageModel"));
                    String resp = jObject3.getJSONArray("rows").toString();
                    Type listType = new TypeToken<List<List<ShopEntity>>>() {
                    }.getType();
                    // Each row is itself a list of ShopEntity, the shape both adapters take.
                    List<List<ShopEntity>> BuyList = new Gson().fromJson(resp, listType);
                    fireEvent(QUERY_BACTIVITY_PRODUCT, LimitBuyViewModel.this, BLViewModel.BLViewModelResultStatus.SUCCESS, BuyList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is reported as SUCCESS with a null list, so listeners see it
                    // like an empty answer, unlike doActivity.
                    fireEvent(QUERY_BACTIVITY_PRODUCT, LimitBuyViewModel.this, BLViewModel.BLViewModelResultStatus.SUCCESS, null);
                }

            }

            @Override
            public void onFinal(BLRequest request) {
                // The dialog is dismissed here for this request, not in onSuccess or onFail.
                if (dlg != null) {
                    dlg.dismiss();
                }
            }

            @Override
            public void onFail(BLRequest request, String error) {
                // A failure for an earlier slot is dropped as well, so it cannot overwrite the
                // current slot's state.
                if (!actID.equals(LimitBuyViewModel.this.actID)) {
                    return;
                }
                fireEvent(QUERY_BACTIVITY_PRODUCT, LimitBuyViewModel.this, BLViewModel.BLViewModelResultStatus.FAILED, error);
            }
        });
    }


    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }


    /**
     * Formats the device clock as yyyyMMddHHmmss. The "user.timezone" property it sets is
     * process-wide, and the formatter is created before that line.
     */
    @SuppressLint("SimpleDateFormat")
    private String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        System.setProperty("user.timezone", "GMT+8");
        final Calendar c = Calendar.getInstance();
        String stime = formatter.format(c.getTime());
        return stime;
    }

    /**
     * Nulls the dialog so that callbacks arriving later skip dismissal.
     */
    @Override
    public void removeListner() {
        super.removeListner();
        dlg = null;
    }
}
