/*
 * Requests one page of recommended goods by request id 242 and reports it to listeners as a single
 * event. doGetGuessYouLike builds the JSON body, and BLDataManager calls back either onSuccess or
 * onFail. Both paths end in processResources, which fires SUCCESS with the parsed page, or FAILED
 * with null or an empty page. The last parsed page is held in guessYouLike, and each non-empty
 * response replaces it.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.home;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLGuessYouLike;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HomeGuessYouLikeViewModel extends BLViewModel {
    public static String EVENT_GET_GUESS_YOU_LIKE = "get_guess_you_like";
    private final String REQUESTID_242 = "242";
    private BLGuessYouLike guessYouLike = new BLGuessYouLike();

    public HomeGuessYouLikeViewModel(Handler h) {
        super(h);
    }

    /**
     * pNum and pSize go into the body unchanged, with no range check here. The member id is added
     * only for a logged-in user, so anonymous requests carry just the two paging fields.
     */
    public void doGetGuessYouLike(int pNum, int pSize) {
        JsonObject jsonObj = new JsonObject();
        if (AppContext.getInstance().isLogin()) {
            jsonObj.addProperty("mId", AppContext.getInstance().getUserInfo().getMember_id());
        }
        jsonObj.addProperty("pNum", pNum);
        jsonObj.addProperty("pSize", pSize);
        final String tag = "242";
        // No request option is passed. The tag is the request id that BLDataManager resolves.
        BLDataManager.instance().fetchDataByRequestId(tag, new Gson().toJson(jsonObj), null, new BLDataResultDelegate() {
            public void onSuccess(BLRequest req, BLEntity data, String rawData) {
                // An empty raw payload and onFail report FAILED through processResources, so
                // listeners can end a pending refresh or load-more.
                if (!TextUtils.isEmpty(rawData)) {
                    // The raw payload, not the BLEntity argument, is what gets parsed into
                    // BLGuessYouLike.
                    Type type = new TypeToken<BLGuessYouLike>() {}.getType();
                    guessYouLike = (BLGuessYouLike) new Gson().fromJson(rawData, type);
                    // Copies the page-level api and method onto every goods item. With an empty
                    // goods list the loop does nothing and processResources then reports FAILED.
                    for (int i = 0; i < guessYouLike.getGoodsList().size(); i++) {
                        guessYouLike.getGoodsList().get(i).setApi(guessYouLike.getApi());
                        guessYouLike.getGoodsList().get(i).setMethod(guessYouLike.getMethod());
                    }
                    HomeGuessYouLikeViewModel.this.processResources(guessYouLike);
                } else {
                    HomeGuessYouLikeViewModel.this.processResources(null);
                }
            }

            public void onFail(BLRequest req, String msg) {
                HomeGuessYouLikeViewModel.this.processResources(null);
            }

            public void onFinal(BLRequest req) {
            }

        });
    }

    /**
     * Both outcomes share one event name, so listeners must check the status. On FAILED the
     * payload is either null or the page whose goods list was empty.
     */
    protected void processResources(BLGuessYouLike data) {
        // A missing page or a page with no goods (past the last page) is reported as FAILED.
        if (data == null || data.getGoodsList().size() <= 0) {
            Log.e("HomeGuessYouLikeViewModel", "================guessYouLike data is null!");
            fireEvent(EVENT_GET_GUESS_YOU_LIKE, this, BLViewModelResultStatus.FAILED, data);
        } else {
            fireEvent(EVENT_GET_GUESS_YOU_LIKE, this, BLViewModelResultStatus.SUCCESS, data);
        }
    }
}
