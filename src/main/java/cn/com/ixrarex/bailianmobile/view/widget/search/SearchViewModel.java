/*
 * Loads hot search words (request id 261) and a resource list (request id 204) and reports each
 * through fireEvent. Hot words are cached as the raw reply together with the time it arrived, so
 * doGetHotSearch answers from memory within a three-minute window and otherwise goes to the
 * network; hotWords turns either source into the event payload. doGetResources keeps no state and
 * fires QUERYADDEPLOY on success, on parse failure and on request failure alike.
 */
package cn.com.ixrarex.bailianmobile.view.widget.search;

import android.os.Handler;
import android.text.TextUtils;

import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLHotSearch;
import cn.com.ixrarex.data.entity.BLResource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchViewModel extends BLViewModel {
    public static String EVENT_GET_HOT_SEARCH = "get_hot";
    public static String QUERYADDEPLOY = "SearchViewModel_QUERYADDEPLOY";
    /**
     * Cache window in milliseconds: 3 * 60 * 1000 = 180000.
     */
    private long Minute_3 = 3 * 60 * 1000;
    private String raw;
    private static SearchViewModel model;
    /**
     * Time of the last successful 261 reply; it starts at 0, so the first call always goes to the
     * network.
     */
    private long last_time;

    public SearchViewModel(Handler handler) {
        super(handler);
    }


    /**
     * Inside the window, and with raw set, the answer comes from raw. The event payload is the
     * wordList entries with a non-empty keyword, as from the request. A JSONException there falls
     * through to the network request.
     */
    public void doGetHotSearch(boolean ishint) {
        // Example: a reply at t = 1,000,000 ms is reused for calls up to t = 1,179,999; from
        // 1,180,000 on, the request is sent again.
        if (last_time + Minute_3 > System.currentTimeMillis() && !TextUtils.isEmpty(raw)) {
            try {
                fireEvent(SearchViewModel.EVENT_GET_HOT_SEARCH, SearchViewModel.this, BLViewModelResultStatus.SUCCESS, hotWords(raw));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        BLDataManager.instance().fetchDataByRequestId("261", "{\"pageType\":\"search\",\"chan\":\"1\",\"num\":\"30\"}", null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {
                if (!TextUtils.isEmpty(raw)) {
                    try {
                        // last_time is stamped before parsing and raw is stored only after the
                        // event fires, so a reply that fails to parse moves the window forward but
                        // keeps the earlier raw.
                        last_time = System.currentTimeMillis();
                        fireEvent(SearchViewModel.EVENT_GET_HOT_SEARCH, SearchViewModel.this, BLViewModelResultStatus.SUCCESS, hotWords(raw));

                        setRaw(raw);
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

    public void doGetResources() {
        BLDataManager.instance().fetchDataByRequestId("204", "{\"otherresource\":{\"resourceId\":\"1335\"},\"activity\":[]}", null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {
                try {
                    JSONObject jObject = new JSONObject(raw);
                    Type listType = new TypeToken<List<BLResource>>() {
                    }.getType();
                    Gson gson = new Gson();
                    List<BLResource> blResource = gson.fromJson(jObject.getString("otherResource"), listType);
                    fireEvent(QUERYADDEPLOY, SearchViewModel.this, BLViewModelResultStatus.SUCCESS, blResource);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without otherResource still fires SUCCESS, with a null list, so
                    // listeners must check for null; only onFail reports FAILED.
                    fireEvent(QUERYADDEPLOY, SearchViewModel.this, BLViewModelResultStatus.SUCCESS, null);
                }
            }

            @Override
            public void onFail(BLRequest request, String error) {
                fireEvent(QUERYADDEPLOY, SearchViewModel.this, BLViewModelResultStatus.FAILED, null);
            }

            @Override
            public void onFinal(BLRequest request) {

            }
        });
    }

    /** The wordList entries of a 261 answer that have a keyword. */
    private List<BLHotSearch> hotWords(String raw) throws JSONException {
        JSONObject obj = new JSONObject(raw);
        Type listType = new TypeToken<List<BLHotSearch>>() {
        }.getType();
        Gson gson = new Gson();
        List<BLHotSearch> beanList = gson.fromJson(obj.getString("wordList"), listType);
        // Removing shifts later items left, so i is stepped back to re-check the item that moved
        // into the current index; e.g. keywords ["a", "", "b"] end as ["a", "b"].
        for (int i = 0; i < beanList.size(); i++) {
            BLHotSearch hot = beanList.get(i);
            if (TextUtils.isEmpty(hot.getKeyword())) {
                beanList.remove(hot);
                i--;
            }
        }
        return beanList;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

}
