/*
 * Loads three kinds of data from the backend and reports each result to listeners through
 * fireEvent, under one of the three event keys. doActivity fetches a list of activities.
 * doShopList fetches one page of products for the activity set by setActID, using the sort fields
 * and the extra filter fragment that must be set beforehand. doClassification fetches the
 * categories of that activity. All requests share one progress dialog, and the product and
 * category requests share a counter so the dialog closes only after both have finished.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省钱攻略的viewModel
 */
public class RaidersSaveMoneyViewModel extends BLViewModel {
	//获取活动列表
	public static String QUERY_BACTIVITY_LIST = "queryBActivityList_RaidersSaveMoneyViewModel";
	//活动产品
	public static String QUERY_BACTIVITY_PRODUCT = "queryActivityProduct_RaidersSaveMoneyViewModel";
	//获取类别
	public static String DO_SEARCH_ACTIVITY_PROP= "doSearchActivityProp";
	/**
	 * Created once in the constructor and used by every request. removeListner sets it to null,
	 * and the callbacks check for null before dismissing.
	 */
	private IxraRexProgressDialog dlg;
	//排序规则
	private String sorCol = "";
	//排序方式
	private String sorTye = "";
	/**
	 * doShopList splices this JSON text into searchInfo just before pageModel, exactly as given.
	 * It must therefore be empty or a run of members that each end with a comma, such as "k":"v",.
	 */
	private String other = "";
	//商品列表和分类请求都结束后才关闭对话框
    private int isdimiss = 0;
    //ActID
	private String actID;
	//传过来的id
	private String memberid;
	public RaidersSaveMoneyViewModel (Handler eventHandler, Context context) {
		super(eventHandler);
		dlg = IxraRexProgressDialog.createDialog(context);
	}
	//获取活动列表
	public void doActivity( int activityCate){

		// Only memberid and activityCate vary here; the request always asks for the first page of
		// ten records. The dialog is closed in both onFail and onSuccess, without touching the
		// shared counter.
		JsonObject jObject = new JsonObject();
		jObject.addProperty("pageSize","10");
		jObject.addProperty("needGoods","0");
		jObject.addProperty("currentPage","1");
		jObject.addProperty("memberid",memberid);
		jObject.addProperty("sysid","");
		jObject.addProperty("channelid","");
		jObject.addProperty("activityType","0");
		jObject.addProperty("activityCate",activityCate);
		jObject.addProperty("queryType","7");
		dlg.show();
		BLDataManager.instance().fetchDataByRequestId("220", jObject.toString(), null,
				new BLDataResultDelegate() {
					@Override
					public void onFail(BLRequest request, String message) {
						if (dlg != null) dlg.dismiss();
						fireEvent(QUERY_BACTIVITY_LIST,RaidersSaveMoneyViewModel.this, BLViewModelResultStatus.FAILED, message);
					}
					@Override
					public void onSuccess(BLRequest request, BLEntity data, String rawData) {
						if (dlg != null) dlg.dismiss();
						try {
							JSONObject orgin = new JSONObject(rawData);
								Type type = new TypeToken<List<ActivityEntity>>() {}.getType();
								// getString returns the list value as JSON text, which Gson then
								// parses. If the list key is missing, a JSONException is thrown
								// and listeners get a FAILED event with null data.
								List<ActivityEntity>TimeList = new Gson().fromJson(orgin.getString("list"), type);
								fireEvent(QUERY_BACTIVITY_LIST,RaidersSaveMoneyViewModel.this, BLViewModelResultStatus.SUCCESS, TimeList);
						} catch (JSONException e) {
							fireEvent(QUERY_BACTIVITY_LIST, RaidersSaveMoneyViewModel.this, BLViewModelResultStatus.FAILED, null);
							e.printStackTrace();
						}
					}
					@Override
					public void onFinal(BLRequest request) {
							}
				}
		);
	}
	//获取活动产品
	public void doShopList(int pageNo, final boolean isdialog){
		JsonObject jObject = new JsonObject();
		jObject.addProperty("clientIp","127.0.0.1");
		jObject.addProperty("systemNo","06");
		jObject.addProperty("clientRequestTime",getCurrentTime());
		// sorCol and sorTye go inside quotes without escaping, pageNo goes in unquoted, and actID
		// follows the BK prefix. With sorCol "x", sorTye "y", other empty and pageNo 2, the search
		// part reads {"sorCol":"x","sorTye":"y","pageModel":{"pageNo":2,"pageSize":10}}. A null
		// actID prints as BKnull.
		String strData = String.format("{\"searchInfo\":{\"sorCol\":\"%s\",\"sorTye\":\"%s\"," +
				"%s\"pageModel\":{\"pageNo\":%s,\"pageSize\":10}},\"actCode\":\"BK%s\",\"isColl\":\"1\",\"channelSid\":\"1\"}"
				,sorCol,sorTye,other,pageNo,actID);
		jObject.addProperty("requestData",strData);
		// With false no dialog is shown, yet onFinal below still updates the counter and may
		// dismiss the dialog.
		if(isdialog){
			dlg.show();
		}
		BLDataManager.instance().fetchDataByRequestId("12", jObject.toString(), null,
				new BLDataResultDelegate() {
					@Override
					public void onFail(BLRequest request, String message) {
						fireEvent(QUERY_BACTIVITY_PRODUCT,RaidersSaveMoneyViewModel.this, BLViewModelResultStatus.FAILED, message);
					}
					@Override
					public void onSuccess(BLRequest request, BLEntity data, String rawData) {
						try {
							JSONObject object = new JSONObject(rawData);
							JSONObject orgin = new JSONObject(object.getString("resultInfo"));
							JSONObject object1 = new JSONObject(orgin.getString("pageModel"));
							// Each element of rows is itself an array, so the result is a list of
							// product lists, not a flat list.
							Type type = new TypeToken<List<List<ShopEntity>>>() {}.getType();
							List<List<ShopEntity>>BuyList = new Gson().fromJson(object1.getJSONArray("rows").toString(), type);
							fireEvent(QUERY_BACTIVITY_PRODUCT,RaidersSaveMoneyViewModel.this, BLViewModelResultStatus.SUCCESS, BuyList);
						} catch (JSONException e) {
							fireEvent(QUERY_BACTIVITY_PRODUCT, RaidersSaveMoneyViewModel.this, BLViewModelResultStatus.FAILED, null);
							e.printStackTrace();
						}
					}
					@Override
					public void onFinal(BLRequest request) {
						// isdimiss is shared with doClassification. Whichever of the two requests
						// finishes first only raises it to 1, and the second one closes the
						// dialog. It is never reset, so once it reaches 1 every later onFinal
						// dismisses at once.
						if (isdimiss  >= 1) {
							if (dlg != null) dlg.dismiss();
						} else
                            ++isdimiss;
							}
				}
		);
	}
	//获取分类
	public void doClassification(){
		JsonObject jObject = new JsonObject();
		jObject.addProperty("systemNo","06");
		jObject.addProperty("clientRequestTime",getCurrentTime());
		// Unlike doShopList, this ignores the sort fields and other, always asks for page 1 with
		// size 50, and shows no dialog.
		String strData = String.format("{\"searchInfo\":{\"sorCol\":\"\",\"sorTye\":\"\",\"pageModel\":{\"pageNo\":1,\"pageSize\":50}},\"actCode\":\"BK%s\",\"isColl\":\"1\",\"channelSid\":\"1\"}", actID);
		jObject.addProperty("requestData",strData);
		BLDataManager.instance().fetchDataByRequestId("251", jObject.toString(), null,
				new BLDataResultDelegate() {
					@Override
					public void onFail(BLRequest request, String message) {
						fireEvent(DO_SEARCH_ACTIVITY_PROP,RaidersSaveMoneyViewModel.this, BLViewModelResultStatus.FAILED, message);
					}

					@Override
					public void onSuccess(BLRequest request, BLEntity data, String rawData) {
						JSONObject object = null;
						// On a JSONException only the stack trace is printed, and no
						// DO_SEARCH_ACTIVITY_PROP event is fired.
						try {
							object = new JSONObject(rawData);
							JSONObject orgin = new JSONObject(object.getString("resultInfo"));
							Type type = new TypeToken<List<ClassificationEntity>>() {}.getType();
							List<ClassificationEntity>BuyList = new Gson().fromJson(orgin.getJSONArray("searchCategory").toString(), type);
							fireEvent(DO_SEARCH_ACTIVITY_PROP,RaidersSaveMoneyViewModel.this, BLViewModelResultStatus.SUCCESS, BuyList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinal(BLRequest request) {
						if (isdimiss  >= 1) {
							if (dlg != null) dlg.dismiss();
						} else
							++isdimiss;
					}
				}
		);
	}
	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	//Activity id
	public String getActID() {
		return actID;
	}

	public void setActID(String ActID) {
		this.actID = ActID;
	}

	public String getSorCol() {
		return sorCol;
	}

	public void setSorCol(String sorCol) {
		this.sorCol = sorCol;
	}

	public String getSorTye() {
		return sorTye;
	}

	public void setSorTye(String sorTye) {
		this.sorTye = sorTye;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}
	/**
	 * 获取系统当前时间
	 */
	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() {
		// Produces a 14-digit timestamp with no separators: four-digit year, then two digits each
		// for month, day, 24-hour hour, minute and second.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		System.setProperty("user.timezone", "GMT+8");
		Calendar calendar = Calendar.getInstance();
		return formatter.format(calendar.getTime());
	}
    @Override
    public void removeListner() {
        super.removeListner();
        // Callbacks that arrive after this see a null dialog and skip dismissing it.
        dlg = null;
    }
	
}
