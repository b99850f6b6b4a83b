/*
 * Issues the global-buy page's network requests through BLDataManager and reports each reply to
 * listeners via fireEvent, tagged with an event name, a status and a payload. Hot goods use
 * request 9 with the current categoryid and page size, resource slots use request 204, and the
 * category tree uses request 15. Callbacks arrive asynchronously. setCategoryid must therefore run
 * before the first doGetHotGoods, and a later setCategoryid makes the one-argument doGetHotGoods
 * discard replies for the earlier category. Caught parse errors are reported as SUCCESS with a
 * null payload or the string "null", while transport failures report FAILED.
 */
package cn.com.ixrarex.bailianmobile.page.globalBuyHome;

import android.os.Handler;

import cn.com.ixrarex.bailianmobile.page.globalBuyCategory.GlobalBuyClassificationEntity;
import cn.com.ixrarex.bailianmobile.utils.GlobalBuyUtil;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataRequestBuilder;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;
import cn.com.ixrarex.data.entity.BLGoodsPage;
import cn.com.ixrarex.data.entity.BLResource;
import cn.com.ixrarex.data.entity.BLResponse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：环球购 ViewModel
 */
public class GlobalBuyViewModel extends BLViewModel {

    /**
     * Event names passed to fireEvent. Hot-goods replies use SEARCHBYKEYWORD unless an event is
     * given.
     */
    public static String SEARCHBYKEYWORD = "GlobalBuyViewModel_searchByKeyWord";
    /**
     * Shared by doGetResources and doGetTwoLevelResources, so a listener cannot tell from the
     * event name which of the two produced a reply.
     */
    public static String QUERYADDEPLOY = "GlobalBuyViewModel_queryAdDeploy";
    /**
     * Carries the category list parsed by doglobalBuyClassification, or null when that parse
     * fails.
     */
    public static String DOSEARCHCATEGORY = "GlobalBuyViewModel_doSearchCategory";

    /**
     * Written only by setCategoryid, so it holds the 9999-prefixed form, or null before the first
     * call; doGetHotGoods sends it as the category filter.
     */
    private String categoryid;//分类的id
    /**
     * Recorded by doGetTwoLevelResources; read here only through the getters.
     */
    private String id1;
    private String id2;
    /**
     * Page size sent with every hot-goods request; 10 unless setSize changes it.
     */
    private int size = 10;


    public GlobalBuyViewModel(Handler uiHandler) {
        super(uiHandler);
    }

