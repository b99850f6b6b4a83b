package com.galronor.beacon;

import android.content.Context;

import com.galronor.beacon.util.HttpRequestServer.ICallBackRequest;
import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PublicMethod;

class SynchronizedBeacon$CallBackRequest implements ICallBackRequest {
  private String key;
  private Context context;
  
  public SynchronizedBeacon$CallBackRequest(String key,Context c) {
	 this.key = key;
     this.context = c;
  }
  
  /**
   * Result 1 means success, 2 a failed send and 3 an error. Any result other than 1 resets
   * MonitoringCheckPointService.lastUpdateBeaconShow to 0.
   */
  @Override
  public void setInteractServerResult(int resultInt, String result) {
      if (resultInt != 1) {
        MonitoringCheckPointService.lastUpdateBeaconShow=0;
      }
      
        try {
        	switch (resultInt) {
          /**
           * 发送成功，并返回结果进行解析
           */
          case 1:
        	  try {
						SynchronizedBeacon.resloveResponseJson(context, result, key);
						// resloveResponseJson catches its own errors, so the show cache is still
						// cleared.
						BeaconCacheManager.getInstance().clearCacheBeaconShow();
					} catch (Exception e) {
						e.printStackTrace();
					}
        	  break;
        	/**
        	 * 发送失败
        	 */
          case 2:          
        	if(InitGalronorBeacon.IS_DEBUG){
        		LogUtil.v("SynchronizedBeacon", "Key="+key+",Result="+String.format(context.getString(PublicMethod.getIdByName(context, "string", "request_fail")),result));
        	}
        	break;
          /**
           * 出现异常
           */
          case 3:
        	if(InitGalronorBeacon.IS_DEBUG){
        		LogUtil.v("SynchronizedBeacon", "Key="+key+",Result="+String.format(context.getString(PublicMethod.getIdByName(context, "string", "request_error")),result));
        	}
        	break;
        }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // Runs for every result code, so the next getCheckPoint can send a request again.
          SynchronizedBeacon.updating = false;
        }
  }

}
