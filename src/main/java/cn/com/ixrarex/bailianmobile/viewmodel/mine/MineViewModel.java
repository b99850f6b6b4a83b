/*
 * Backs a member's personal page by fetching counts, balances, points, privileges and message
 * state for the logged-in user, then holding the parsed results for observers to read. Each
 * request method builds a request by numeric id from DateRequestBuilder and fills in the member
 * token, member id or level code from the cached userInfo. It then passes the name of the field it
 * wants refreshed to the base class's getData. Responses come back through the two parseData
 * overrides, which route on the request id string to a process method that parses the payload,
 * writes one field and returns that field's name. userInfo is read from AppContext in the
 * constructor and again in resumeInfo, and must be non-null before any request method except
 * doGetResources runs.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.mine;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.utils.BLUtils;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId101;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId108;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId123;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId133;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId137;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId142;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId240;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId241;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId243;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId244;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId246;
import cn.com.ixrarex.bailianmobile.view.mine.data.DateRequestBuilder.RequestId59;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataRequest;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseViewModel;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLAdDeploy;
import cn.com.ixrarex.data.entity.BLResource;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.data.entity.IntegralInfo;
import cn.com.ixrarex.data.entity.Privilege;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View model for the member page; every parsed value lives in a field here and is read back
 * through the getters at the end of the class.
 */
public class MineViewModel extends BLBaseViewModel {
    private static final String TAG = MineViewModel.class.getSimpleName();

    /**
     * Held weakly so this view model does not keep the Context alive; get() may return null once
     * the Context is gone.
     */
    private WeakReference<Context> mContext;

    /**
     * Hands out request objects by numeric id; each request method casts the result to the
     * matching RequestId subclass before setting its parameters.
     */
    private DateRequestBuilder builder;

    /**
     * 用户个人信息
     */
    private BLUserInfo userInfo = null;

    /**
     * 系统资源列表
     */
    private LongSparseArray<BLResource> mDictResources;

    /**
     * 个人钱包数量(积分数量)
     */
    private int walletNum;


    /**
     * 积分等级信息
     */
    private IntegralInfo mIntegral;

    /**
     * 可使用优惠券数量
     */
    private int couponCount;

    /**
     * 奖励积分
     */
    private int bonusPoints;

    /**
     * 待评价数量
     */
    private int appraislCount;

    /**
     * 订单状态数量
     */
    private Map<String, Integer> orderStates;

    /**
     * 收藏的商品数量
     */
    private int mFarvoiteGoods;

    /**
     * 收藏的门店数量
     */
    private int mFarvoiteShops;

    /**
     * Balance in yuan as a decimal string; it stays "0.00" until a response carries a non-empty
     * balance, and a later empty balance keeps the previous value.
     */
    private String mECP = "0.00";

    /**
     * 是否有未读消息
     */
    private boolean hasNewMessage = false;


    /**
     * 会员特权列表
     */
    private List<Privilege> mPrivileges;

    /**
     * 访问令牌
     */
    private String accessToken;

    /**
     * 充值余额
     */
    private String money = "0";


    /**
     * Collections and mIntegral are created here, so their getters never return null; userInfo is
     * a snapshot that only resumeInfo refreshes.
     */
    public MineViewModel(Context context) {
        mContext = new WeakReference<Context>(context);

        this.mDictResources = new LongSparseArray<BLResource>();
        this.orderStates = new HashMap<String, Integer>();
        this.builder = new DateRequestBuilder();

        this.userInfo = AppContext.getInstance().getUserInfo();

        mIntegral = new IntegralInfo();

        // 特权列表
        mPrivileges = new ArrayList<Privilege>();
    }

    /**
     * Re-reads the user from AppContext so later requests use the current token and member id
     * rather than the one captured at construction.
     */
    public void resumeInfo() {
        this.userInfo = AppContext.getInstance().getUserInfo();

    }

    /**
     * Only request 204 delivers an entity; every other id returns null.
     */
    @Override
    protected String[] parseData(BLRequest mBlRequest, BLEntity data) {
        String[] messages = null;
        // 系统资源
        if (mBlRequest.getRequestId().equals("204")) {
            messages = this.processResources(data);
        }
        return messages;
    }

