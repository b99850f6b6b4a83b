/*
 * Decides whether guide pages or adverts are loaded, and hands the combined result to a callback.
 * checkGuide compares the installed version code with the one stored in preferences. It then calls
 * requestData with resource 252 or 259, and requestData fills the "guide" and "advert" properties
 * of one shared JsonObject. When no guide documents come back, it falls back from 252 to 259.
 */
package cn.com.ixrarex.bailianmobile.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.promise.IBLPromiseResultHandler;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页面对应数据的处理
 */
public class GuideDataModel {
	// 引导数据和更新图片总体数据
	private JsonObject myJsonData = new JsonObject();
	/**
	 * The callback that receives the shared JsonObject; removeHandler nulls it so later responses
	 * are not delivered.
	 */
	private IGuideDataHandler dataHandler;

	public interface IGuideDataHandler {
		@NonNull
		void onResult(JsonObject value);
	}

	public void removeHandler() {
		this.dataHandler = null;
	}

	/**
	 * 检查引导页面是否需要显示
	 * 
	 * @param cxt             调用此方法的上下文对象
	 * @param handler        数据处理的异步回调函数
	 */
	public void checkGuide(Context cxt, IGuideDataHandler handler) {
		this.dataHandler = handler;
		SharedPreferences sp = cxt.getSharedPreferences("launcher", Context.MODE_PRIVATE);
		// Stays 0 if the package lookup fails; the stored default of -1 is still lower, so a first
		// launch shows the guide.
		int currentCode = 0;
		try {
			currentCode = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// the name of our package does not exist, this should never happen
			e.printStackTrace();
		}

		int oldCode = sp.getInt("first_launcher", -1);

		// Example: stored 5 and installed 6 take the guide path and store 6; on the next launch 6
		// < 6 is false, so adverts are requested.
		if (oldCode < currentCode) { // 版本较老则重新显示引导页面
			sp.edit().putInt("first_launcher", currentCode).commit();
			requestData(252);
		}else{
			myJsonData.addProperty("guide", "");
			requestData(259);
		}
	}

	// 252: 引导页资源, 259: 广告资源
	private void requestData(final int dataId) {
		// For 252 this yields {"resource":[{"memberid":"","resourceId":252}]}.
		String param = String.format("{\"resource\":[{\"memberid\":\"\",\"resourceId\":%d}]}",
				dataId);
		BLDataManager.instance().getDataPromise("207", param, null).then(new IBLPromiseResultHandler() {
			@Override
			public Object onResult(Object value) {
				if (value instanceof BLBaseDataResponse) {
					if (dataId == 252) {
						try {
							JSONObject jsonObject = new JSONObject(((BLBaseDataResponse) value).getMsg());
							// A missing or empty documents1 array means there are no guide pages,
							// so guide becomes "" and the advert resource is requested instead.
							if (jsonObject.optJSONArray("documents1") == null || jsonObject.optJSONArray("documents1").equals("") || jsonObject.optJSONArray("documents1").length() == 0){
								myJsonData.addProperty("guide", "");
								requestData(259);
							}else{
								myJsonData.addProperty("guide", ((BLBaseDataResponse) value).getMsg());
								myJsonData.addProperty("advert", "{\"documents1\":[]}");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if (dataId == 259) {
						myJsonData.addProperty("advert", ((BLBaseDataResponse) value).getMsg());
						// guide becomes an empty documents1 list, so a consumer sees an empty
						// document list instead of "".
						myJsonData.addProperty("guide", "{\"documents1\":[]}");
					}
					// The handler is called after every response that arrives while it is
					// attached; in the fallback path that means once after 252 and again after
					// 259.
					if (dataHandler != null && isCompleted()) {
						dataHandler.onResult(myJsonData);
					}
				}
				return null;
			}
		}).except(new IBLPromiseResultHandler() {
			@Override
			public Object onResult(Object value) {
				// A failed request sets only its own key to "" and does not fall back from 252 to
				// 259.
				if (dataId == 252) {
					myJsonData.addProperty("guide", "");
				} else if (dataId == 259) {
					myJsonData.addProperty("advert", "");
				}
				if (dataHandler != null && isCompleted()) {
					dataHandler.onResult(myJsonData);
				}
				return null;
			}
		});
	}

	private boolean isCompleted() {
		return true;
	}
}
