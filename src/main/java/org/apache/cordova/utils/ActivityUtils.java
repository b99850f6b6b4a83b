/*
 * Keeps the user id and token in two private SharedPreferences files, and sends requests to the
 * backend. Each request builds a JSON object, encrypts it with DES.encryptDES under
 * Perference.DES_SING_KEY, and posts it as the single form field "data" to a path appended to
 * Perference.URL. The JSON reply counts as success only when its resCode is "00100000".
 * checkInShop reads the saved token and id, so saveUserToken and saveUserID must run before it.
 * Perference.URL starts as null and has to be assigned before any request.
 */
package org.apache.cordova.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.LOG;
import org.apache.cordova.httpctrl.HttpClientUtils;
import org.json.JSONObject;

public class ActivityUtils {

	private static final String TAG = "ActivityUtils";
	private static ProgressDialog progressDialog;

	/**
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveUserID(Context context, String key, Object value) {
		// Values that are neither Boolean nor String are dropped without notice. commit() writes
		// synchronously before the method returns.
		SharedPreferences sp = context.getSharedPreferences(Perference.AppName, Context.MODE_PRIVATE);
		if (value instanceof Boolean) {
			sp.edit().putBoolean(key, (Boolean) value).commit();
		} else if (value instanceof String) {
			sp.edit().putString(key, (String) value).commit();
		}
	}

	/**
	 * get user id
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getUserId(Context context,String key) {		
		// Returns "" when nothing is stored under the key. Callers such as checkInShop treat that
		// as "not logged in".
		return context.getSharedPreferences(Perference.AppName,
				Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveUserToken(Context context, String key, Object value) {
		// Uses the same Boolean/String handling as saveUserID, but writes to the separate
		// Perference.TokenName file. Clearing one file therefore never touches the other.
		SharedPreferences sp = context.getSharedPreferences(Perference.TokenName, Context.MODE_PRIVATE);
		if (value instanceof Boolean) {
			sp.edit().putBoolean(key, (Boolean) value).commit();
		} else if (value instanceof String) {
			sp.edit().putString(key, (String) value).commit();
		}
	}

	/**
	 * get user token
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getUserToken(Context context,String key) {
		// Returns "" when the key is absent, which is the value checkInShop tests for.
		return context.getSharedPreferences(Perference.TokenName,
				Context.MODE_PRIVATE).getString(key, "");
	}
	/**
	 * Returns true only when the server replies with resCode "00100000". Network failures,
	 * unparsable replies or a missing resCode are logged and yield false.
	 */
	public static boolean getcouponSuccess(Context context,String usetToken,String couponTemplateId){
		boolean f = false;
		try {
			JSONObject json=new JSONObject();
			json.put("userToken", usetToken);
			json.put("couponTemplateId", couponTemplateId);
			String des=DES.encryptDES(json.toString(), Perference.DES_SING_KEY);
			Map<String, String> paramMap =new HashMap<String, String>();
			paramMap.put("data", des);
			String responseData = HttpClientUtils.HttpPost(Perference.URL+"myCoupon/getCoupon.htm", paramMap);
			System.out.println("##############responseData = " + responseData);
			JSONObject objMain = new JSONObject(responseData);
			
			if(objMain.getString("resCode").equals("00100000")){
				f =  true;
			}
			
		} catch (Exception e) {
			
			LOG.e(TAG, e.getMessage());
		}
		return f;
	}
	/**
	 * On success the reply's "obj" field is itself DES-encrypted with the same key, so it is
	 * decrypted before being returned. Any other resCode, or any exception, gives null.
	 */
	public static String getShopInfo(String shopId) {
		String resStr = null;
		try {
			JSONObject json=new JSONObject();
			json.put("storeCode", shopId);
			System.out.println("requsetData===" + json.toString());
			String des=DES.encryptDES(json.toString(), Perference.DES_SING_KEY);
			Map<String, String> paramMap =new HashMap<String, String>();
			paramMap.put("data", des);
			String responseData = HttpClientUtils.HttpPost(Perference.URL+"site/getStoreDetail.htm", paramMap);
			System.out.println("##############responseData = " + responseData);
			JSONObject objMain = new JSONObject(responseData);
			
			if(objMain.getString("resCode").equals("00100000")){
				resStr = objMain.getString("obj");
				// If decryption throws, the catch below resets resStr to null, so a half-processed
				// value is never returned.
				resStr = DES.decryptDES(resStr, Perference.DES_SING_KEY);
				System.out.println("##############success resstr = " + resStr);
				return resStr;
			}
			
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			resStr = null;
		}
		return resStr;
	}

	/**
	 * @param context
	 * @param shopId
	 */
	public static String checkInShop(Context context, String shopId) {
		Map<String, String> paramMap = new HashMap<String, String>();
		String memberToken = getUserToken(context,"UserToken");
		String memberId = getUserId(context,"UserId");
		if (memberToken != null && !"".equals(memberToken)) {
			try {
				JSONObject json = new JSONObject();
				json.put("member_token", memberToken);
				json.put("memberId", memberId);
				json.put("shopId", shopId);
				// The timestamp is the device's local time as 14 digits: four-digit year, then
				// month, day, hour, minute and second, each two digits.
				json.put("timestamp", new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()));
				json.put("sysid", "1103");

				String des = DES.encryptDES(json.toString(), Perference.DES_SING_KEY);
				paramMap.put("data", des);

				String rep = HttpClientUtils.HttpPost(Perference.URL+
															"login/notifyAppointArrived.htm",
														paramMap);
				System.out.println("预约门店：" + shopId + "  返回信息：" + rep);

			} catch (Exception e) {

			}
		}
		return null;
	}

	/**
	 * Prefers the app-specific external files directory when external storage is mounted. The
	 * system root directory is used if that directory is null or does not exist.
	 */
	public static  String getAppPath(Context context){
		  File sdDir=null; 
	        boolean sdCardExist = Environment.getExternalStorageState().equals(
	                android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在   
	        if(sdCardExist){    
	        	sdDir=context.getExternalFilesDir(null);
	        }  
	        if(sdDir==null || !sdDir.exists()){
	        	sdDir = Environment.getRootDirectory();
	        }
	        String path=sdDir.getPath();
	        return path;
	}

	
}
