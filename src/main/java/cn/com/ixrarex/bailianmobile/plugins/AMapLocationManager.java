/*
 * Gets one high-accuracy position fix from the AMap location client and reports it to a Cordova
 * callback as a JSON string. getLocation stores the callback, tears down any earlier client, and
 * starts a one-shot request. The SDK later calls onLocationChanged, which sends either coordinates
 * with address fields or an error payload, and then always destroys the client. The callback and
 * the client are per-instance state, so calling getLocation again on the same instance replaces
 * the pending callback before its result arrives.
 */
package cn.com.ixrarex.bailianmobile.plugins;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocationManager implements AMapLocationListener{
	
	private static final String TAG = "AMapLocationManager";
	/**
	 * Created lazily by instance() without synchronization; Helper's getPosition builds its own
	 * instance instead of using this one.
	 */
	private static AMapLocationManager sInstance;
	private AMapLocationClient mlocationClient;
	private CallbackContext callbackContext;
	
	public static AMapLocationManager instance(){
		if(sInstance == null){
			sInstance = new AMapLocationManager();
		}
		return sInstance;
	}
	
	public void getLocation(Context context, CallbackContext callbackContext){
		
		this.callbackContext = callbackContext;
		// cleanup unregisters this listener from the old client, so a request still pending on it
		// never reports back.
		if(mlocationClient != null){
			this.cleanup();
		}
		 //初始化定位
		mlocationClient = new AMapLocationClient(context);
		//设置定位回调监听
		mlocationClient.setLocationListener(this);
		//初始化定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(3000);
		// In one-shot mode the listener fires once per startLocation, which is why
		// onLocationChanged tears the client down after any result.
		mLocationOption.setOnceLocation(true);
		//设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}
	/***
	 * 定位结果回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		System.out.println("&&------getPostion-----" + amapLocation);
		if (amapLocation != null) {
			// Error code 0 is the SDK's success value; any other code goes to failure.
			if (amapLocation.getErrorCode() == 0) {
				//定位成功回调信息，设置相关消息
				JSONObject json = new JSONObject();
				try {
					json.put("latitude", amapLocation.getLatitude());
					json.put("longitude", amapLocation.getLongitude());
					json.put("province", amapLocation.getProvince());
					json.put("city", amapLocation.getCity());
					json.put("district", amapLocation.getDistrict());
					json.put("address", amapLocation.getAddress());
					json.put("road", amapLocation.getRoad());
					json.put("adcode", amapLocation.getAdCode());
					// The success payload is a JSON string rather than an object, so the
					// JavaScript side must parse it; the return skips the shared cleanup at the
					// end.
					this.callbackContext.success(json.toString());
					this.cleanup();
					return;
				} catch (JSONException e) {
				    this.failure(e.getMessage());
				}
			} else {
				this.failure(amapLocation.getErrorInfo());
			}
		} else {
			this.failure("无法定位") ;
		}
		this.cleanup();
	}
	
	/**
	 * The error payload always has latitude 0, longitude 0 and a fixed text under "error".
	 */
	private void failure(String error) {
		JSONObject json = new JSONObject();
		try {
			json.put("latitude", 0);
			json.put("longitude", 0);
			json.put("error", "无法定位");
		} catch (JSONException e) {
			LOG.e(TAG, e.getMessage());
		}
		this.callbackContext.error(json.toString());
	}

	/**
	 * 销毁定位
	 */
	private void cleanup(){
		// The null guard lets cleanup run both before a restart in getLocation and after every
		// result.
		if(mlocationClient != null){
			mlocationClient.unRegisterLocationListener(this);
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
		}
	}
}
