/*
 * Loads a list of activities through request 220, picks one by the hour of the first activity's
 * cdate, then loads that activity's product rows through request 12 and publishes them through
 * fireEvent under QUERY_BACTIVITY_PRODUCT. Calling doActivity starts the whole chain; doShopList
 * can also be called directly with an activity number. Set memberid before doActivity, since it is
 * read when that request is built.
 */
package cn.com.ixrarex.bailianmobile.view.home;

import android.os.Handler;
import android.text.format.Time;

import cn.com.ixrarex.bailianmobile.page.boomSale.ActivityEntity;
import cn.com.ixrarex.bailianmobile.page.boomSale.ShopEntity;
import cn.com.ixrarex.bailianmobile.utils.TimeUtil;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PanicBuyingViewModel extends BLViewModel {
    /**
     * Event name used for both the success and failure results of doShopList.
     */
    public static String QUERY_BACTIVITY_PRODUCT = "PanicBuyingViewModel_queryActivityProduct";

    /**
     * Sent unchanged in doActivity's request; an empty string until setMemberid is called.
     */
    private String memberid = "";

    public PanicBuyingViewModel(Handler handler) {
       super(handler);
    }

    public void doShopList(String actID) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("clientIp", "127.0.0.1");
        jObject.addProperty("systemNo", "06");
        jObject.addProperty("clientRequestTime", TimeUtil.getCurrentTime());
        // Asks for page 1 with a page size of 10000 so all products come back in one response; the
        // activity number is inserted after the BK prefix of actCode.
        String data = "{\"searchInfo\":{\"sorCol\":\"\",\"sorTye\":\"\",\"pageModel\":{\"pageNo\":1,\"pageSize\":10000}}," +
                "\"actCode\":\"BK%s\",\"isColl\":\"1\",\"channelSid\":\"1\"}";
        jObject.addProperty("requestData", String.format(data,actID));

        BLDataManager.instance().fetchDataByRequestId("12",jObject.toString(),null , new BLDataResultDelegate(){

            @Override
            public void onFail(BLRequest blRequest, String s) {
                // Forwards the failure message string as the event payload.
                fireEvent(QUERY_BACTIVITY_PRODUCT, PanicBuyingViewModel.this, BLViewModelResultStatus.FAILED, s);
            }

            @Override
            public void onFinal(BLRequest blRequest) {
            }

            @Override
            public void onSuccess(BLRequest blRequest, BLEntity blEntity, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Each nested level is read as a string and parsed again into its own
                    // JSONObject before the rows array is taken.
                    JSONObject resultInfo = new JSONObject(jsonObject.getString("resultInfo"));
                    JSONObject pageModel = new JSONObject(resultInfo.getString("pageModel"));
                    Gson gson = new Gson();
                    // The rows array is read as a list of lists, so each row holds several
                    // ShopEntity objects.
                    Type listType = new TypeToken<List<List<ShopEntity>>>(){}.getType();
                    List<List<ShopEntity>> BuyList = gson.fromJson(pageModel.getJSONArray("rows").toString(), listType);
                    fireEvent(QUERY_BACTIVITY_PRODUCT, PanicBuyingViewModel.this, BLViewModelResultStatus.SUCCESS, BuyList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error still fires SUCCESS, but with a null payload, so listeners must
                    // accept null.
                    fireEvent(QUERY_BACTIVITY_PRODUCT, PanicBuyingViewModel.this, BLViewModelResultStatus.SUCCESS, null);
                }
            }
        });
    }

    public void doActivity() {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("pageSize", "10");
        jObject.addProperty("needGoods", "0");
        jObject.addProperty("currentPage", "1");
        jObject.addProperty("memberid",memberid);
        jObject.addProperty("sysid","");
        jObject.addProperty("channelid","");
        jObject.addProperty("activityType","0");
        jObject.addProperty("activityCate","6");
        jObject.addProperty("queryType","7");

        // A failure here fires no event, so listeners on QUERY_BACTIVITY_PRODUCT hear nothing when
        // the activity request fails.
        BLDataManager.instance().fetchDataByRequestId("220",jObject.toString(),null , new BLDataResultDelegate(){

            @Override
            public void onFail(BLRequest blRequest, String s) {
                // TODO 失败处理
            }

            @Override
            public void onFinal(BLRequest blRequest) {
            }

            @Override
            public void onSuccess(BLRequest blRequest, BLEntity blEntity, String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<ActivityEntity>>(){}.getType();
                    List<ActivityEntity> TimeList = gson.fromJson(jsonObject.getString("list"), listType);
                    // getNow reads index 0, so an empty list is skipped here and fires no event.
                    if (TimeList == null || TimeList.isEmpty()) {
                        return;
                    }
                    // Chains straight into the product request for the chosen activity number.
                    doShopList(getNow(TimeList));
                } catch (JSONException e) {
                    // A JSON error ends the chain with no event fired.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses an index from the hour of the first entry's cdate: before 9 gives 0, 9 to 12 gives
     * 1, 13 to 16 gives 2, 17 to 20 gives 3, 21 onward gives 4. Example: a cdate at 14:30 picks
     * index 2, but with only two entries it is clamped to index 1.
     */
    protected String getNow(List<ActivityEntity> mList) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int now_hour = 0;
        // If cdate fails to parse, the hour stays 0 and the first entry is chosen.
        try {
            Date date = sdf.parse(mList.get(0).getCdate());//取第一个活动cdate的小时
            Time time = new Time();
            // Time turns the epoch milliseconds into calendar fields in its default time zone, and
            // only the hour is kept.
            time.set(date.getTime());
            now_hour = time.hour;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int now = now_hour < 9 ? 0 :  now_hour < 13 ? 1 : now_hour < 17 ? 2 :  now_hour < 21 ? 3 : 4 ;
        // Caps the index at the last entry, so a list shorter than the hour bucket still resolves
        // to a valid item.
        if (mList.size()-1 < now) {
            now = mList.size()-1;
        }
        return mList.get(now).getActNo();
    }

    /**
     * @return the memberid
     */
    public String getMemberid() {
        return memberid;
    }

    /**
     * @param memberid the memberid to set
     */
    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }
}
