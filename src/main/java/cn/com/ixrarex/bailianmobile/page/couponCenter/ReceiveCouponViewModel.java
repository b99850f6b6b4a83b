/*
 * Sends the two coupon requests through BLDataManager and turns their callbacks into events for
 * the page. Request 114 fetches one page of claimable coupons for memberId, and request 109 claims
 * one coupon using userToken. For a logged-in user, the page must call setMemberId and
 * setUserToken before these requests; until then both fields stay null. Listeners must be added
 * before a request is fired, because results go out only through fireEvent.
 */
package cn.com.ixrarex.bailianmobile.page.couponCenter;

import android.os.Handler;

import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveCouponViewModel extends BLViewModel {

    /**
     * Event names the page registers for. List results carry a List of entities or an error
     * string; claim results carry the template id or an error string.
     */
    public static String EVENT_GET_COUPON_LIST = "get_coupon_list";

    /*领取优惠券*/
    public static String EVENT_GET_COUPON = "get_coupon";

    //获取可领优惠券列表
    private final String REQUESTID_114 = "114";
    //领取优惠券
    private final String REQUESTID_109 = "109";
    /**
     * Both stay null until the page sets them. memberId goes into the list request and userToken
     * into the claim request.
     */
    private String memberId;
    private String userToken;

    public ReceiveCouponViewModel(Handler handler){
        super(handler);
    }

    /**
     * 领取优惠券
     */
    public void getCoupon(final String couponTemplateId) {
        JsonObject jo = new JsonObject();
        jo.addProperty("userToken", userToken);

        jo.addProperty("couponTemplateId", couponTemplateId);
        // On success the payload is the couponTemplateId passed in, not the response, so the page
        // can find the entries to mark as claimed.
        BLDataManager.instance().fetchDataByRequestId(REQUESTID_109, jo.toString(), null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String rawStr) {
                fireEvent(EVENT_GET_COUPON, ReceiveCouponViewModel.this, BLViewModelResultStatus.SUCCESS, couponTemplateId);
            }
            @Override
            public void onFail(BLRequest request, String rawStr) {
                fireEvent(EVENT_GET_COUPON, ReceiveCouponViewModel.this, BLViewModelResultStatus.FAILED, rawStr);
            }
            @Override
            public void onFinal(BLRequest request) {}
        });
    }

    /**
     * 获取会员可领取优惠券列表
     */
    public void getReceiveCouponList(int page){
        JsonObject jo = new JsonObject();
        jo.addProperty("memberId",memberId);
        // The page size of 10 must match the page's size check, which decides when the last page
        // has been reached.
        jo.addProperty("pageSize",10);
        jo.addProperty("pageNum",page);
        jo.addProperty("channelId","1");
        BLDataManager.instance().fetchDataByRequestId(REQUESTID_114,jo.toString(), null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String rawStr) {
                try {
                    JSONObject dt = new JSONObject(rawStr);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ReceiveCouponEntity>>() {}.getType();
                    // Only the 'list' array of the response is read, typed as
                    // List<ReceiveCouponEntity> through TypeToken.
                    List<ReceiveCouponEntity> beanList = gson.fromJson(dt.getString("list"), type);
                    fireEvent(EVENT_GET_COUPON_LIST, ReceiveCouponViewModel.this, BLViewModelResultStatus.SUCCESS,beanList);
                } catch (JSONException | JsonParseException e) {
                    e.printStackTrace();
                    fireEvent(EVENT_GET_COUPON_LIST, ReceiveCouponViewModel.this, BLViewModelResultStatus.SUCCESS,new ArrayList<>());
                }
            }
            @Override
            public void onFail(BLRequest request, String rawStr) {
                // The raw string is passed on, and the page shows it as the toast text.
                fireEvent(EVENT_GET_COUPON_LIST, ReceiveCouponViewModel.this, BLViewModelResultStatus.FAILED, rawStr);
            }
            @Override
            public void onFinal(BLRequest request) {
            }
        });
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