    /**
     * Dispatches string payloads by request id; each branch returns the field name that the
     * matching request method passed to getData, and unknown ids return null.
     */
    @Override
    protected String[] parseData(BLRequest mBlRequest, String data) {
        BLUtils.show(data);
        String[] messages;
        if (mBlRequest.getRequestId().equals("133")) {
            messages = this.processWalletNum(data);
        }
        else if (mBlRequest.getRequestId().equals("123")) {
            messages = this.processmIntegral(data);
        }
        else if (mBlRequest.getRequestId().equals("108")) {
            messages = this.processCouponCount(data);
        }
        else if (mBlRequest.getRequestId().equals("241")) {
            messages = this.processAppisalCount(data);
        }
        else if (mBlRequest.getRequestId().equals("240")) {
            messages = this.processOrderStates(data);
        }
        else if (mBlRequest.getRequestId().equals("137")) {
            messages = this.processFarvoiteGoods(data);
        }
        else if (mBlRequest.getRequestId().equals("101")) {
            messages = this.processFarvoiteShops(data);
        }
        else if (mBlRequest.getRequestId().equals("244")) {
            messages = this.processECP(data);
        }
        else if (mBlRequest.getRequestId().equals("142")) {
            messages = this.processMemberInfo(data);
        }
        else if (mBlRequest.getRequestId().equals("243")) {
            messages = this.processMessage(data);
        }
        else if (mBlRequest.getRequestId().equals("59")) {
            messages = this.processToken(data);
        }
        else if (mBlRequest.getRequestId().equals("246")) {
            messages = this.processMoney(data);
        }
        else {
            messages = null;
        }

        return messages;
    }

    /**
     * Keeps the base class failure handling and only adds a log line with the failure message.
     */
    @Override
    public void onFail(BLRequest mBlRequest, String message) {
        super.onFail(mBlRequest, message);
        Log.e(TAG, "onFail >>>>>" + message);
    }

