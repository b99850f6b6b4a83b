/*
 * Requests keyword suggestions for a typed hint through request id 11 and publishes them as the
 * EVENT_GET_HOT_TEXT event. doGetText builds the request body, its success callback parses the
 * nested resultInfo payload into BLSearchText lists, and processResources fires the event with the
 * shared map. The map keeps one list per hint across calls, so earlier hints stay in it until a
 * reply with showCateNum of zero clears it. Failed requests and empty replies fire nothing.
 */
package cn.com.ixrarex.bailianmobile.view.widget.search;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLSearchText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTextModel extends BLViewModel {
    public static String EVENT_GET_HOT_TEXT = "get_hint";

    /**
     * 获取协议号
     */
    private final String REQUESTID_11 = "11";
    /**
     * Suggestion lists keyed by the hint that produced them; replaced only through setMap, and
     * handed out by reference in the event and by getMap.
     */
    private Map<String, List<BLSearchText>> map;
    /**
     * Last non-empty reply body, stored before parsing so it is kept even when parsing throws.
     */
    private String raw;

    public SearchTextModel(Handler handler) {
        super(handler);
        map = new HashMap<>();
    }

    public void doGetText(final String hint) {
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("systemNo", "06");

        jsonObj.addProperty("clientRequestTime", System.currentTimeMillis() + "");
        jsonObj.addProperty("clientIp", "127.0.0.1");

        JsonObject jsonObj1 = new JsonObject();
        jsonObj1.addProperty("keyWord", hint);
        jsonObj1.addProperty("channel", "1");
        jsonObj1.addProperty("count", "10");
        // requestData is added as a JSON string, not a nested object, so the body carries the
        // inner JSON escaped inside the outer one.
        jsonObj.addProperty("requestData",jsonObj1.toString());
        BLDataManager.instance().fetchDataByRequestId(REQUESTID_11, jsonObj.toString(), null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {
                if (!TextUtils.isEmpty(raw)) {
                    setRaw(raw);
                    try {
                        // resultInfo is itself a JSON string and is parsed a second time to reach
                        // showCateNum and showKeywords.
                        String objs = new JSONObject(raw).getString("resultInfo");
                        JSONObject obj1 = new JSONObject(objs);
                        List<BLSearchText> beanList = null;
                            if (obj1.getInt("showCateNum") !=0) {
                                Type listType = new TypeToken<List<BLSearchText>>() {
                                }.getType();
                                Gson gson = new Gson();
                                beanList = gson.fromJson(obj1.getString("showKeywords"), listType);
                                map.put(hint, beanList);
                            } else{
                                // Clearing also removes the lists of every earlier hint, so the
                                // event then carries an empty map.
                                map.clear();
                            }
                        processResources(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFail(BLRequest request, String error) {
            }

            @Override
            public void onFinal(BLRequest request) {

            }
        });
    }


    private void processResources(Map<String, List<BLSearchText>> map) {
        if (map == null || map.size() < 0) {
            Log.e("SearchTextModel", "================hotGoods data is null!");
        } else {
            fireEvent(SearchTextModel.EVENT_GET_HOT_TEXT, this, BLViewModelResultStatus.SUCCESS, map);
        }
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public Map<String, List<BLSearchText>> getMap() {
        return map;
    }

    public void setMap(Map<String, List<BLSearchText>> map) {
        this.map = map;
    }

}
