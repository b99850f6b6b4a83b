/*
 * Runs one configured network request as a promise task and turns the server's JSON reply into a
 * BLBaseDataResponse whose code gives the outcome. The constructor looks up the request's trait
 * from BLDataManager. call() sends the request through queryData and classifies the reply; on
 * success it hands off to extraData, which decodes the payload, maps it onto the BLEntity subclass
 * the trait names and optionally caches it. Every path both notifies myHandler and returns the
 * same response object.
 */
package cn.com.ixrarex.data;

import android.util.Log;

import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.cache.BLCacheManager;
import cn.com.ixrarex.data.entity.BLCacheOption;
import cn.com.ixrarex.promise.BLPromiseBaseTask;
import cn.com.ixrarex.promise.IBLPromiseTaskHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.httpctrl.HttpClientUtils;
import org.apache.cordova.httpctrl.HttpsClientUtils;
import org.apache.cordova.utils.DES;
import org.json.JSONException;
import org.json.JSONObject;

public class BLDataRequestTask extends BLPromiseBaseTask {
	
	private static String TAG = BLDataRequestTask.class.getSimpleName();
	private static String DefaultEntityPackage = "cn.com.ixrarex.data.entity";

	private BLCacheOption cacheOption;
	
	private BLRequest request;
	
	private BLRequestTrait trait;
	
	
	/**
	 * Looks up the trait by request id. When the request names its own response type, that name is
	 * written into the trait so extraData parses into it.
	 */
	public BLDataRequestTask(IBLPromiseTaskHandler handler, BLRequest req, BLCacheOption cacheOption) {
		super(handler);
		this.request = req;
		
		this.cacheOption = cacheOption;
		this.trait = BLDataManager.instance().getTraitByRequestId(request.getRequestId());
		//设放到缓存的类型
		if (this.request.getResponse()!=null) {
			this.trait.setResponse(this.request.getResponse());
		}
	}
	
	@Override
	public BLBaseDataResponse call() throws Exception {
		BLBaseDataResponse rsp = new BLBaseDataResponse();
		rsp.setReq(request);
		
		String url = request.getUrl();
		String data = request.getData();
		try {
			
			String response = null;

			Log.d(TAG, "url=>" + url+"======>data =>" + data);
			
			// Reply keys are checked in a fixed order: status_error, errorCode, accessToken, then
			// resCode. A reply carrying several of them is classified by the first one in that
			// order.
			response = queryData(url,data);
			JSONObject objMain = new JSONObject(response);
			if (objMain.has("status_error")) {
				rsp.setCode(-1);
				rsp.setMsg("亲，服务器故障，请稍后再试..."); 
				myHandler.onFailure(rsp);
			} else if (objMain.has("errorCode")) {
				/**
				 * 判断是否是token失效
				 */
				if ("BL10012".equals(objMain.getString("errorCode"))) {
					// Code -2 lets callers tell this error code apart from other failures; the raw
					// reply is kept as the message.
					rsp.setCode(-2);
				}
				else {
					rsp.setCode(-1);
				}
				
				rsp.setMsg(response);
				myHandler.onFailure(rsp);
			} else if(objMain.has("accessToken")){
				//获取新的token
				rsp.setCode(1);
				rsp.setMsg(objMain.getString("accessToken"));
				myHandler.onSuccess(rsp);
			} else {
				
				String rescode = null;
				if(objMain.has("resCode") )  
				{
				   rescode = objMain.getString("resCode");
				}

				// A missing resCode leaves rescode null, which falls through to the failure branch
				// that reads msg.
				if ("00100000".equals(rescode)) {
					
					rsp = extraData( rsp,  url,  data,  objMain);
					
					myHandler.onSuccess(rsp);
				} else {
					rsp.setCode(-1);
					rsp.setMsg(objMain.getString("msg"));
					myHandler.onFailure(rsp);
				}
			}
		} catch (Exception e) {
			// Any exception ends as code -1 with the generic message, including an unparseable
			// reply or a missing msg key.
			Log.e(TAG, e.getMessage());
			
			rsp.setCode(-1);
			rsp.setMsg("亲，服务器故障，请稍后再试...");
			myHandler.onFailure(rsp);
		}
		
		return rsp;
		
	}
	