    /**
     * 热销商品接口
     */
    public void doGetHotGoods(int hotGoodsIndex) {
        // The builder returns a generic request for id "9", which is cast to its hot-goods subtype
        // so the index, category and page size can be set; these three setters feed getReqParams
        // below.
        BLDataRequestBuilder.RequestId9 req = (BLDataRequestBuilder.RequestId9) BLDataRequestBuilder.getInstance().build("9");
        req.setHotGoodsIndex(hotGoodsIndex);
        req.setCategoryid(categoryid);
        req.setPageSize(size);
        // A reply for a category that is no longer the current one is dropped.
        final String requested = categoryid;
        BLDataManager.instance().fetchDataByRequestId(req.getReqId(), req.getReqParams(), null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {
                // requested is dereferenced here, so categoryid must be non-null when the request
                // is made; for example, a request sent for "99991" followed by setCategoryid("2")
                // is ignored when it returns.
                if (!requested.equals(categoryid)) {
                    return;
                }
                BLResponse myobj = null;
                // A body that Gson cannot parse leaves myobj null, which falls through to the
                // final else and is still reported as SUCCESS with the string "null", not as
                // FAILED.
                try {
                    myobj = new Gson().fromJson(raw, BLResponse.class);
                } catch (Exception e) {
                    myobj = null;
                }

                if (myobj != null) {
                    JsonObject info = myobj.getResultInfo();
                    // The rows sit under resultInfo.pageModel, and a missing pageModel yields a
                    // null page and the same "null" payload, so listeners must check the payload
                    // type before treating it as the row list.
                    BLGoodsPage page = new Gson().fromJson(info.get("pageModel"), BLGoodsPage.class);
                    if (page != null) fireEvent(SEARCHBYKEYWORD, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, page.getRows());
                    else fireEvent(SEARCHBYKEYWORD, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, "null");
                } else fireEvent(SEARCHBYKEYWORD, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, "null");
            }

            @Override
            public void onFinal(BLRequest request) {

            }

            @Override
            public void onFail(BLRequest request, String error) {

                // Uses the same staleness check as onSuccess, so a failure for an old category
                // raises no FAILED event.
                if (!requested.equals(categoryid)) {
                    return;
                }
                fireEvent(SEARCHBYKEYWORD, GlobalBuyViewModel.this, BLViewModelResultStatus.FAILED, "FAILED");

            }
        });
    }

    /**
     * 热销商品接口
     */
    public void doGetHotGoods(int hotGoodsIndex,final String event) {
        // Sends the same request as the one-argument overload, but replies go to the caller's
        // event name and no category check is made. A reply for an earlier category therefore
        // still fires after setCategoryid changes it.
        BLDataRequestBuilder.RequestId9 req = (BLDataRequestBuilder.RequestId9) BLDataRequestBuilder.getInstance().build("9");
        req.setHotGoodsIndex(hotGoodsIndex);
        req.setCategoryid(categoryid);
        req.setPageSize(size);
        BLDataManager.instance().fetchDataByRequestId(req.getReqId(), req.getReqParams(), null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {
                BLResponse myobj = null;
                try {
                    myobj = new Gson().fromJson(raw, BLResponse.class);
                } catch (Exception e) {
                    myobj = null;
                }

                if (myobj != null) {
                    JsonObject info = myobj.getResultInfo();
                    BLGoodsPage page = new Gson().fromJson(info.get("pageModel"), BLGoodsPage.class);
                    if (page != null) fireEvent(event, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, page.getRows());
                    else fireEvent(event, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, "null");
                } else fireEvent(event, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, "null");
            }

            @Override
            public void onFinal(BLRequest request) {

            }

            @Override
            public void onFail(BLRequest request, String error) {

                fireEvent(event, GlobalBuyViewModel.this, BLViewModelResultStatus.FAILED, "FAILED");

            }
        });
    }


    /**
     * 资源位上线接口
     */
    public void doGetResources(String... resourceIds) {
        // Joins the ids with commas: the loop builds "a,b," from ("a", "b"), and the substring
        // drops the final comma to give "a,b". At least one id is needed for that cut to stay in
        // range.
        String resourceIdList = "";
        for (int i=0; i<resourceIds.length; i++) {
            resourceIdList += (resourceIds[i] + ",");
        }
        resourceIdList = resourceIdList.substring(0, resourceIdList.length() - 1);
        BLDataManager manager = BLDataManager.instance();
        // The joined ids go unescaped into otherresource.resourceId, with an empty activity array,
        // as the body of request 204.
        String reqParams = String.format("{\"otherresource\":{\"resourceId\":\"%s\"},\"activity\":[]}" , resourceIdList);
        manager.fetchDataByRequestId("204", reqParams, null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {
                JSONObject jObject;
                try {
                    jObject = new JSONObject(raw);
                    Type listType = new TypeToken<List<BLResource>>(){}.getType();// 创建一个List<BLResource>类型的Type
                    // The reply's otherResource field is read as a string and parsed by Gson into
                    // the resource list sent with QUERYADDEPLOY; a missing field raises
                    // JSONException and yields SUCCESS with a null list.
                    List<BLResource> blResource = new Gson().fromJson(jObject.getString("otherResource"), listType);
                    fireEvent(QUERYADDEPLOY, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, blResource);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fireEvent(QUERYADDEPLOY, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, null);
                }
            }

            @Override
            public void onFinal(BLRequest request) {
            }

            @Override
            public void onFail(BLRequest request, String error) {
                fireEvent(QUERYADDEPLOY, GlobalBuyViewModel.this, BLViewModelResultStatus.FAILED, null);
            }
        });
    }

    /**
     * 环球购分类
     */
    public void doglobalBuyClassification() {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            // requestData is stored as a string that holds a JSON object rather than as a nested
            // object, so the body is JSON with embedded JSON text; channelSid is fixed and
            // parentId comes from GlobalBuyUtil.
            jsonObject2.put("channelSid", "1");
            jsonObject2.put("parentId", GlobalBuyUtil.getGlobalBuyUtil().HOMEPAGE_CATALOG);
            jsonObject.put("requestData", jsonObject2.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        BLDataManager.instance().fetchDataByRequestId("15", jsonObject.toString(), null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {

                JSONObject jObject;
                try {
                    jObject = new JSONObject(raw);
                    // resultInfo is read as a string and reparsed, and its categorys array is then
                    // handed to Gson; any missing key lands in the catch and fires SUCCESS with a
                    // null list.
                    JSONObject jObject2 = new JSONObject(jObject.getString("resultInfo"));

                    Type listType = new TypeToken<List<GlobalBuyClassificationEntity>>(){}.getType();// 创建一个List<GlobalBuyClassificationEntity>类型的Type
                    List<GlobalBuyClassificationEntity> list = new Gson().fromJson(jObject2.getString("categorys"), listType);

                    fireEvent(DOSEARCHCATEGORY, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fireEvent(DOSEARCHCATEGORY, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, null);
                }
            }

            @Override
            public void onFinal(BLRequest request) {
            }

            @Override
            public void onFail(BLRequest request, String error) {
                fireEvent(DOSEARCHCATEGORY, GlobalBuyViewModel.this, BLViewModelResultStatus.FAILED, null);
            }
        });
    }

    /**
     * 分类跳转
     * @param id1
     * @param id2
     */
    public void doGetTwoLevelResources(String id1, String id2) {
        // The two ids are stored before the request, so getId1 and getId2 reflect the latest call
        // whatever the reply.
        this.id1 = id1;
        this.id2 = id2;
        BLDataManager manager = BLDataManager.instance();
        // Sends the same request 204 as doGetResources with the two ids joined by a comma, so "12"
        // and "34" become "12,34"; replies also use QUERYADDEPLOY.
        String reqParams = String.format("{\"otherresource\":{\"resourceId\":\"%s,%s\"},\"activity\":[]}" , id1, id2);
        manager.fetchDataByRequestId("204", reqParams, null, new BLDataResultDelegate() {
            @Override
            public void onSuccess(BLRequest request, BLEntity data, String raw) {
                JSONObject jObject;
                try {
                    jObject = new JSONObject(raw);
                    Type listType = new TypeToken<List<BLResource>>(){}.getType();// 创建一个List<BLResource>类型的Type
                    List<BLResource> blResource = new Gson().fromJson(jObject.getString("otherResource"), listType);
                    fireEvent(QUERYADDEPLOY, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, blResource);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fireEvent(QUERYADDEPLOY, GlobalBuyViewModel.this, BLViewModelResultStatus.SUCCESS, null);
                }
            }

            @Override
            public void onFinal(BLRequest request) {
            }

            @Override
            public void onFail(BLRequest request, String error) {
                fireEvent(QUERYADDEPLOY, GlobalBuyViewModel.this, BLViewModelResultStatus.FAILED, null);
            }
        });
    }


    public String getCategoryid() {
        return categoryid;
    }


    public void setCategoryid(String category) {
        // Adds the 9999 prefix only when it is missing, so "123" becomes "9999123" while "9999123"
        // is kept; category must be non-null.
        if(category.startsWith("9999")){
            this.categoryid = category;
        }else{
            this.categoryid = "9999"+category;
        }
    }


    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public int getSize() {
        return size;
    }

    /**
     * Takes effect on the next hot-goods request; requests already sent keep the old size.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
