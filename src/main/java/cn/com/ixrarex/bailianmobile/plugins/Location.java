/*
 * Exposes two actions to a Cordova web view: one posts an encrypted indoor-map request, saves the
 * reshaped reply on disk and opens a map activity, and the other asks a location helper for nearby
 * buildings. execute keeps the latest callback in a field and hands each action to the Cordova
 * thread pool. Each pool task prepares a Looper if its thread has none and quits it at the end.
 * The map activity's result comes back through onActivityResult, which answers that stored
 * callback.
 */
package cn.com.ixrarex.bailianmobile.plugins;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.com.ixrarex.bailianmobile.page.PageContainer;

import com.qualatra.bl.common.LocationUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.httpctrl.HttpClientUtils;
import org.apache.cordova.utils.ActivityUtils;
import org.apache.cordova.utils.DES;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location extends CordovaPlugin {
	public static final String INNER_MAP = "com.qualatra.bl.innermap";
	public static final int REQUEST_CODE = 0x000014;
	/**
	 * Callback of the most recent execute call; onActivityResult replies through it rather than
	 * through the callback captured by each worker.
	 */
	private CallbackContext CallbackContext;
	public Myhandler handler;
	public static int callbackstatus = -1;
	public static String callbackres = "";
	private Context context;
	/**
	 * Set to this in initialize; workers pass it as the activity-result target.
	 */
	public Location currentPlugin;
	private static final String TAG = "Location";
	private PageContainer container;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		System.out.println("##############initialize ##################");
		// Application context, used by the location helper and for the app path when writing map
		// files.
		context = this.cordova.getActivity().getApplication();
		currentPlugin = this;
		// The cast requires the hosting activity to be a PageContainer; any other activity throws
		// ClassCastException here.
		container = (PageContainer)cordova.getActivity();
	}

	@Override
	public boolean  execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException  {
		// Overwritten on every call, so an activity result goes to whichever call came last.
		CallbackContext = callbackContext;
		System.out.println("##############execute111111111111 ##################");
		System.out.println("action" + action ) ;
		// Any other action still returns true and never answers its callback.
		if (action.equals("innermap")) {
			try {

				queryInnerMap(args, callbackContext);

			} catch (Exception e) {
				// Only failures thrown before the worker is queued land here, such as a missing
				// requestData or url, and the callback is left unanswered.
				LOG.e(TAG,e.getMessage());
			}
		} else if (action.equals("getNearestShop")) {
			queryNearestShops(args, callbackContext);
		}
		return true;
	}

	private void queryInnerMap(JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		// Both values are read on the calling thread, so malformed arguments fail before any work
		// is queued.
		final JSONObject req_object = getReqData(args);
		final String url = getUrl(args);
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// 每个请求各自的结果 (同时进行的请求不共用)
				int callbackstatus = -1;
				String callbackres = "";
				Looper myLooper = Looper.myLooper();
				if (myLooper == null) {
					Looper.prepare();
				}
				try {

					// The request JSON is DES-encrypted and sent as the single form field data.
					String des = DES.encryptDES(req_object.toString(), "YOUR_DES_KEY");
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("data", des);
					String responseData = HttpClientUtils.HttpPost(url, paramMap);
					JSONObject objMain = new JSONObject(responseData);
					// A status_error key gives status 0 with a fixed message. The success resCode
					// gives 1 with the decrypted obj. Any other resCode gives 0 with the server's
					// msg.
					if(objMain.has("status_error")){
						callbackstatus = 0;
						callbackres ="亲，服务器故障，请稍后再试...";
					}else{
						String rescode = objMain.getString("resCode");

						if(rescode.equals("00100000")){
							System.out.println("##############getdata success!");
							String res = DES.decryptDES(objMain.getString("obj"), "YOUR_DES_KEY");
							System.out.println("##############success resstr = " + res);
							// A decrypted literal null is replaced by the text {}.
							if(res.equals("null")){
								System.out.println("##############fatal error: resstr = null!");
								res = "{}";
							}
							callbackstatus = 1;
							callbackres = res;
						}else{
							System.out.println("##############getdata failed! rescode:" + rescode);
							if(rescode.equals("05111001") || rescode.equals("05111002"))
							{
								callbackstatus = 0;
								callbackres = objMain.getString("msg");
							}else{
								String desstr = objMain.getString("msg");
								System.out.println("##############failed resstr = " + desstr);
								callbackstatus = 0;
								callbackres = desstr;
							}
						}
					}

					// Success sends nothing through callbackContext here; the reply is delivered
					// later by onActivityResult when the map activity returns.
					if(1 == callbackstatus)
					{
						// The reshaped data is saved as shopId.json; if reshaping failed, an empty
						// string is written.
						wirteMapdataToLocal(req_object.getString("shopId"),transformJsonforMap(callbackres));
						Intent intent = new Intent(INNER_MAP);
						intent.putExtra("reqCityId", req_object.getString("cityCode"));
						intent.putExtra("mid", req_object.getString("shopId"));
						intent.putExtra("shopName", req_object.getString("shopName"));
						// Below API 21 the activity starts through Cordova, from 21 on through the
						// PageContainer, with this plugin as result callback either way.
						if (Build.VERSION.SDK_INT < 21) {
							currentPlugin.cordova.setActivityResultCallback(currentPlugin);
							currentPlugin.cordova.startActivityForResult(currentPlugin, intent, REQUEST_CODE);
						} else {
							container.setActivityResultCallback(currentPlugin);
							container.startActivityForResult(intent, REQUEST_CODE);
						}
					}
					else if(callbackstatus == 0)
					{
						callbackContext.error(callbackres);
					}

				} catch (Exception e) {
					LOG.i(TAG, "" + e.getMessage());
					callbackContext.error("" + e.getMessage());
				}
				// Quits the thread's Looper whether it was prepared above or already existed.
				myLooper = Looper.myLooper();
				if (myLooper != null) {
					myLooper.quit();
				}
			}
		});
	}

	private void queryNearestShops(JSONArray args, CallbackContext callbackContext) throws JSONException {
		JSONObject req_object = getReqData(args);
		// distance is read before queuing, so a missing field throws out of execute.
		Double distance = req_object.getDouble("distance");
		final  LocationUtil locationUtil = new LocationUtil(context);
		cordova.getThreadPool().execute(new Runnable() {
		String data = null;

			@Override
			public void run() {
				try {
					Looper myLooper = Looper.myLooper();
					if (myLooper == null) {
						Looper.prepare();
					}
					locationUtil.start();
					 // returnCode picks the outcome: -2 and -1 send the raw string as an error, 0
					 // sends it as success, and any other code sends nothing.
					 data = locationUtil.getNearBuildingList("", "", distance, "");
					JSONObject json = new JSONObject(data);
					int rescode = json.getInt("returnCode");
					switch (rescode) {
						case -2:
							locationUtil.stop();
							callbackContext.error(data);
							break;
						case -1:
							locationUtil.stop();
							callbackContext.error(data);
							break;
						case 0:
							if (data == null && data == "") {break;}
							locationUtil.stop();
							System.out.println(data);
							callbackContext.success(data);
							break;
					}

				} catch (Exception e) {
					// data holds whatever string was fetched before the failure, or null if
					// getNearBuildingList itself threw.
					LOG.e(TAG,e.getMessage());
					locationUtil.stop();
					callbackContext.error(data);
				}
				Looper myLooper = Looper.myLooper();
				if (myLooper != null) {
					myLooper.quit();
				}
			}
		});
	}

	/**
	 * Expects args[0] to hold requestData as a JSON string, e.g.
	 * {"requestData":"{\"shopId\":\"12\"}"} yields {"shopId":"12"}.
	 */
	private JSONObject getReqData(JSONArray args) throws JSONException {
		final JSONObject object = (JSONObject) args.get(0);
		String requestData = object.getString("requestData");
		JSONObject req_object = new JSONObject(requestData);
		return req_object;
	}

	private String getUrl(JSONArray args) throws JSONException {
		final JSONObject object = (JSONObject) args.get(0);
		String url = object.getString("url");
		return url;
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e(TAG,"-------我进入了Location的forresult---------------------------------");
		// Only REQUEST_CODE (20) is handled. Result 20 reads PayStatue and Message, and 1 means
		// success. Result 30 passes value through only when present. Result 0 answers success with
		// an empty string, and any other result is an error.
		switch (requestCode) {		
		case REQUEST_CODE:
			if(resultCode == REQUEST_CODE){
			String PayStatue = intent.getExtras().getString("PayStatue");
            String Message = intent.getExtras().getString("Message");
 
			if(PayStatue.equals("1")){
				CallbackContext.success(Message);
			}else{
				CallbackContext.error(Message); 
			}
			System.out.println("##############        OnActivityResult      ##################");
			}
			else if(resultCode == 30){
				String message = intent.getExtras().getString("value");
				if(message != null){
					CallbackContext.success(message);
				}
			}else if (resultCode == 0) {
				Log.e(TAG,"进入了forresult");
				CallbackContext.success("");
			}else{
				CallbackContext.error("消息传递错误！"); 
			}
			break;

		default:
			break;
		}

	}
	
	/**
	 * Builds the same map intent as queryInnerMap from a JSONObject in msg.obj, reading storeID
	 * instead of shopId, and always starts it through Cordova.
	 */
	class Myhandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject obj = (JSONObject)msg.obj;
			Intent intent = new Intent(INNER_MAP);
			try {
				intent.putExtra("reqCityId",obj.getString("cityCode"));
				intent.putExtra("mid", obj.getString("storeID"));
				intent.putExtra("shopName", obj.getString("shopName"));
				currentPlugin.cordova.startActivityForResult(currentPlugin, intent, REQUEST_CODE);
			} catch (JSONException e) {
				LOG.e(TAG,e.getMessage());
			}
		}

	}

	/**
	 * Reshapes an array of merchant records into one object. For example,
	 * [{shopId:"7",merchantId:"m1",activityList:[x],couponList:[]}] gives
	 * {buildingID:"7",lastUpdateTime:now,storeList:{m1:{ActivityHas:"1",couponHas:"0"}}}. Any
	 * failure, including an empty array with no record 0, returns an empty string.
	 */
	public String transformJsonforMap(String Jsonstr)
	{
		String maprespon = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try{
			JSONArray oldjson = new JSONArray(Jsonstr);
			JSONObject newjson = new JSONObject();
			JSONObject storeList = new JSONObject();
			for(int i = 0; i < oldjson.length(); ++i)
			{
				JSONObject storeinfo = new JSONObject();
				if(oldjson.getJSONObject(i).getJSONArray("activityList").length() > 0){
					storeinfo.put("ActivityHas","1");
				}else{
					storeinfo.put("ActivityHas","0");
				}
				if(oldjson.getJSONObject(i).getJSONArray("couponList").length() > 0){
					storeinfo.put("couponHas","1");
				}else{
					storeinfo.put("couponHas","0");
				}
				// placeNo is copied only when present, while activityList, couponList and
				// merchantId are required.
				if(oldjson.getJSONObject(i).has("placeNo")) {
					storeinfo.put("placeNo", oldjson.getJSONObject(i).getString("placeNo"));
				}
				// A duplicate merchantId replaces the earlier entry.
				storeList.put(oldjson.getJSONObject(i).getString("merchantId"),storeinfo);
			}
			newjson.put("buildingID", oldjson.getJSONObject(0).getString("shopId"));
			newjson.put("lastUpdateTime", sdf.format(new Date()));
			newjson.put("storeList",storeList);
			maprespon = newjson.toString();
		}catch(Exception ex)
		{
			LOG.e(TAG,ex.getMessage());
		}
	return  maprespon;
	}

	/**
	 * Writes marketingdata to the app path under mht_bl/marketinginfo/storeid.json and logs any
	 * failure instead of throwing.
	 */
	public void wirteMapdataToLocal(String storeid,String marketingdata)
	{
		String rootdirpath = ActivityUtils.getAppPath(context);
		String Maprootpath = rootdirpath + "/mht_bl";
		FileWriter fw = null;
		try{
			File Maprootdir = new File(Maprootpath);
			if(!Maprootdir.exists())
			{
				// mkdir creates one level only; if the app path itself is missing, the later
				// FileWriter fails and the error is logged.
				Maprootdir.mkdir();
			}
			File marketingdir = new File(Maprootdir,"marketinginfo");
			if(!marketingdir.exists())
			{
				marketingdir.mkdir();
			}
			File storefile = new File(marketingdir,storeid + ".json");
			// The canonical-path check rejects ids such as ../x that resolve outside
			// marketinginfo, and nothing is written for them.
			if(!storefile.getCanonicalPath().startsWith(marketingdir.getCanonicalPath() + File.separator))
			{
				throw new IOException("Invalid store id: " + storeid);
			}
			if(!storefile.exists())
			{
				storefile.createNewFile();
			}
			// FileWriter truncates, so existing content is replaced, not appended.
			fw = new FileWriter(storefile);
			fw.write(marketingdata);
		}catch (Exception ex)
		{
			LOG.e(TAG,""+ex.getMessage());
		}finally {
		   // Flush and close run in finally so the writer is closed even after a failed write.
		   if(fw!=null){
               try{
                   fw.flush();
                   fw.close();
               }catch(IOException e){
                   LOG.e(TAG,""+e.getMessage());
               }
		  }
		}
	}

}
