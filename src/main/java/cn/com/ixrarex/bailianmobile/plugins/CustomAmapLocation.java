/*
 * Makes the same one-shot, high-accuracy AMap location request as the Cordova variant, but hands
 * the result to a registered ICurrentLocation listener instead of a callback context. Callers set
 * the listener with setICurrentLocation and then call getLocation. onLocationChanged builds a JSON
 * string whose errorCode is "0" on success or "1" on any failure, and passes it to the listener if
 * one is set. The client is destroyed after every result, and cleanup is public so callers can
 * also cancel a pending request.
 */
package cn.com.ixrarex.bailianmobile.plugins;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAmapLocation implements AMapLocationListener{
	
	private final static String TAG = CustomAmapLocation.class.getSimpleName();
	/**
	 * These codes go into the "errorCode" field as strings, so a listener can tell success JSON
	 * from failure JSON with one key.
	 */
	public static final String ERROR_CODE_SUCCESS = "0";
	public static final String ERROR_CODE_FAIL = "1";
	private static CustomAmapLocation sInstance;
	private AMapLocationClient mlocationClient;
	/**
	 * May be null; results are then built and dropped silently.
	 */
	private ICurrentLocation mICurrentLocation;
	
	public static CustomAmapLocation instance(){
		if(sInstance == null){
			sInstance = new CustomAmapLocation();
		}
		return sInstance;
	}
	
	/**
	 * The listener is not a parameter, so it must be set through setICurrentLocation before this
	 * call.
	 */
	public void getLocation(Context context){
		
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
		mLocationOption.setOnceLocation(true);
		//设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.startLocation();
	}
	/*
	 * 定位结果回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		System.out.println("&&------getPostion-----" + amapLocation);
		if (amapLocation != null) {
			// Error code 0 is the SDK's success value; any other code, a null location or a
			// JSONException all produce the same failure payload.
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
					json.put("errorCode", ERROR_CODE_SUCCESS);
					if(this.mICurrentLocation != null){
						mICurrentLocation.getCurrentLocation(json.toString());
					}
					this.cleanup();
					return;
				} catch (JSONException e) {
				    // After failure reports, control falls through to the cleanup at the end of
				    // the method.
				    this.failure();
				}
			} else {
				this.failure();
			}
		} else {
			this.failure();
		}
		this.cleanup();
	}
	
	/**
	 * The failure payload has latitude 0, longitude 0 and errorCode "1", and no address fields, so
	 * listeners must check errorCode before reading them.
	 */
	private void failure() {
		JSONObject json = new JSONObject();
		try {
			json.put("latitude", 0);
			json.put("longitude", 0);
			json.put("errorCode", ERROR_CODE_FAIL);
		} catch (JSONException e) {
			LOG.e(TAG, e.getMessage());
		}
		if(this.mICurrentLocation != null){
			mICurrentLocation.getCurrentLocation(json.toString());
		}
	}

	/**
	 * 销毁定位
	 */
	public void cleanup(){
		// Destroying the client also unregisters this listener, so no late result reaches
		// mICurrentLocation after a caller cancels.
		if(mlocationClient != null){
			mlocationClient.unRegisterLocationListener(this);
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
		}
	}
	

	
	/**
	 * Called with the JSON string for both success and failure.
	 */
	public interface ICurrentLocation{
		public void getCurrentLocation(String currentLocation);
	}

	public ICurrentLocation getICurrentLocation() {
		return mICurrentLocation;
	}

	/**
	 * With the shared instance from instance(), setting a listener replaces the previous one for
	 * every caller.
	 */
	public void setICurrentLocation(ICurrentLocation mICurrentLocation) {
		this.mICurrentLocation = mICurrentLocation;
	}
	
}
