/*
 * Holds process-wide app state in one lazily created instance reached through getInstance: server
 * host, logged-in user, system dictionary, service configuration, access token and two status
 * dictionaries. Token, user info and service config are kept in the BlAppContext SharedPreferences
 * file. restoreAppContext reloads the user info and service config at startup, requests the order
 * and refund status dictionaries, and has a restored user's token checked by validateMemberToken.
 * That check either refreshes user and config data and notifies observers, or wipes both from
 * memory and preferences. Setters only mark the Observable as changed; observers are notified only
 * when that check succeeds.
 */
package cn.com.ixrarex.bailianmobile.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import cn.com.ixrarex.bailianmobile.viewmodel.BLBaseDataResponse;
import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.entity.BLServiceCfg;
import cn.com.ixrarex.data.entity.BLUserInfo;
import cn.com.ixrarex.promise.IBLPromiseResultHandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统全局环境数据
 */
public class AppContext extends Observable {
    /**
     * Name of the SharedPreferences file that holds the cached token, user info and service config
     * under the keys below.
     */
    static final public String PREF_NAME = "BlAppContext";
    static final public String USERINFO = "UserInfo";
    static final public String SYSDICT = "SysDict";
    static final public String SERVICECONFIG = "ServiceCfg";
    static final public String TOKEN = "Token";

    /** app的当前服务器地址 */
    private String host = null;
    private BLUserInfo userInfo = null;
    private List<Object> sysDict = null;
	/**
	 * orderDict and returnDict hold the raw text of each response's "list" field;
	 * restoreAppContext fills them asynchronously, and they are null until the responses arrive.
	 */
	private String orderDict;													// 订单状态集合
	private String returnDict;													// 退货状态集合
    private BLServiceCfg serviceCfg = null;
    private String token = null;
    
    /**
     * A weak reference, so holding it does not keep the context alive; restoreAppContext sets it
     * and the token-check callbacks use it to write preferences.
     */
    private WeakReference<Context> mContext;

    private AppContext() {
    }

    private static AppContext instance = null;
    /**
     * 得到应用程序环境的单一实例
     * @return
     */
    public static AppContext getInstance() {
        // Created on the first call; setInstance can replace it later.
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }
    
    /**
     * 释放应用程序环境
     */
    public static void cleanup() {
    	// Detaches every observer; the instance itself is kept.
    	instance.deleteObservers();
    }

    /**
     * 序列化userInfo
     */
    public String serializeUserInfo() {
        String str = null;
        // Returns null when no user is logged in.
        if(this.isLogin())
        {
        	str = new Gson().toJson(userInfo);
        	str = str.replace(":'-'",":''");
        	
        }
        return str;
    }
    
    /**
     * 序列化serviceCfg
     */
    public String serializeServiceCfg() {
        String str = null;
        // Gson turns a null serviceCfg into the text "null", which saveServiceInfo then stores.
        str = new Gson().toJson(serviceCfg);
        return str;
    }
    
    /**
     * 获取当前服务器地址
     * @return
     */
    public String getHost() {
		return host;
	}

    /**
     * 设置服务器地址
     * @param hs
     */
	public void setHost(String hs) {
		this.host = hs;
		// setChanged only raises the Observable flag; nothing is sent until notifyObservers runs.
		setChanged();
	}
	
	/**
	 * 获取访问令牌
	 * @return
	 */
	public String getToken(Context cxt) {
		// The in-memory value wins; preferences are read only while the field is null, so an
		// absent stored token is looked up again on every call.
		if (this.token != null) {
			return this.token;
		}
		//如果没有，再从缓存中获取
		SharedPreferences sp = cxt.getSharedPreferences(AppContext.PREF_NAME, Context.MODE_PRIVATE);
		this.token = sp.getString(AppContext.TOKEN, null);		//从缓存中获取token
		return this.token;
	}
	
