/*
 * Cordova plugin that runs several JavaScript actions off the UI thread: saving the user id and
 * token, posting a payment notice, binding a member to the beacon SDK, opening an in-app web page,
 * reading the device position, and showing or hiding the soft keyboard. execute hands each call to
 * Cordova's thread pool and replies through that call's CallbackContext. A result coming back from
 * another activity is answered later in onActivityResult. The values saved here under "UserId" and
 * "UserToken" are the ones IbeancomActivity reads back.
 */
package cn.com.ixrarex.weiken;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import cn.com.ixrarex.bailianmobile.page.PageManager;

import com.qualatra.bl.common.LocationUtil;
import com.galronor.beacon.sdk.AppUser;
import com.galronor.beacon.sdk.BeaconManager;
import com.galronor.beacon.sdk.ErrorCode;
import com.galronor.beacon.sdk.ResponseCallback;
import com.galronor.beacon.util.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.httpctrl.HttpClientUtils;
import org.apache.cordova.utils.ActivityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IbeacomPluginEntrance extends CordovaPlugin {

    private static final String TAG = "IbeacomPluginEntrance";
    /**
     * Holds the CallbackContext of the most recent execute call so onActivityResult can reply;
     * each new call overwrites it.
     */
    private CallbackContext CallbackContext;
    public static final String IBEANCOM_INTENT = "cn.com.ixrarex.weiken";

    /**
     * Result code that IbeancomActivity sets when it finishes with a show URL; onActivityResult
     * compares resultCode with the same value, 200.
     */
    public static final int REQUEST_CODE = 200;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        System.out.println("****  IbeacomPluginEntrance  start");

    }

    @Override
    public boolean execute(final String action, final JSONArray args,
                           final CallbackContext callbackContext) throws JSONException {
        CallbackContext = callbackContext;
        final Context context = cordova.getActivity().getApplication();

        // The work runs on a pool thread, so execute returns true before any reply is sent. An
        // exception in any branch is only printed, and that call then gets no reply.
        cordova.getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				// This local copy shadows the field, so the task answers its own call even if a
				// later execute has replaced the field.
				final CallbackContext CallbackContext = callbackContext;
				try {
		            // 绑定用户id和token    userId  userToken
					if (action.equals("saveUserId")) {
						JSONObject arg_object = args.getJSONObject(0);
						String userId = arg_object.getString("userId");
						String userToken = arg_object.getString("userToken");
						System.out.println("userId:::" + userId);
						ActivityUtils.saveUserID(context, "UserId", userId);
						ActivityUtils.saveUserToken(context, "UserToken", userToken);
						// The success text is built from the values read back from storage, not
						// from the arguments.
						CallbackContext.success("app token和userId:::保存成功 userId::"+ActivityUtils.getUserId(context, "UserId")+":: token"+ActivityUtils.getUserToken(context, "UserToken"));
		            } 
					else if(action.equals("payNotify")) 
					{
						JSONObject arg_object = args.getJSONObject(0);
						String url = arg_object.getString("url");

						String payseqno = arg_object.getString("payseqno");
						String flag = arg_object.getString("flag");

						// The same url is both the target of the POST and one of its three form
						// fields. Success is sent once HttpPost returns without throwing; its
						// return value is not checked.
						Map<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("url", url);
						paramMap.put("payseqno", payseqno);
						paramMap.put("flag", flag);
						HttpClientUtils.HttpPost(url, paramMap);
						CallbackContext.success("payNotify success");
					} 
					
		            // 绑定微课用户
		            else if (action.equals("setUser")) {
		            	
		                // The first argument wraps the real request as a JSON string under
		                // "requestData", so it is parsed a second time. memberId must parse as a
		                // long, or the NumberFormatException ends in the catch below.
		                JSONObject json = (JSONObject) args.get(0);
		                String requestData = json.getString("requestData");
		                JSONObject req_object = new JSONObject(requestData);
		                String memberId = req_object.getString("memberId");
		                String userTag = req_object.getString("userTag");
		                String memberToken = req_object.getString("memberToken");
		                
		                AppUser user =  BeaconManager.getInstance().initAppUser(Long.parseLong(memberId),"13800000000", 1, 0, "","黄金会员","描述",0,0);
		                //设定标签
		                BeaconManager. getInstance().setUserTag(userTag);
		                // bindAppAccount does not call back when this member is already bound
		                final boolean bound = user.getUserId() > 0
		                		&& PreferenceUtil.getLongValue("binduserid", 0, context) == user.getUserId()
		                		&& PreferenceUtil.getLongValue("uid", -1, context) >= 0;
		                //绑定用户
		                BeaconManager. getInstance().bindAppAccount(context, user,
		            			new ResponseCallback() {
		            				@Override
		            				public void responseCallback(int state) {
		            				 // Only ErrorCode.ERROR counts as failure; any other state is
		            				 // reported as success.
		            				 if(state == ErrorCode.ERROR){
		            					 CallbackContext.error("Ibeacom 绑定用户失败！");
		            		          } else {
		            					 CallbackContext.success("Ibeacom 绑定用户成功！");
		            		          }
		            				}
		            			});
		                //保存用户id和token
		            	ActivityUtils.saveUserID(context, "UserId", memberId);
		    			ActivityUtils.saveUserToken(context, "UserToken", memberToken);
		    			// The bound flag was worked out before bindAppAccount ran, from the stored
		    			// "binduserid" and "uid" values, so an already bound member gets its
		    			// success reply here.
		    			if (bound) {
		    				CallbackContext.success("Ibeacom 绑定用户成功！");
		    			}
		            }
		            //打开web页面
		            else if(action.equals("webView")){
						
						JSONObject json = (JSONObject) args.get(0);
		                String requestData = json.getString("requestData");
		                JSONObject req_object = new JSONObject(requestData);
		                String title = req_object.getString("title");
		                String url = req_object.getString("url");

		                // Only title and url are passed on, written as a new JSON string for the
		                // "webview" page.
		                String params = new JSONObject().put("title", title).put("url", url).toString();
		                
			    		PageManager.getInstance().navigate(cordova.getActivity(), "webview", params);				
		            }
		            else if (action.equals("getPostion")) 
		            {
						// A pool thread may have no Looper, so one is prepared only when missing;
						// the current Looper is quit at the end of this branch.
						Looper myLooper = Looper.myLooper();
						if(myLooper == null)
				        	Looper.prepare();
		            	
		            	LocationUtil locationUtil = new LocationUtil(context);
		            	locationUtil.start();
		            	String data = locationUtil.getPostion();
		            	locationUtil.stop();
		            	if(data != null && !data.isEmpty())
		            	{
			            	CallbackContext.success(data);
		            	}
		            	else 
		            		CallbackContext.error("定位失败！");
		            	
		            	myLooper = Looper.myLooper();
		    			if (myLooper != null)
		    				myLooper.quit();
		            }
		            //弹出键盘
		            else if (action.equals("showKeyBoard"))
		            {
		          	  // The web view and the input method are worked from the UI thread.
		          	  cordova.getActivity().runOnUiThread(new Runnable() {
		          		@Override
		          		public void run() {
		          	  // Input is restarted on the web view, then the keyboard is requested twice:
		          	  // first with flag 1 (SHOW_IMPLICIT), then with no flags.
		          	  InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		          	  mgr.restartInput(webView);
		          	  mgr.showSoftInput(webView, 1);
		          	  ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(webView, 0);
		          		CallbackContext.success("1");
		          		}
		          	  });
		            }
		            //隐藏键盘
		            else if (action.equals("hideKeyBoard"))
		            {
		          	  InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		          	  mgr.hideSoftInputFromWindow(webView.getWindowToken(),0);
		          	  CallbackContext.success("1");
		            }
		        }catch (Exception e){
		            e.printStackTrace();
		        }

				
			}
		}
		);
       
        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The branch is chosen by resultCode, not requestCode. 200 carries the "value" extra set
        // by IbeancomActivity, 100 sends no reply, and any other code is reported as an error.
        if (resultCode == 200) {
            // 返回扫描到的内容
            System.out.println("##############        OnActivityResult      ##################");
            CallbackContext.success(intent.getStringExtra("value"));
        } 
        else if (resultCode == 100) {
        	
        }
        else{
        	CallbackContext.error("Ibeacom 获取消息失败！");
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
