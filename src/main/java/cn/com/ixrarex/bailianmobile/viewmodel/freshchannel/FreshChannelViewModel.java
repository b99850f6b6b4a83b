/*
 * Loads the fresh-channel page data through two requests and caches the parsed results for
 * observers. doGetResources sends request 204; its entity result goes through parseData into
 * processResources, which fills two sparse arrays: one keyed by resource id and one keyed by entry
 * position 0–8. doGetCouponList sends request 114; its raw string goes through the String
 * parseData overload into processCouponList, which fills mCouponList. Each parser returns the key
 * name that was passed to getData, and callers then read the cached data through the getters.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.freshchannel;

import android.app.Activity;
import android.content.Context;
import android.support.v4.util.LongSparseArray;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.couponCenter.ReceiveCouponEntity;
import cn.com.ixrarex.bailianmobile.utils.Strings;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataRequest;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseViewModel;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLAdDeploy;
import cn.com.ixrarex.data.entity.BLResource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鲜生品ViewModel类
 */
public class FreshChannelViewModel extends BLBaseViewModel {
    public final String TAG = FreshChannelViewModel.class.getSimpleName();
    private Context context;
    private IxraRexProgressDialog dlg;
    private LongSparseArray<BLResource> mResources;// 按资源ID存放的资源 轮滚广告头条
    private LongSparseArray<BLResource> fResources;// 按位置存放的资源 鲜生品频道入口数据
    /**
     * Null until a request 114 response has been parsed. After that it is replaced as a whole on
     * each parse.
     */
    private List<ReceiveCouponEntity> mCouponList;
    /**
     * The context is kept for toasts. On the request 204 failure path it is cast to Activity, so
     * callers must pass an Activity.
     */
    public FreshChannelViewModel(Context context) {
        this.context = context;
        dlg = IxraRexProgressDialog.createDialog(context);
        mResources = new LongSparseArray<BLResource>();
        fResources = new LongSparseArray<BLResource>();
    }


    /**
     * Only request 204 is parsed from the entity form; request 114 is handled by the String
     * overload. Any other id returns null, meaning no keys are reported as changed.
     */
    @Override
    protected String[] parseData(BLRequest request, BLEntity data) {
        String[] changedKeys = null;
        if (request.getRequestId().equals("204")) {
            changedKeys = processResources(data);
        } else if (request.getRequestId().equals("114")) {

        }
        return changedKeys;
    }

    /**
     * This is the counterpart of the entity overload: only request 114 is parsed from raw text
     * here, and other ids return null.
     */
    @Override
    protected String[] parseData(BLRequest request, String data) {
        String[] changedKeys = null;
        if (request.getRequestId().equals("204")) {

        } else if (request.getRequestId().equals("114")) {
            changedKeys = processCouponList(data);
        }
        return changedKeys;
    }

    /**
     * Each call builds a new request object, so its lazily cached reqParams is rebuilt on every
     * fetch. Unknown ids return null, and both fetch methods cast the result directly, so only
     * "204" and "114" may be passed.
     */
    protected BLBaseDataRequest createRequest(String requestId) {
        if (requestId.equals("204")) {
            return new RequestId204();
        } else if(requestId.equals("114")) {
            return new RequestId114();
        } else
            return null;
    }

    public void doGetResources(Observer observer) {
        // The dialog is shown before the fetch and closed in onFinal once the request ends.
        dlg.show();
        RequestId204 request204 = (RequestId204) createRequest("204");
        ArrayList<String> keys = new ArrayList<>();
        // The key must match the one processResources returns, so the observer can tell which data
        // changed.
        keys.add("mResources");
        getData(request204.getReqId(), request204.getReqParams(), request204.getReqOption(), observer, keys);
    }

    public void doGetCouponList(Observer observer) {
        RequestId114 request114 = (RequestId114) createRequest("114");
        ArrayList<String> keys = new ArrayList<>();
        // No progress dialog is shown for this request. The key matches the one processCouponList
        // returns.
        keys.add("mCouponList");
        getData(request114.getReqId(), request114.getReqParams(), request114.getReqOption(), observer, keys);
    }

