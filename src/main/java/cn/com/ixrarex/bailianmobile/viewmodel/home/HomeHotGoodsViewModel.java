/*
 * Fetches the hot goods list through request id 229 and hands it to listeners as a list of
 * BLHomeHotGoods. The request body carries a channel map, serialized as a JSON string under
 * requestData, together with a system number, a timestamp and a client address. A non-empty
 * response is unwrapped in stages, resultInfo and then pageModel.rows, and processResources fires
 * SUCCESS with the list. A failed request, an empty payload or a response missing those fields
 * fires no event.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.home;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.utils.DateUtil;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLHomeHotGoods;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeHotGoodsViewModel extends BLViewModel {
    /**
     * This has the same string value as HomeResourcesIDViewModel.EVENT_GET_RESOURCES_ID. The
     * payload differs: a list here, a BLEntity there.
     */
    public static String EVENT_GET_HOT_GOODS = "get_resources";
    private final String REQUESTID_229 = "229";
    private List<BLHomeHotGoods> beanList = new ArrayList();

    public HomeHotGoodsViewModel(Handler h) {
        super(h);
    }

    public void doGetHotGoods() {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("systemNo", "06");
        // The timestamp uses the yyyyMMddHHmmss layout and is taken when the body is built.
        jsonObj.addProperty("clientRequestTime", DateUtil.getCurrentTime("yyyyMMddHHmmss"));
        jsonObj.addProperty("clientIp", "192.168.20.86");
        Map<String, String> requestDataMap = new HashMap();
        requestDataMap.put("channelSid", "1");
        // requestData is nested as a serialized string, not as a JSON object, so the body holds
        // {"channelSid":"1"} in escaped form inside a string value.
        jsonObj.addProperty("requestData", new Gson().toJson(requestDataMap));
        final String tag = "229";
        BLDataManager.instance().fetchDataByRequestId(tag, new Gson().toJson(jsonObj), null, new BLDataResultDelegate() {
            public void onSuccess(BLRequest req, BLEntity data, String rawData) {
                if (!TextUtils.isEmpty(rawData)) {
                    try {
                        // resultInfo is itself a JSON string, so it is parsed a second time before
                        // pageModel is read. rows is also read as a string and only then decoded
                        // by Gson into the list.
                        String result = new JSONObject(rawData).getString("resultInfo");
                        Type type = new TypeToken<List<BLHomeHotGoods>>() {}.getType();
                        beanList = (List) new Gson().fromJson(new JSONObject(result).getJSONObject("pageModel").getString("rows"), type);
                        HomeHotGoodsViewModel.this.processResources(HomeHotGoodsViewModel.this.beanList);
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Only a null list is logged and dropped. An empty list still fires SUCCESS, with nothing in
     * it.
     */
    protected void processResources(List<BLHomeHotGoods> data) {
        if (data == null || data.size() < 0) {
            Log.e("HomeHotGoodsViewModel", "================hotGoods data is null!");
        } else {
            fireEvent(EVENT_GET_HOT_GOODS, this, BLViewModelResultStatus.SUCCESS, data);
        }
    }
}
