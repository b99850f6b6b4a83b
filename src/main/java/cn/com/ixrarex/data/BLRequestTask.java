/*
 * Sends a request on its own thread as soon as it is constructed, and reports the outcome through
 * a BLDataResultDelegate instead of a return value. The trait is found by URL, and the URL is
 * passed through BLDataManager.filter before sending. The reply is classified much as in
 * BLDataRequestTask, except that encryption and decryption are skipped for token and service
 * endpoints. Delegate callbacks run on the worker thread, so a caller that updates UI has to
 * switch threads itself.
 */
package cn.com.ixrarex.data;

import android.util.Log;

import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.data.entity.BLCacheOption;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.httpctrl.HttpClientUtils;
import org.apache.cordova.httpctrl.HttpsClientUtils;
import org.apache.cordova.utils.DES;
import org.json.JSONObject;

public class BLRequestTask {
	
	private static String TAG = BLRequestTask.class.getSimpleName();
	private static String DefaultEntityPackage = "cn.com.ixrarex.data.entity";
	
	public BLRequestTask(final BLRequest request, final BLCacheOption cacheOption, final BLDataResultDelegate delegate) {
		final BLRequest request_ = request;
		final String url = request.getUrl();
		final String data = request.getData();
		BLDataManager dataManager = BLDataManager.instance();
		final BLCacheManager cacheManager = BLCacheManager.instance();
		// Resolved once, up front; the worker thread reads the connection timeout and the response
		// type from it.
		final BLRequestTrait trait = dataManager.getTraitByUrl(url);
		final BLRequestTask task = this;
		Thread getDataThread = new Thread() {
			
			@Override
			public void run() {
				
				try {
					
					String url2 = BLDataManager.instance().filter(url, data);
					Log.d(TAG, "=====url=>" + url2+", data =>"+data);
					String des = null;
					String response = null;

					// Token and service endpoints post the JSON body unencrypted over HTTPS.
					// Others post it DES-encrypted as the form field data, with the timeout in
					// milliseconds.
					if(url2.contains("getToken.htm") || url2.contains("service.htm")) {
						des = data;
						Map<String,String> headerTokenMap = new HashMap<String,String>();
						headerTokenMap.put("content-type","application/json");
						response = HttpsClientUtils.HttpPost(url2, des,headerTokenMap);
					}
					else {// DES 加密
						des = DES.encryptDES(data, "YOUR_DES_KEY");
						
						Map<String,String> paramMap = new HashMap<String,String>();
						paramMap.put("data",des);
						
						response = HttpClientUtils.HttpPost(url2, paramMap, trait.getConnectionTimeout() * 1000);
						
					}

					JSONObject objMain = new JSONObject(response);
					if (objMain.has("status_error")) {
						task.fireRequestFail(delegate, request_, "亲，服务器故障，请稍后再试...");
					} else if (objMain.has("errorCode")) {
						task.fireRequestFail(delegate, request_, response);
					} else if(objMain.has("accessToken")){
						task.fireRequestFail(delegate, request_, response);
					} else {
						
						// getString throws when resCode is absent, and the outer catch reports
						// that as the generic failure.
						String rescode = objMain.getString("resCode");

						if (rescode.equals("00100000")) {
							String desstr = objMain.getString("obj");
							String res;
							// Uses the same endpoint test as the request, so only replies to
							// encrypted requests have obj decrypted.
							if (url2.contains("getToken.htm") || url2.contains("service.htm")) {
								res = desstr;
							}
							else {
								res = DES.decryptDES(desstr, "YOUR_DES_KEY");
							}
							
							if (res.equals("null")) {
								res = "{}";
							}
							
							Log.i(TAG, "========response:"+url2+", data:"+res);

							BLEntity entity = null;
							
							try {
								// The response name always gets the default entity package
								// prefixed. A missing class is ignored and entity stays null.
								Class<?> clz = Class.forName(DefaultEntityPackage + "." + trait.getResponse());
								
								if (clz != null && BLEntity.class.isAssignableFrom(clz)) {
									entity = task.parseResult(res, (Class<BLEntity>) clz);
								}
							} catch (ClassNotFoundException e) {
								
							}
							
							// The delegate is told before the cache is written, and caching uses
							// the unfiltered url.
							task.fireRequestSuccess(delegate, request_, entity, res);
							
							if (cacheOption != null && cacheOption.isCache()) {
								Log.i(TAG, "Cache saved");
								cacheManager.cacheData(url, data, entity, res, cacheOption.getStorage(), cacheOption.getExpire());
							}
						} else {
							task.fireRequestFail(delegate, request_, objMain.getString("msg"));
						}
					}
				} catch (Exception e) {
					// Any exception, including a failed post or bad JSON, becomes the generic
					// failure message.
					e.printStackTrace();
					task.fireRequestFail(delegate, request_, "亲，服务器故障，请稍后再试...");
				}
			}
			
			
		};
		
		getDataThread.start();
	}

	
	/**
	 * Report success to the delegate
	 */
	protected void fireRequestSuccess(final BLDataResultDelegate delegate, final BLRequest request, final BLEntity data, final String raw) {
		// A null delegate drops the result silently; otherwise onFinal always follows onSuccess.
		if (delegate != null) {
			delegate.onSuccess(request, data, raw);
			delegate.onFinal(request);
		}
	}

	/**
	 * Report failure to the delegate
	 */
	protected void fireRequestFail(final BLDataResultDelegate delegate, final BLRequest request, final String error) {
		// Likewise, onFinal always follows onFail when a delegate is present.
		if (delegate != null) {
			delegate.onFail(request, error);
			delegate.onFinal(request);
		}
	}

	protected BLEntity parseResult(String raw, Class<BLEntity> clz) {
		BLEntity entity = null;
		
		try {
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			TypeToken<BLEntity> token = TypeToken.get(clz);
			// Fills only @Expose fields; malformed JSON returns null.
			entity = gson.fromJson(raw, token.getType());
			
		} catch (JsonSyntaxException e) {
			
			e.printStackTrace();
		}
		
		return entity;
	}
	
}
