/*
 * Loads and holds the data for the global-buy home page: ad resources and categories (request
 * 204), the today and tomorrow deal item (request 222 followed by request 13) and a page of hot
 * goods (request 9). Each doGet method builds a request through BLDataRequestBuilder and passes it
 * to the base class with a key list. The matching parseData overload routes the reply by request
 * id to a process method, which fills a field and returns that field's name, the same string as
 * the key. Getters expose the filled fields.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome;

import android.annotation.SuppressLint;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataRequest;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseViewModel;
import cn.com.ixrarex.data.BLDataRequestBuilder;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLActGoods;
import cn.com.ixrarex.data.entity.BLActGoodsPage;
import cn.com.ixrarex.data.entity.BLActGoodsPageResponse;
import cn.com.ixrarex.data.entity.BLActList;
import cn.com.ixrarex.data.entity.BLActProduct;
import cn.com.ixrarex.data.entity.BLAdDeploy;
import cn.com.ixrarex.data.entity.BLGoods;
import cn.com.ixrarex.data.entity.BLGoodsPage;
import cn.com.ixrarex.data.entity.BLResource;
import cn.com.ixrarex.data.entity.BLResourceItem;
import cn.com.ixrarex.data.entity.BLResponse;
import cn.com.ixrarex.promise.IBLPromiseResultHandler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class BLGlobalBuyViewModel extends BLBaseViewModel {
    private static final String TAG = "BLGlobalBuyViewModel";
    /**
     * Resources keyed by resource id; refilled in full on each request 204 reply.
     */
    private LongSparseArray<BLResource> mDictResources;
    /**
     * The first advert of each resource whose id is in mCatResourceIds, in the order the reply
     * lists them.
     */
    private List<BLResourceItem> mCategories;
    /**
     * Created once in the constructor with a full-day date window; later replies keep that window
     * because copyDataToBLBoods sets no dates.
     */
    private BLGoods mTodayGoods;
    private BLGoods mTomorrowGoods;
    /**
     * Rows from the latest hot-goods page only; each request 9 reply replaces the list rather than
     * appending to it.
     */
    private List<List<BLGoods>> mHotGoods;
    /**
     * Set once the page number reaches the total page count; nothing in this class sets it back to
     * false.
     */
    private boolean mNoMoreGoods;

    /**
     * Must stay in ascending order, because processResources looks ids up with
     * Arrays.binarySearch.
     */
    private static int[] mCatResourceIds = {400,401,402,403,408,409,410,411};

    public BLGlobalBuyViewModel() {
        mDictResources = new LongSparseArray<BLResource>();
        mCategories = new ArrayList<BLResourceItem>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        Date today = now.getTime();
        // Adding to DAY_OF_YEAR rolls over month and year ends, so the last day of a year gives
        // the first day of the next as tomorrow.
        now.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = now.getTime();
        String strToday = sdf.format(today);
        String strTomorrow = sdf.format(tomorrow);

        mTodayGoods = new BLGoods();
        // A date D gives the window D 00:00:00 to D 23:59:59, the same pattern TickUpdateTask
        // parses.
        mTodayGoods.setStartDate(strToday+" 00:00:00");
        mTodayGoods.setEndDate(strToday+" 23:59:59");

        mTomorrowGoods = new BLGoods();
        mTomorrowGoods.setStartDate(strTomorrow+" 00:00:00");
        mTomorrowGoods.setEndDate(strTomorrow+" 23:59:59");

        mNoMoreGoods = false;
    }

    @Override
    protected String[] parseData(BLRequest req, BLEntity data) {
        String[] ss = null;
        // Only reply 204 is handled here; any other id returns null.
        if (req.getRequestId().equals("204")) {
            ss = processResources(data);
        } else if (req.getRequestId().equals("9")) {
        }
        return ss;
    }

    @SuppressLint("UseValueOf")
    @Override
    protected String[] parseData(BLRequest req, String raw) {
        try {
            if (req.getRequestId().equals("13")) {
                // The flag is not in the reply, so it is read back from the sent request: its data
                // is a JSON object whose requestData member is itself a JSON string holding
                // isToday.
                String requestData = new JSONObject(req.getData()).getString("requestData");
                JSONObject data = new JSONObject(requestData);
                // Boolean(String) is true only for "true" in any letter case, so any other text
                // selects tomorrow's goods.
                Boolean isToday = new Boolean((String) data.get("isToday"));
                if (isToday) {
                    return processActGoods(raw, true);
                } else {
                    return processActGoods(raw, false);
                }
            } else
            if (req.getRequestId().equals("9")) {
                return processHotGoods(raw);
            }
        } catch (JSONException e) {
            // Malformed request JSON is logged and falls through to null, as does any id other
            // than 13 or 9.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Field[] getClassFields() {
        // Both overrides only delegate to the base class.
        return super.getClassFields();
    }

    @Override
    protected Field getClassField(String fname) {
        return super.getClassField(fname);
    }

    private String[] processResources(BLEntity data) {
        // Any entity other than BLAdDeploy returns null and leaves the previous resources and
        // categories untouched.
        if (data == null || !(data instanceof BLAdDeploy)) {
            return null;
        }
        // Both are cleared first so a repeated request does not append duplicates; an id repeated
        // within one reply overwrites its dictionary entry but adds a category each time.
        mDictResources.clear();
        mCategories.clear();
        BLAdDeploy adDeploy = (BLAdDeploy)data;
        List<BLResource> otherRes = adDeploy.getOtherResource();
        for (BLResource r : otherRes) {
            mDictResources.put(r.getResourceId(), r);
            // Example: resource 402 with two adverts adds its first one; 405 is not in the array,
            // so binarySearch returns a negative index and it is skipped; a category resource with
            // no adverts adds nothing.
            if (Arrays.binarySearch(mCatResourceIds, r.getResourceId().intValue()) >= 0) {
                if (r.getAdvList().size() > 0) {
                    mCategories.add(r.getAdvList().get(0));
                }
            }
        }
        return new String[]{"mDictResources"};
    }

    private String[] processActGoods(String raw, boolean isToday) {
        BLActGoodsPageResponse myobj = new Gson().fromJson(raw, BLActGoodsPageResponse.class);
        if (myobj != null) {
            BLActGoodsPage data = myobj.getResultInfo();
            // A count above zero is taken to mean rows has at least one entry, and only the first
            // row is used; an empty page returns null, so no field is reported as changed.
            if (data != null && data.getCount() > 0) {
                if (isToday) {
                    BLActGoods actGoods = data.getRows().get(0);
                    copyDataToBLBoods(mTodayGoods, actGoods);
                    return new String[]{"mTodayGoods"};
                } else {
                    BLActGoods actGoods = data.getRows().get(0);
                    copyDataToBLBoods(mTomorrowGoods, actGoods);
                    return new String[]{"mTomorrowGoods"};
                }
            }
        }
        return null;
    }

    private String[] processHotGoods(String raw) {
        BLResponse myobj = new Gson().fromJson(raw, BLResponse.class);
        if (myobj != null) {
            JsonObject info = myobj.getResultInfo();
            // The goods page sits in the pageModel member of resultInfo and is parsed in a second
            // Gson pass.
            BLGoodsPage page = new Gson().fromJson(info.get("pageModel"), BLGoodsPage.class);
            mHotGoods = page.getRows();
            // Example: pageNo 3 of totalPage 3 sets the flag; pageNo 2 of 3 leaves it as it was.
            if (page.getPageNo() >= page.getTotalPage()) {
                mNoMoreGoods = true;
            }
            return new String[]{"mHotGoods"};
        }
        return null;
    }

    /**
     * Copies id, name, image and both prices; the target's start and end dates are kept.
     */
    private void copyDataToBLBoods(BLGoods blGoods, BLActGoods goods) {
        blGoods.setGoodsId(goods.getGoodsId());
        blGoods.setName(goods.getGoodsMsg());
        blGoods.setImage(goods.getGoodsImgPath());
        blGoods.setMarketPrice(goods.getMarketPrice());
        blGoods.setGoodsPrice(goods.getGoodsPrice());
    }

    /**
     * Second step of doGetActGoods, whose next then handler receives what this returns: the parsed
     * list when it is null or holds no goods, a promise for request 13 built from its goods when
     * it has some, or the JsonSyntaxException itself instead of throwing it.
     */
    private Object processActList(BLBaseDataResponse rsp, boolean isToday) {
        try {
            BLActList list = new Gson().fromJson(rsp.getMsg(), BLActList.class);
            Object jsonObj = list;
            Log.d(TAG, "jsonObj");
            if (jsonObj != null) {
                if (list.getCount() > 0 && list.getList() != null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<BLActProduct> list1 = (ArrayList<BLActProduct>) list.getList();
                    // Request 13 carries isToday so parseData can tell which field its reply
                    // fills.
                    BLDataRequestBuilder.RequestId13 req = (BLDataRequestBuilder.RequestId13) BLDataRequestBuilder.getInstance().build("13");
                    req.setIsToday(isToday);
                    req.setGoodsList(list1);
                    jsonObj = getDataPromise(req.getReqId(), req.getReqParams(), null, null, null);
                }
            }
            return jsonObj;
        } catch (JsonSyntaxException e) {
            return e;
        }
    }

    /**
     * The reply reaches parseData(BLRequest, BLEntity); the observer is registered under the key
     * that processResources returns.
     */
    public void doGetResources(Observer observer) {
        BLBaseDataRequest req;
        req = BLDataRequestBuilder.getInstance().build("204");
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("mDictResources");
        getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, keys);
    }

    /**
     * The raw reply to request 9 reaches processHotGoods, which replaces mHotGoods.
     */
    public void doGetHotGoods(Observer observer, int hotGoodsIndex, int pageSize) {
        BLDataRequestBuilder.RequestId9 req = (BLDataRequestBuilder.RequestId9)BLDataRequestBuilder.getInstance().build("9");
        req.setHotGoodsIndex(hotGoodsIndex);
        req.setPageSize(pageSize);
        ArrayList<String> keys = new ArrayList<String>();
        keys.add("mHotGoods");
        getData(req.getReqId(), req.getReqParams(), req.getReqOption(), observer, keys);
    }

    /**
     * Chains request 222 for the activity list in the given date window, processActList turning a
     * non-empty list into request 13, then the base class's done handler; except swallows any
     * failure by returning null. The key names the field that request 13 ends up filling.
     */
    public void doGetActGoods(Observer observer, String startDate, String endDate, final boolean isToday) {
        BLDataRequestBuilder.RequestId222 req = (BLDataRequestBuilder.RequestId222)BLDataRequestBuilder.getInstance().build("222");
        req.setStartDate(startDate);
        req.setEndDate(endDate);
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(isToday ? "mTodayGoods" : "mTomorrowGoods");
        getDataPromise(
                req.getReqId(),
                req.getReqParams(),
                null,
                observer,
                keys)
            .then(new IBLPromiseResultHandler() {
                @Override
                public Object onResult(Object value) {
                    // Any other value passes null to the next step.
                    if (value instanceof BLBaseDataResponse) {
                        BLBaseDataResponse rsp = (BLBaseDataResponse)value;
                        Log.d(TAG, "doGetActGoods");
                        return processActList(rsp, isToday);
                    }
                    return null;
                }
            })
            .then(getPromiseDoneHandler())
            .except(new IBLPromiseResultHandler() {
                @Override
                public Object onResult(Object value) {
                    return null;
                }
            });
    }

    public BLResource getResource(long resId) {
        // Returns null when no resource has that id.
        return mDictResources.get(resId);
    }

    public BLGoods getTodayActGoods() {
        return mTodayGoods;
    }

    public BLGoods getTomorrowActGoods() {
        return mTomorrowGoods;
    }

    public List<BLResourceItem> getCategories() {
        // The live list that processResources clears and refills.
        return mCategories;
    }

    public List<List<BLGoods>> getHotGoods() {
        return mHotGoods;
    }

    public boolean isNoMoreGoods() {
        return mNoMoreGoods;
    }
}
