/*
 * Gathers data from several requests: a resource block by id 228 with a disk cache, nearby stores
 * by id 193 from the device position, a per-store query by id 230, and a shop's merchant activity
 * by id 107. That last result is written to a local file before an activity is started. Location
 * work runs as a chain: startCurrentLocation registers a callback, doLocationRequest turns a valid
 * position into a store search, filterStore narrows the result to one store, and doGetDeploy
 * queries that store. lastStoreId persists across searches, so repeated searches rotate through
 * nearby stores. startCurrentLocation and the activity launch dereference activity, so they need
 * the constructor that takes one.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.plugins.CustomAmapLocation;
import cn.com.ixrarex.bailianmobile.utils.AppInfoUtil;
import cn.com.ixrarex.bailianmobile.utils.DateUtil;
import cn.com.ixrarex.bailianmobile.utils.Strings;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.BLRequestTrait;
import cn.com.ixrarex.data.DataRequestOption;
import cn.com.ixrarex.data.entity.BLCacheOption;
import cn.com.ixrarex.data.entity.BLHomeDeploy;
import cn.com.ixrarex.data.entity.BLHomeResourcesID;
import cn.com.ixrarex.data.entity.BLNearestStoreList;
import cn.com.ixrarex.data.entity.BLRequestOption;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.cordova.utils.ActivityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeResourcesIDViewModel extends BLViewModel {
    public static final String EVENT_GET_NEAR_STORE_ACTIVITY = "get_near_store_activity";
    public static final String EVENT_GET_NEAR_STORE_LIST = "get_near_store_list";
    public static String EVENT_GET_RESOURCES_ID = "get_resources";
    /**
     * Strings.join joins these ids with ',' into the resourceId field. The same joined string goes
     * into both the request body and the cache lookups, so editing the array changes which cached
     * entry is found.
     */
    private static int[] mResourceIds = new int[]{1101, 1102, 1103, 1104, 1105, 1106, 1107, 1108, 1109, 1110, 1111, 1112, 1113, 1114, 1115, 1116, 1117, 1118, 1119, 1120, 1121, 1122, 1123, 1124, 1125, 1126, 1127, 1128, 1129, 1130, 1160, 1161, 1162, 1163, 1164, 1165, 1166, 1167, 1168};
    private Activity activity;
    private String TAG = HomeResourcesIDViewModel.class.getSimpleName();
    private final String REQUESTID_228 = "228";
    /**
     * Holds the current location helper, or null when none is running.
     */
    protected CustomAmapLocation location;
    /**
     * Store ids already picked by filterStore. The set is cleared once every store in a result has
     * been picked, so picks cycle through the list.
     */
    protected HashSet<String> lastStoreId = new HashSet();

    public HomeResourcesIDViewModel(Handler h) {
        super(h);
    }

    public HomeResourcesIDViewModel(Handler h, Activity a) {
        super(h);
        this.activity = a;
    }

    /**
     * Builds the same body that doGetResourcesID sends. The cache lookups only match the stored
     * response when these parameters are identical, so the two must stay in sync.
     */
    protected String genResourcesId() {
        String resourceId = Strings.join(mResourceIds, ',');
        JsonObject json = new JsonObject();
        json.addProperty("resourceId", resourceId);
        json.addProperty("version", String.valueOf(AppInfoUtil.getVersionName(this.activity)));
        return new Gson().toJson(json);
    }

    protected String genResourceReqURL() {
        return BLDataManager.instance().getUrlByRequestId("228");
    }

    /**
     * Checks memory first, then disk, and returns memory hits as well as disk hits. It returns
     * null when neither store has an entry or the entry is not a BLHomeResourcesID.
     */
    public BLHomeResourcesID fechResourcesIDFromDiskCache() {
        BLHomeResourcesID resources = null;
        BLEntity memoryData = BLCacheManager.instance().fetchData(genResourceReqURL(), genResourcesId(), "memory");
        if (memoryData == null) {
            memoryData = BLCacheManager.instance().fetchData(genResourceReqURL(), genResourcesId(), "disk");
        }
        if (memoryData != null) {
            if (memoryData instanceof BLHomeResourcesID) {
                resources = (BLHomeResourcesID) memoryData;
            }
        }
        return resources;
    }

    /**
     * Asks BLDataManager to load the cached entry for request 228 with this body into memory.
     * doGetResourcesID calls it after each typed success.
     */
    public void loadCacheToMemory() {
        BLDataManager.instance().loadCachedDataToMemory("228", genResourcesId());
    }

    /**
     * loadFromCache is forwarded through DataRequestOption. A cache option is attached only when
     * request 228 has a trait; otherwise the request is sent without one.
     */
    public void doGetResourcesID(boolean loadFromCache) {
        String resourceId = Strings.join(mResourceIds, ',');
        JsonObject json = new JsonObject();
        json.addProperty("resourceId", resourceId);
        json.addProperty("version", String.valueOf(AppInfoUtil.getVersionName(this.activity)));
        BLRequestOption vmOption = new BLRequestOption();
        BLRequestTrait trait = BLDataManager.instance().getTraitByRequestId("228");
        if (trait != null) {
            BLCacheOption cacheOption = new BLCacheOption(trait);
            cacheOption.setIgnore(true);
            cacheOption.setCache(true);
            cacheOption.setExpire(0L);
            // Disk is the store that fechResourcesIDFromDiskCache falls back to after memory.
            cacheOption.setStorage("disk");
            vmOption.setCache(cacheOption);
        }
        vmOption.setBackground(true);
        DataRequestOption adOption = new DataRequestOption();
        adOption.loadFromCache = loadFromCache;
        adOption.checkUpdatePeriod = null;
        BLDataManager.instance().fetchDataByRequestId("228", new Gson().toJson(json), vmOption, new BLDataResultDelegate() {
            public void onSuccess(BLRequest req, BLEntity data, String rawData) {
                // A null or wrongly typed entity is only logged and fires no event, whereas onFail
                // fires FAILED.
                if (data == null || !(data instanceof BLHomeResourcesID)) {
                    Log.e(HomeResourcesIDViewModel.this.TAG, "=======ResourcesID data is null!");
                    return;
                }
                HomeResourcesIDViewModel.this.loadCacheToMemory();
                HomeResourcesIDViewModel.this.processResources(data);
            }

            public void onFail(BLRequest req, String msg) {
                HomeResourcesIDViewModel.this.processResources(null);
            }

            public void onFinal(BLRequest req) {
            }

        }, adOption);
    }

    protected void processResources(BLEntity data) {
        if (data != null) {
            fireEvent(EVENT_GET_RESOURCES_ID, this, BLViewModelResultStatus.SUCCESS, data);
        } else {
            fireEvent(EVENT_GET_RESOURCES_ID, this, BLViewModelResultStatus.FAILED, data);
        }
    }

    /**
     * Any earlier helper is cleaned up first, so this instance holds only one. Each position the
     * helper reports is passed to doLocationRequest.
     */
    public void startCurrentLocation() {
        stopCurrentLocation();
        this.location = new CustomAmapLocation();
        this.location.getLocation(this.activity.getApplicationContext());
        this.location.setICurrentLocation(new CustomAmapLocation.ICurrentLocation() {
            public void getCurrentLocation(String location) {
                HomeResourcesIDViewModel.this.doLocationRequest(location);
            }
        });
    }

    /**
     * This can be called when nothing is running, and location is null afterwards either way.
     */
    public void stopCurrentLocation() {
        if (this.location != null) {
            this.location.cleanup();
        }
        this.location = null;
    }

    /**
     * The location string is JSON with errorCode, latitude and longitude. Coordinates are taken
     * only when errorCode is "0". On any other code or a parse error both stay 0.0, and a 0.0 in
     * either one skips the store search entirely.
     */
    public void doLocationRequest(String location) {
        if (!TextUtils.isEmpty(location)) {
            String latitude;
            String longitude;
            double lantituded = 0.0d;
            double longitued = 0.0d;
            try {
                JSONObject json = new JSONObject(location);
                String errorCode = json.getString("errorCode");
                if ("0".equals(errorCode)) {
                    latitude = json.getString("latitude");
                    longitude = json.getString("longitude");
                    lantituded = Double.valueOf(latitude).doubleValue();
                    longitued = Double.valueOf(longitude).doubleValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (lantituded != 0.0d && longitued != 0.0d) {
                String token = "";
                // A logged-out user searches with an empty member token.
                if (AppContext.getInstance().isLogin()) {
                    token = AppContext.getInstance().getUserInfo().getMember_token();
                }
                JsonObject json2 = new JsonObject();
                json2.addProperty("keyword", "");
                json2.addProperty("memberToken", token);
                json2.addProperty("curPage", "1");
                // Asks for the first page of up to 100 stores. The range and store type are fixed
                // strings.
                json2.addProperty("pageSize", "100");
                json2.addProperty("lantitude", Double.valueOf(lantituded));
                json2.addProperty("longitude", Double.valueOf(longitued));
                json2.addProperty("range", "10000");
                json2.addProperty("storeType", "1000");
                json2.addProperty("timeStamp", DateUtil.getCurrentTime("yyyyMMddHHmmss"));
                json2.addProperty("stroll", "true");
                json2.addProperty("indexTag", "1");
                BLDataManager.instance().fetchDataByRequestId("193", new Gson().toJson(json2), null, new BLDataResultDelegate() {
                    public void onSuccess(BLRequest req, BLEntity data, String rawData) {
                        if (data != null && (data instanceof BLNearestStoreList)) {
                            BLNearestStoreList dataList = (BLNearestStoreList) data;
                            // filterStore shrinks the list in place to a single store before the
                            // SUCCESS event. Listeners and doGetDeploy therefore see the same one
                            // store.
                            HomeResourcesIDViewModel.this.filterStore(dataList.getList());
                            HomeResourcesIDViewModel.this.fireEvent(HomeResourcesIDViewModel.EVENT_GET_NEAR_STORE_LIST, HomeResourcesIDViewModel.this, BLViewModelResultStatus.SUCCESS, dataList);
                            HomeResourcesIDViewModel.this.doGetDeploy(dataList);
                        }
                    }

                    // A failed search fires FAILED for the list. doGetDeploy is not reached, so no
                    // activity event follows.
                    public void onFail(BLRequest req, String msg) {
                        HomeResourcesIDViewModel.this.fireEvent(HomeResourcesIDViewModel.EVENT_GET_NEAR_STORE_LIST, HomeResourcesIDViewModel.this, BLViewModelResultStatus.FAILED, null);
                    }

                    public void onFinal(BLRequest req) {
                    }
                });
            }
        }
    }

    // Keeps only one store in the list, preferring one not shown before; starts over once all were shown.
    protected void filterStore(List<BLNearestStoreList.Store> dataList) {
        // A null or empty list is left as it is, and lastStoreId stays unchanged.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        BLNearestStoreList.Store store = null;
        // Example: with ids A,B,C and lastStoreId {A}, B is picked and added. A later A,B,C with
        // {A,B,C} finds no unpicked store, so A is taken and the set restarts as {A}.
        for (int i = 0; i < dataList.size(); i++) {
            if (!this.lastStoreId.contains(dataList.get(i).getStoreId())) {
                store = dataList.get(i);
                break;
            }
        }
        if (store == null) {
            store = dataList.get(0);
            this.lastStoreId.clear();
        }
        this.lastStoreId.add(store.getStoreId());
        dataList.clear();
        dataList.add(store);
    }

    /**
     * Builds, for the first store, a body with a coupon object and a one-element activity array.
     * parkId is added when the store's o2o list contains 6. Nothing is sent for a null or empty
     * list.
     */
    public void doGetDeploy(BLNearestStoreList dataList) {
        if (dataList != null && dataList.getList() != null && dataList.getList().size() > 0) {
            BLNearestStoreList.Store store = (BLNearestStoreList.Store) dataList.getList().get(0);
            JsonObject json = new JsonObject();
            JsonObject couponJson = new JsonObject();
            couponJson.addProperty("couponChannelType", "1");
            couponJson.addProperty("channelId", "1");
            couponJson.addProperty("businessId", store.getStoreType());
            couponJson.addProperty("shopId", store.getStoreCode());
            JsonObject activityJson = new JsonObject();
            activityJson.addProperty("sysid", "1103");
            activityJson.addProperty("channelid", "1");
            activityJson.addProperty("businessId", store.getStoreType());
            activityJson.addProperty("shopId", store.getStoreCode());
            activityJson.addProperty("queryType", "0");
            String memberid = "";
            if (AppContext.getInstance().isLogin()) {
                memberid = AppContext.getInstance().getUserInfo().getMember_id();
            }
            // A null or empty member id becomes "", so memberid is a string in the body in every
            // case.
            if (TextUtils.isEmpty(memberid)) {
                memberid = "";
            }
            activityJson.addProperty("memberid", memberid);
            activityJson.addProperty("fromType", "3");
            activityJson.addProperty("categoryId", "1");
            JsonArray activityJsonArray = new JsonArray();
            activityJsonArray.add(activityJson);
            json.add("coupon", couponJson);
            json.add("activity", activityJsonArray);
            // Example: "1,6,9" splits into three entries, and the match on 6 adds parkId equal to
            // the store code. Entries are compared exactly, so " 6" with a leading space does not
            // match.
            String[] strArray = store.getO2oArray().split(",");
            if (strArray != null) {
                for (String s : strArray) {
                    if (s.equals("6")) {
                        json.addProperty("parkId", store.getStoreCode());
                        break;
                    }
                }
            }
            BLDataManager.instance().fetchDataByRequestId("230", new Gson().toJson(json), null, new BLDataResultDelegate() {
                public void onSuccess(BLRequest req, BLEntity data, String rawData) {
                    // A missing or unexpected entity is still reported as SUCCESS, with a null
                    // payload. Only onFail reports FAILED.
                    if (data == null || !(data instanceof BLHomeDeploy)) {
                        HomeResourcesIDViewModel.this.fireEvent(HomeResourcesIDViewModel.EVENT_GET_NEAR_STORE_ACTIVITY, HomeResourcesIDViewModel.this, BLViewModelResultStatus.SUCCESS, null);
                        return;
                    }
                    BLHomeDeploy bean = (BLHomeDeploy) data;
                    HomeResourcesIDViewModel.this.fireEvent(HomeResourcesIDViewModel.EVENT_GET_NEAR_STORE_ACTIVITY, HomeResourcesIDViewModel.this, BLViewModelResultStatus.SUCCESS, bean);
                }

                public void onFail(BLRequest req, String msg) {
                    HomeResourcesIDViewModel.this.fireEvent(HomeResourcesIDViewModel.EVENT_GET_NEAR_STORE_ACTIVITY, HomeResourcesIDViewModel.this, BLViewModelResultStatus.FAILED, null);
                }

                public void onFinal(BLRequest req) {
                }
            });
        }
    }


    /**
     * json is both the request body and the source of shopId, cityCode and shopName for the
     * started activity. If any of the three is missing, the JSONException stops both the file
     * write and the launch.
     */
    public void getSearchMerchantActivityByShop(final String json) {
        BLDataManager.instance().fetchDataByRequestId("107", json, null, new BLDataResultDelegate() {
            public void onSuccess(BLRequest req, BLEntity data, String rawData) {
                String id;
                String reqCityId;
                String name;
                if (rawData != null) {
                    try {
                        JSONObject jObject = new JSONObject(json);
                        id = jObject.getString("shopId");
                        reqCityId = jObject.getString("cityCode");
                        name = jObject.getString("shopName");
                        // The file is written before startActivity is called. transformJsonforMap
                        // yields null on bad input, and that null is what gets passed on as the
                        // content.
                        HomeResourcesIDViewModel.this.wirteMapdataToLocal(id, HomeResourcesIDViewModel.this.transformJsonforMap(rawData));
                        Intent intent = new Intent("com.qualatra.bl.innermap");
                        intent.putExtra("reqCityId", reqCityId);
                        intent.putExtra("mid", id);
                        intent.putExtra("shopName", name);
                        HomeResourcesIDViewModel.this.activity.startActivity(intent);
                    } catch (JSONException e) {
                        LOG.d("TAG", e.getMessage());
                    }
                }
            }

            public void onFail(BLRequest req, String msg) {
            }

            public void onFinal(BLRequest req) {
            }

        });
    }

    /**
     * Input is a JSON array of merchant entries. Output is an object with buildingID from the
     * first entry's shopId, lastUpdateTime in yyyy-MM-dd HH:mm:ss, and storeList keyed by
     * merchantId. Example: [{merchantId:"m1",shopId:"s1",activityList:[x],couponList:[]}] gives
     * buildingID "s1" and storeList {m1:{ActivityHas:"1",couponHas:"0"}}. Any failure, including
     * an empty array when index 0 is read, returns null.
     */
    public String transformJsonforMap(String Jsonstr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String mapdataStr = null;
        try {
            JSONArray oldjson = new JSONArray(Jsonstr);
            JSONObject newjson = new JSONObject();
            JSONObject storelist = new JSONObject();
            for (int i = 0; i < oldjson.length(); i++) {
                JSONObject storeinfo = new JSONObject();
                if (oldjson.getJSONObject(i).getJSONArray("activityList").length() > 0) {
                    storeinfo.put("ActivityHas", "1");
                } else {
                    storeinfo.put("ActivityHas", "0");
                }
                if (oldjson.getJSONObject(i).getJSONArray("couponList").length() > 0) {
                    storeinfo.put("couponHas", "1");
                } else {
                    storeinfo.put("couponHas", "0");
                }
                // placeNo is copied only when present. activityList, couponList and merchantId are
                // required, and a missing one makes the whole result null.
                if (oldjson.getJSONObject(i).has("placeNo")) {
                    storeinfo.put("placeNo", oldjson.getJSONObject(i).getString("placeNo"));
                }
                // A repeated merchantId overwrites the earlier entry, so the later one wins.
                storelist.put(oldjson.getJSONObject(i).getString("merchantId"), storeinfo);
            }
            newjson.put("buildingID", oldjson.getJSONObject(0).getString("shopId"));
            newjson.put("lastUpdateTime", sdf.format(new Date()));
            newjson.put("storeList", storelist);
            mapdataStr = newjson.toString();
        } catch (Exception e) {
            LOG.d("TAG", e.getMessage());
            mapdataStr = null;
        }
        return mapdataStr;
    }

    /**
     * Writes to <app path>/mht_bl/marketinginfo/<storeid>.json, replacing any existing content,
     * and logs errors instead of throwing. mkdir creates one level at a time, so the app path
     * itself must already exist.
     */
    public void wirteMapdataToLocal(String storeid, String marketingdata) {
        String rootdirpath = ActivityUtils.getAppPath(this.activity);
        String maprootdir = rootdirpath + "/mht_bl";
        FileWriter writer = null;
        try {
            File rootpath = new File(maprootdir);
            if (!rootpath.exists()) {
                rootpath.mkdir();
            }
            File marketingpath = new File(rootpath, "marketinginfo");
            if (!marketingpath.exists()) {
                marketingpath.mkdir();
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(storeid);
            stringBuilder.append(".json");
            File filepath = new File(marketingpath, stringBuilder.toString());
            if (!filepath.exists()) {
                filepath.createNewFile();
            }
            writer = new FileWriter(filepath);
            writer.write(marketingdata);
        } catch (Exception e) {
            LOG.e(this.TAG, e.getMessage());
        } finally {
            // The writer is flushed and closed in finally, whether or not the write succeeded.
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    LOG.e(this.TAG, e.getMessage());
                }
            }
        }
    }
}
