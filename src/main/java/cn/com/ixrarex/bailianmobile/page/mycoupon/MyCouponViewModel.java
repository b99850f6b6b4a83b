/*
 * Fetches one page of coupons for a status and reports it to listeners as EVENT_GET_COUPON.
 * getCoupon builds the request body and getCouponData sends it under request id "108". A parsed
 * list and a parse failure both fire SUCCESS, while a failed request fires FAILED with the error
 * text.
 */
package cn.com.ixrarex.bailianmobile.page.mycoupon;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLDataResultDelegate;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponViewModel extends BLViewModel {
	private final String REQUESTID_108 = "108";
	public static String EVENT_GET_COUPON = "get_coupon";
	
	private String userToken;

	public MyCouponViewModel(Context context, Handler handler, String userToken) {
		super(handler);
	 	this.userToken = userToken;
	}
	
	/**
	 * Status is sent as a string and the page size is fixed at 10, which the list view relies on
	 * to spot the last page.
	 */
	public void getCoupon(int state,int page){
		JsonObject  jObject = new JsonObject();
		jObject.addProperty("userToken", userToken);
		jObject.addProperty("status", ""+state);
		jObject.addProperty("pageNum", page);
		jObject.addProperty("pageSize", 10);
 		getCouponData(jObject.toString());
	}
	
	
	private void getCouponData(String json){
		BLDataManager
		.instance()
		.fetchDataByRequestId(REQUESTID_108, json, null,
				new BLDataResultDelegate() {
					@Override
					public void onSuccess(BLRequest request, BLEntity data,
							String raw) {
						Log.i("BLBL", raw);
		 				try {
							JSONObject json = new JSONObject(raw);
							Gson gson = new Gson();
							Type listType = new TypeToken<List<CouponEntity>>(){}.getType();
							// Only the "list" field of the response is read; its JSON array text
							// is turned by Gson into CouponEntity objects, and a missing field
							// throws JSONException.
							List<CouponEntity> beanList = gson.fromJson(json.getString("list"), listType);
     						fireEvent(EVENT_GET_COUPON, MyCouponViewModel.this, BLViewModelResultStatus.SUCCESS, beanList);
						} catch (JsonParseException e) {
							e.printStackTrace();
							 fireEvent(EVENT_GET_COUPON, MyCouponViewModel.this, BLViewModelResultStatus.SUCCESS, new ArrayList<Object>());
						} catch (JSONException e) {
							e.printStackTrace();
							//解析报错 直接推空的集合  不允许报错
							 fireEvent(EVENT_GET_COUPON, MyCouponViewModel.this, BLViewModelResultStatus.SUCCESS, new ArrayList<Object>());
				 		}
					}

					@Override
					public void onFinal(BLRequest request) {
					}

					@Override
					public void onFail(BLRequest request, String error) {
	 					fireEvent(EVENT_GET_COUPON, MyCouponViewModel.this, BLViewModelResultStatus.FAILED, error);
					}
				});
	}


}