	/**
	 * 设置访问令牌
	 * @param token
	 */
	public void setToken(Context cxt, String token) {
		this.token = token;
		SharedPreferences sp = cxt.getSharedPreferences(AppContext.PREF_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the token is on disk when this returns.
		sp.edit().putString(AppContext.TOKEN, this.token).commit();
	}
    
    /**
     * 获取用户信息
     * @return
     */
	public BLUserInfo getUserInfo() {
		return this.userInfo;
	}
	
	/**
	 * 设置用户信息
	 * @param userInfo
	 */
	public void setUserInfo(BLUserInfo userInfo) {
		this.userInfo = userInfo;
		setChanged();
	}
	
	/**
	 * 获取用户信息和company code列表
	 * @return
	 */
	public List<Object> getSysDict() {
		return this.sysDict;
	}
	
	public String getOrderDict(){
		return orderDict;
	}
	
	public String getReturnDict(){
		return returnDict;
	}
	

	
	/**
	 * 设置用户信息和company code
	 * @param sysDict
	 */
	public void setSysDict(List<Object> sysDict) {
		this.sysDict = sysDict;
		setChanged();
	}
	
	public BLServiceCfg getServiceCfg() {
		return this.serviceCfg;
	}
	
	public void setServiceCfg(BLServiceCfg serviceCfg) {
		this.serviceCfg = serviceCfg;
		setChanged();
	}
	
	/**
	 * 设置AppContext实例
	 * @param instance
	 */
	static public void setInstance(AppContext instance) {
		AppContext.instance = instance;
	}
	
	/**
	 * 判断是否已经登录用户
	 * @return
	 */
	public boolean isLogin() {
		// All three must be non-null; a user with a member_id but no member_token counts as logged
		// out.
		if(this.userInfo != null 
				&& this.userInfo.getMember_id() != null
				&& this.userInfo.getMember_token() != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void syncWithWebview(WebView webview) {
		String str;
		// This option writes maps with non-string keys as arrays of entries instead of calling
		// toString on each key.
		Gson g = new GsonBuilder()
		    .enableComplexMapKeySerialization()
		    .create();
		if(isLogin()) {
			str = g.toJson(this.userInfo);
			str = str.replace(":'-'",":''");
			// The user JSON becomes the argument of a javascript: URL, and window.loginflag is
			// then set to true; the logged-out branch only sets the flag to false and leaves
			// currentUser alone.
			webview.loadUrl("javascript:" + String.format("window.currentUser.set(%s);", str));
			
			webview.loadUrl("javascript:window.loginflag = true;");
		}
		else {
			webview.loadUrl("javascript:window.loginflag = false;");	
		}
	}
	
	public void restoreAppContext(Context ctx) {
		// Only the first call stores a context; later calls keep the original reference.
		if (this.mContext == null) {
			this.mContext = new WeakReference<Context>(ctx);
		}

		//从缓存中恢复用户信息
		SharedPreferences sp = ctx.getSharedPreferences(AppContext.PREF_NAME, Context.MODE_PRIVATE);
		String userInfoJson = sp.getString(AppContext.USERINFO, null);			//从缓存中获取userInfo
		// The token check runs only when user info was cached, because it reads the member token
		// from userInfo; mContext is already set, so its callbacks can write preferences.
		if (userInfoJson != null) {
			BLUserInfo sd = new Gson().fromJson(userInfoJson, BLUserInfo.class);
			setUserInfo(sd);
			this.validateMemberToken();			//检查用户是不是有效登录了
		}
		//如果有用户信息，再从缓存中获取
		String serviceCfgJson = sp.getString(AppContext.SERVICECONFIG, null);		//从缓存中获取
		if (userInfoJson != null) {
			// Service config is restored only when user info was cached; a missing config entry
			// makes Gson return null.
			BLServiceCfg localServiceCfg = new Gson().fromJson(serviceCfgJson, BLServiceCfg.class);
			setServiceCfg(localServiceCfg);
		}
		//获取订单状态字典
		BLDataManager.instance().getDataPromise("201", "{}", null)
			.then(new IBLPromiseResultHandler() {
			@Override
			public Object onResult(Object value) {
				// Runs when the asynchronous request resolves. getString throws when "list" is
				// absent; the exception is printed and returned as the handler's result, and
				// orderDict keeps its old value.
				if(value instanceof BLBaseDataResponse) {
					// 从返回的Json中解析出订单状态字典并保存
					String json = ((BLBaseDataResponse) value).getMsg();
					try {
						JSONObject data = new JSONObject(json);
						String list1 = data.getString("list");
						if(list1 != null){
							orderDict = list1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return e;
					}
				
				}
				return null;
			}
		});
		//获取退货状态字典
		BLDataManager.instance().getDataPromise("53", "{\"type\":\"refund_front_status\"}", null)
			.then(new IBLPromiseResultHandler() {
			@Override
			public Object onResult(Object value) {
				if(value instanceof BLBaseDataResponse) {
					// 从返回的Json中解析出退货状态字典并保存
					String json = ((BLBaseDataResponse) value).getMsg();
					try {
						JSONObject data = new JSONObject(json);
						// optString gives "" when "list" is absent, so returnDict becomes empty
						// instead of staying unchanged.
						String list2 = data.optString("list");
						if(list2 != null){
							returnDict = list2;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
				return null;
			}
		});
		
	}
	
	public void saveUserInfo(Context cxt) {
    	SharedPreferences sp = cxt.getSharedPreferences(AppContext.PREF_NAME, Context.MODE_PRIVATE);
    	// When logged out the serialized value is null, and putString with null removes the
    	// USERINFO entry.
    	String json = this.serializeUserInfo();
		sp.edit().putString(AppContext.USERINFO, json).commit();
	}
	
	public void cleanUserInfo(Context cxt) {
    	SharedPreferences sp = cxt.getSharedPreferences(AppContext.PREF_NAME, Context.MODE_PRIVATE);
		sp.edit().remove(AppContext.USERINFO).commit();
	}
	/**
	 * 保存serviceInfo信息
	 * @param cxt
	 */
	public void saveServiceInfo(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences(AppContext.PREF_NAME, Context.MODE_PRIVATE);
		String json = this.serializeServiceCfg();
		sp.edit().putString(AppContext.SERVICECONFIG, json).commit();
	}
	/**
	 * 清空缓存中的serviceCfg信息
	 */
	public void cleanServiceInfo(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences(AppContext.PREF_NAME, Context.MODE_PRIVATE);
		sp.edit().remove(AppContext.SERVICECONFIG).commit();
	}
	/**
	 * 复制userInfo信息的内容
	 */
	private void copyUserInfo(BLUserInfo u) {
	    // Overwrites only these eight fields on the existing userInfo, so member_id and every
	    // other field keep their restored values; userInfo must be non-null.
	    this.userInfo.setMember_token(u.getMember_token());
	    this.userInfo.setExpire_in(u.getExpire_in());
	    this.userInfo.setMobile(u.getMobile());
	    this.userInfo.setNickName(u.getNickName());
	    this.userInfo.setMemberLevel(u.getMemberLevel());
	    this.userInfo.setMemberLevelCode(u.getMemberLevelCode());
	    this.userInfo.setLoginCode(u.getLoginCode());
	    this.userInfo.setIdFlag(u.getIdFlag());
	}
	/**
	 * 验证会员令牌
	 */
	@SuppressLint("SimpleDateFormat")
	public void validateMemberToken() {
	    // Produces a 14-digit local timestamp from year to second, sent with the member token and
	    // the fixed sysid.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	    String timestamp = sdf.format(new Date());
	    JsonObject param = new JsonObject();
	    param.addProperty("member_token", this.userInfo.getMember_token());
	    param.addProperty("timestamp", timestamp);
	    param.addProperty("sysid", "1103");

	    String paramStr = new Gson().toJson(param);

	    BLDataManager.instance().getDataPromise("72", paramStr, null)
	            .then(new IBLPromiseResultHandler() {
	                @Override
	                public Object onResult(Object value) {
	                    if (value instanceof BLBaseDataResponse) {
	                        String json = ((BLBaseDataResponse) value).getMsg();
	                        // The same response message is parsed twice, once as user info and
	                        // once as service config.
	                        BLUserInfo localUserInfo = new Gson().fromJson(json,
	                                BLUserInfo.class);
	                        AppContext.this.copyUserInfo(localUserInfo);

	                        BLServiceCfg localServiceCfg = new Gson().fromJson(json,
	                                BLServiceCfg.class);

	                        AppContext.instance.setServiceCfg(localServiceCfg);
	                        // Observers receive this because setServiceCfg, and earlier
	                        // setUserInfo, raised the change flag; notifyObservers then clears it.
	                        AppContext.instance.notifyObservers();
	                        // 写入缓存
	                        AppContext.instance.saveServiceInfo(mContext.get());
	                        return null;
	                    } else {
	                        // Any result that is not a data response is answered with an Exception
	                        // instead of null.
	                        return new Exception("检查用户登录信息失败");
	                    }
	                }
	            }).except(new IBLPromiseResultHandler() {
	        @Override
	        public Object onResult(Object value) {
	            // 清空用户信息
	            AppContext.this.userInfo = null;
	            AppContext.this.serviceCfg = null;

	            if (AppContext.this.mContext != null) {
	                Context ctx = AppContext.this.mContext.get();
	                if (ctx != null) {
	                    AppContext.this.cleanServiceInfo(ctx);
	                    AppContext.this.cleanUserInfo(ctx);
	                }
	            }
	            return null;
	        }
	    });

	}
}