    @Override
    public void onFail(BLRequest request, String error) {
        super.onFail(request, error);
        // Only request 204 failures show the error text to the user. The toast is posted with
        // runOnUiThread so it is shown on the main thread.
        if("204".equals(request.getRequestId())) {
            final String params = error;
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BLToast.showToast(context, params);
                }
            });
        }
    }

    @Override
    public void onFinal(BLRequest request) {
        super.onFinal(request);
        // This runs for every finished request, including 114, which never showed the dialog.
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    /**
     * 解析接口ID为204的数据（获取全网的其他配置数据，存Map）
     * @param data
     * @return
     */
    private String[] processResources(BLEntity data) {
        String[] changedKeys = null;
        // A null entity, or one that is not a BLAdDeploy, leaves both arrays untouched and returns
        // null.
        if (data != null && data instanceof BLAdDeploy) {
            // Clearing first makes sure resources missing from the new response do not survive
            // from an earlier load.
            mResources.clear();
            BLAdDeploy adDeploy = (BLAdDeploy)data;
            for (BLResource r : adDeploy.getOtherResource()) {
                mResources.put(r.getResourceId(), r);
            }
            fResources.clear();
            // Each of the nine requested ids goes to a fixed position. For example, a resource
            // with id 2206 is stored at key 3, and one with 2310 at key 7. Resources with other
            // ids appear only in mResources. If an id occurs twice, the later entry wins.
            for (int i=0;i<adDeploy.getOtherResource().size();i++){
                if (2203 == adDeploy.getOtherResource().get(i).getResourceId()){
                    fResources.put(0, adDeploy.getOtherResource().get(i));
                } else if (2204 == adDeploy.getOtherResource().get(i).getResourceId()){
					fResources.put(1, adDeploy.getOtherResource().get(i));
				}else if (2205 == adDeploy.getOtherResource().get(i).getResourceId()){
					fResources.put(2, adDeploy.getOtherResource().get(i));
                }else if (2206 == adDeploy.getOtherResource().get(i).getResourceId()){
                    fResources.put(3, adDeploy.getOtherResource().get(i));
                }else if (2207 == adDeploy.getOtherResource().get(i).getResourceId()){
                    fResources.put(4, adDeploy.getOtherResource().get(i));
                }else if (2208 == adDeploy.getOtherResource().get(i).getResourceId()){
                    fResources.put(5, adDeploy.getOtherResource().get(i));
                }else if (2209 == adDeploy.getOtherResource().get(i).getResourceId()){
                    fResources.put(6, adDeploy.getOtherResource().get(i));
                }else if (2310 == adDeploy.getOtherResource().get(i).getResourceId()){
					fResources.put(7, adDeploy.getOtherResource().get(i));
				}else if (2311 == adDeploy.getOtherResource().get(i).getResourceId()){
					fResources.put(8, adDeploy.getOtherResource().get(i));
				}
            }

            // Both arrays are refreshed under this single key, so an observer of "mResources"
            // should read getfResources as well.
            changedKeys = new String[] {
                    "mResources"
            };
        }
        return changedKeys;
    }

    private String[] processCouponList(String data) {
        String[] changedKeys = null;
        if (data != null) {
            try {
                // The response must hold a "list" field whose text is a JSON array of coupons,
                // which Gson maps to ReceiveCouponEntity. On JSONException the old list is kept,
                // and the key is still reported.
                JSONObject jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                Type couponListType = new TypeToken<List<ReceiveCouponEntity>>(){}.getType();
                mCouponList = gson.fromJson(jsonObject.getString("list"), couponListType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            changedKeys = new String[] {
                    "mCouponList"
            };
        }
        return changedKeys;
    }

    public LongSparseArray<BLResource> getmResources() {
        return mResources;
    }

    public LongSparseArray<BLResource> getfResources() {
        return fResources;
    }

    /**
     * Request 204 asks for exactly the nine resource ids that processResources places by position.
     */
    class RequestId204 extends BLBaseDataRequest {
        private final String reqId = "204";
        private String reqParams = null;
        // 轮滚广告头条 鲜生品频道入口
        private final int[] mResourceIds = {2203,2204,2205,2206,2207,2208,2209,2310,2311};
        @Override
        public String getReqId() { return reqId; }

        @Override
        public String getReqParams() {
            if (reqParams == null) {
                // The ids are joined with commas into one string, giving {"otherresource":
                // {"resourceId":"2203,2204,...,2311" }, activity:[]}.
                reqParams = String.format("{\"otherresource\": {\"resourceId\":\"%s\" }, activity:[]}", Strings.join(mResourceIds, ','));
            }
            return reqParams;
        }
    }

    /**
     * 查询渠道下礼券
     */
    class RequestId114 extends BLBaseDataRequest {
        private final String reqId = "114";
        private String reqParams = null;
        private String memberId = null;
        int pageSize = 10;// 每页的条数
        int pageNum = 1;// 当前页数 从1开始
        String channelId = "1";// 	渠道Id

        @Override
        public String getReqId() { return reqId; }

        @Override
        public String getReqParams() {
            if (reqParams == null) {
                // memberId is filled only for a logged-in user. Otherwise %s writes the text null
                // inside the quotes. With the defaults, the body is
                // {"memberId":"<id>","pageSize":"10" ,"pageNum":"1","channelId":1}.
                if(AppContext.getInstance().isLogin()){
                    memberId = AppContext.getInstance().getUserInfo().getMember_id();
                }
                reqParams = String.format("{\"memberId\":\"%s\",\"pageSize\":\"%s\" ,\"pageNum\":\"%s\",\"channelId\":%s}", memberId, pageSize, pageNum,channelId);
            }
            return reqParams;
        }
    }

    public List<ReceiveCouponEntity> getmCouponList() {
        return mCouponList;
    }
}