    /**
     * 获得系统资源列表
     */
    public void doGetResources(Observer observer) {
        // Request 204 needs no user parameters, so it is used without a cast and works even when
        // userInfo is null.
        BLBaseDataRequest req = this.builder.getRequest(204);
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("mDictResources");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetWallet(Observer observer) {
        // Token-based request; userInfo must be non-null, otherwise reading the token throws
        // NullPointerException.
        RequestId133 req = (RequestId133) this.builder.getRequest(133);
        req.setToken(this.userInfo.getMember_token());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("walletNum");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetPoint(Observer observer) {
        RequestId123 req = (RequestId123) this.builder.getRequest(123);
        req.setToken(this.userInfo.getMember_token());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("mIntegral");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetCouponCount(Observer observer) {
        RequestId108 req = (RequestId108) this.builder.getRequest(108);
        req.setToken(this.userInfo.getMember_token());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("couponCount");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetApprisalCount(Observer observer) {
        // Uses the member id rather than the token to identify the user.
        RequestId241 req = (RequestId241) this.builder.getRequest(241);
        req.setMemberId(this.userInfo.getMember_id());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("appraislCount");

        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetOrderCount(Observer observer) {
        RequestId240 req = (RequestId240) this.builder.getRequest(240);
        req.setMemberId(this.userInfo.getMember_id());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("orderStates");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetFarvoiteGoods(Observer observer) {
        RequestId137 req = (RequestId137) this.builder.getRequest(137);
        req.setMember_token(this.userInfo.getMember_token());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("mFarvoiteGoods");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetFarvoiteShops(Observer observer) {
        RequestId101 req = (RequestId101) this.builder.getRequest(101);
        req.setMember_token(this.userInfo.getMember_token());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("mFarvoiteShops");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetECP(Observer observer) {
        RequestId244 req = (RequestId244) this.builder.getRequest(244);
        // The member id is sent as the member number; doGetMessage and doGetMoney do the same.
        req.setMemberNo(this.userInfo.getMember_id());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("mECP");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetMemberInfo(Observer observer) {
        RequestId142 req = (RequestId142) this.builder.getRequest(142);
        // Without a level code nothing is requested, so the observer gets no callback at all for
        // this call.
        if (this.userInfo.getMemberLevelCode() == null) {
            return;
        }
        req.setMemberLevelCode(this.userInfo.getMemberLevelCode());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("mPrivileges");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetMessage(Observer observer) {
        RequestId243 req = (RequestId243) this.builder.getRequest(243);
        req.setMemberNo(this.userInfo.getMember_id());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("hasNewMessage");
        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doLoginByToken(Observer observer) {
        // Exchanges the stored member token for an access token, which processToken stores.
        RequestId59 req = (RequestId59) this.builder.getRequest(59);
        req.setMember_token(this.userInfo.getMember_token());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("accessToken");

        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    public void doGetMoney(Observer observer) {
        RequestId246 req = (RequestId246) this.builder.getRequest(246);
        req.setMemberNo(this.userInfo.getMember_id());
        ArrayList<String> viewModelList = new ArrayList<String>();
        viewModelList.add("money");

        this.getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, viewModelList);
    }

    private String[] processResources(BLEntity data) {
        String[] messages = null;
        // The instanceof test already rejects null; any other entity type makes this return null,
        // which parseData passes on.
        if ((data != null) && (data instanceof BLAdDeploy)) {
            // Cleared before refilling so resources missing from the new response do not linger; a
            // repeated resource id keeps the last one put.
            mDictResources.clear();

            BLAdDeploy adDeploy = (BLAdDeploy) data;
            for (BLResource r : adDeploy.getOtherResource()) {
                mDictResources.put(r.getResourceId(), r);
            }

            String[] keys = {"mDictResources"};
            messages = keys;
        }

        return messages;
    }

    /**
     * optInt yields 0 for a missing key; if the text is not valid JSON both fields keep their old
     * values, yet the key is still returned.
     */
    private String[] processWalletNum(String data) {
        try {
            JSONObject src = new JSONObject(data);
            this.walletNum = src.optInt("points");
            // bonusPoints is filled from the same response but only walletNum is reported as
            // changed.
            this.bonusPoints = src.optInt("bonusPoints");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"walletNum"};
        return keys;
    }

    private String[] processmIntegral(String data) {
        try {
            JSONObject src = new JSONObject(data);

            this.mIntegral.setCurLevelPoints(src.optString("curLevelPoints"));
            this.mIntegral.setNextLevelCode(src.optString("nextLevelCode"));
            this.mIntegral.setNextLevelPoints(src.optString("nextLevelPoints"));
            // The date arrives as eight or more characters with no separators; for example
            // "12345678" becomes "1234-56-78", and anything past the eighth character stays
            // attached to the day part.
            String curLevelPeriodDate = src.optString("curLevelPeriodDate");
            // Shorter strings, including the empty string optString gives for a missing key, leave
            // the previous limit time unchanged.
            if (curLevelPeriodDate != null && curLevelPeriodDate.length() >= 8) {
                String time = curLevelPeriodDate.substring(0, 4) + "-" + curLevelPeriodDate.substring(4, 6) + "-" + curLevelPeriodDate.substring(6);
                this.mIntegral.setLimitTime(time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"mIntegral"};
        return keys;
    }

    private String[] processCouponCount(String data) {
        Context context = this.mContext.get();
        try {
            JSONObject src = new JSONObject(data);

            int cout = src.optInt("count");

            couponCount = cout;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"couponCount"};
        return keys;
    }

    private String[] processAppisalCount(String data) {
        try {
            JSONObject src = new JSONObject(data);

            // getJSONObject throws when resultInfo is absent, which leaves the old count in place.
            appraislCount = src.getJSONObject("resultInfo").optInt("neceCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"appraislCount"};
        return keys;
    }

    private String[] processOrderStates(String data) {
        try {
            // Cleared before parsing, so a failure part way leaves an empty or partly filled map
            // rather than the previous counts.
            orderStates.clear();
            JSONObject src = new JSONObject(data);
            JSONArray ja = src.getJSONArray("orderStatusList");
            // An empty list returns the same key as the normal path, leaving the map empty.
            if (ja.length() == 0) {
                String[] keys = {"orderStates"};
                return keys;
            }
            JSONObject js = null;
            for (int i = 0; i < ja.length(); i++) {
                js = ja.optJSONObject(i);
                // A repeated status overwrites the earlier sum; a sum that is not an integer
                // throws NumberFormatException, which the JSONException handler does not catch.
                orderStates.put(js.optString("status"), Integer.parseInt(js.optString("sum")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"orderStates"};
        return keys;
    }

    private String[] processFarvoiteGoods(String data) {
        try {
            JSONObject src = new JSONObject(data);

            mFarvoiteGoods = src.optInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"mFarvoiteGoods"};
        return keys;
    }


    private String[] processFarvoiteShops(String data) {
        try {
            JSONObject src = new JSONObject(data);

            mFarvoiteShops = src.optInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"mFarvoiteShops"};
        return keys;
    }

    private String[] processECP(String data) {
        try {
            JSONObject src = new JSONObject(data);
            // Only the first element of the root array is used; a missing root array throws and
            // keeps the previous balance.
            JSONObject js = src.getJSONArray("root").optJSONObject(0);
            if (js != null) {
                String num = js.optString("bal");
                // optString returns "" for a missing value
                if (num != null && !num.isEmpty()) {
                    // 余额单位为分，转换为元
                    final BigDecimal result = new BigDecimal(num);
                    // Cents to yuan by dividing by 100, which always terminates so no rounding
                    // mode is needed; for example "1234" gives "12.34" and "100" gives "1", not
                    // "1.00".
                    final BigDecimal c = new BigDecimal(100);
                    mECP = result.divide(c).toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"mECP"};
        return keys;
    }

    private String[] processMemberInfo(String data) {
        // Clearing and refilling happen under the list's own monitor, so code that locks the same
        // list object never sees it half filled.
        synchronized (mPrivileges) {
            // 先清空数据
            mPrivileges.clear();

            try {
                // The payload is a top-level JSON array, unlike the object responses handled by
                // the other process methods.
                JSONArray ja = new JSONArray(data);

                // 用于解析数据
                Gson gs = new Gson();

                for (int i = 0; i < ja.length(); i++) {
                    // Each element's JSON text is mapped to a Privilege with Gson; null results
                    // are skipped, and a JSONException stops the loop keeping the entries already
                    // added.
                    Privilege p = gs.fromJson(ja.getString(i), Privilege.class);
                    if (p != null) {
                        mPrivileges.add(p);
                    }
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
        }

        String[] keys = {"mPrivileges"};
        return keys;
    }


    private String[] processMessage(String data) {
        try {
            // Reset first so a response with no unread messages, or one that fails to parse,
            // reports false.
            this.hasNewMessage = false;
            JSONObject src = new JSONObject(data);
            JSONArray ja = src.getJSONArray("dataList");

            for (int i = 0; i < ja.length(); i++) {
                JSONObject js = ja.optJSONObject(i);
                // optBoolean defaults to false, so an entry without an isRead value counts as
                // unread.
                boolean isRead = js.optBoolean("isRead");
                // The first unread entry is enough, so the scan stops there.
                if (!isRead) {
                    this.hasNewMessage = true;
                    String[] keys = {"hasNewMessage"};
                    return keys;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"hasNewMessage"};
        return keys;
    }

    private String[] processToken(String data) {
        try {
            JSONObject src = new JSONObject(data);
            // A missing access_token stores the empty string, not null.
            accessToken = src.optString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"accessToken"};
        return keys;
    }

    /**
     * Same cents-to-yuan conversion as processECP but reading bal from the top-level object; for
     * example "250" becomes "2.5".
     */
    private String[] processMoney(String data) {
        try {
            JSONObject src = new JSONObject(data);
            String bal = src.optString("bal");
            // optString returns "" for a missing value
            if (bal != null && !bal.isEmpty()) {
                // 余额单位为分，转换为元
                final BigDecimal bg = new BigDecimal(bal);
                final BigDecimal c = new BigDecimal(100);
                // money keeps its previous value, initially "0", when bal is missing or empty.
                this.money = bg.divide(c).toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] keys = {"money"};
        return keys;
    }

    public String getMoney() {
        return money;
    }

    /**
     * Returns the live map that processResources clears and refills, not a copy.
     */
    public LongSparseArray<BLResource> getmDictResources() {
        return mDictResources;
    }

    public int getWalletNum() {
        return walletNum;
    }

    public IntegralInfo getmIntegral() {
        return mIntegral;
    }


    public int getCouponCount() {
        return couponCount;
    }

    public int getAppraislCount() {
        return appraislCount;
    }

    /**
     * Returns the live map that processOrderStates clears on every response.
     */
    public Map<String, Integer> getOrderStates() {
        return orderStates;
    }

    public int getmFarvoiteGoods() {
        return mFarvoiteGoods;
    }


    public int getmFarvoiteShops() {
        return mFarvoiteShops;
    }

    public String getmECP() {
        return mECP;
    }

    public boolean isHasNewMessage() {
        return hasNewMessage;
    }

    /**
     * Returns the live list; callers iterating it while a response is parsed should lock on it as
     * processMemberInfo does.
     */
    public List<Privilege> getmPrivileges() {
        return mPrivileges;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The int id is widened to a long key; an id not present in the last response returns null.
     */
    public BLResource getResource(int resourceId) {
        return this.mDictResources.get(resourceId);
    }
}