	protected BLEntity parseResult(String raw, Class<BLEntity> clz) {
		BLEntity entity = null;
		
		try {
			// Only fields marked @Expose are filled. Malformed JSON is logged and yields null
			// instead of an exception.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			TypeToken<BLEntity> token = TypeToken.get(clz);
			entity = gson.fromJson(raw, token.getType());
			
		} catch (JsonSyntaxException e) {
			

			Log.e(TAG, e.getMessage());
		}
		
		return entity;
	}

	private String queryData(String url, String data) throws Exception {
		
		String response = null;

		// Token and service endpoints get the plain JSON body over HTTPS with a JSON content type.
		// Every other URL gets the data DES-encrypted and posted as the form field data, with the
		// trait timeout converted from seconds to milliseconds, so 15 becomes 15000.
		if(url.contains("getToken.htm") || url.contains("service.htm")) {
			Map<String,String> headerTokenMap = new HashMap<String,String>();
			headerTokenMap.put("content-type","application/json");
			response = HttpsClientUtils.HttpPost(url, data,headerTokenMap);
		}
		else {// DES 加密
			String des = DES.encryptDES(data, "YOUR_DES_KEY");
			
			Map<String,String> paramMap = new HashMap<String,String>();
			paramMap.put("data",des);
			
			response = HttpClientUtils.HttpPost(url, paramMap, trait.getConnectionTimeout() * 1000);
			
		}
		return response;
	}

	private BLBaseDataResponse extraData(BLBaseDataResponse rsp, String url,
			String data, JSONObject objMain) throws JSONException, Exception {
		String res;
		String desstr = null;
		if(objMain.has("obj")) 
		{
			desstr = objMain.getString("obj");
		}
		
		// Replies from URLs containing openapi_params are used as they are; all others hold
		// DES-encrypted text in obj.
		if (url.indexOf("openapi_params") != -1) {
			
			res = desstr;
		}
		else {
			res = DES.decryptDES(desstr, "YOUR_DES_KEY");
		}
		
		// An absent or literal null payload becomes an empty JSON object. Request 150 is the
		// exception and gets a body holding the success resCode.
		if (res==null || "null".equals(res)){
			res = "{}";
			
			if (rsp.getReq().getRequestId().equals("150")) {
				res = "{\"resCode\":\"00100000\"}";
			}
		}
		
		Log.d(TAG, "response=>" + url+"======>"+res);
		

		
		BLEntity entity = null;
		
		
		if (trait.getResponse() != null && !"".equals(trait.getResponse())) {
			
			try {
				Class<?> clz;
				// A name containing a dot is taken as fully qualified; otherwise the default
				// entity package is prefixed, so Foo resolves to cn.com.ixrarex.data.entity.Foo. A
				// class that is not a BLEntity subclass leaves entity null.
				if(trait.getResponse().indexOf(".")!=-1){
					clz = Class.forName(trait.getResponse());
				}
				else {
					clz = Class.forName(DefaultEntityPackage + "." + trait.getResponse());
				}
				
				if (clz != null && BLEntity.class.isAssignableFrom(clz)) {
					entity = this.parseResult(res, (Class<BLEntity>) clz);
				}
			} catch (ClassNotFoundException e) {
				
				Log.e(TAG, e.getMessage());
			}
		}

		// Caching runs before the response is filled in, passing url and request data along with
		// both the parsed entity and the raw text.
		if (cacheOption != null && cacheOption.isCache()) {
			Log.i(TAG, "Cache saved");
			BLCacheManager.instance().cacheData(url, data, entity, res, cacheOption.getStorage(), cacheOption.getExpire());
		}

		// Code 0 marks a decoded success; msg holds the decoded text even when entity is null.
		rsp.setCode(0);
		rsp.setMsg(res);
		rsp.setEntity(entity);
		return rsp;
	}

}
