/*
 * Bridges a web page's script to the native app: methods marked @JavascriptInterface are called
 * from the page, and the others are called by native code. The constructor takes the initial
 * params from the adapter, and script can replace them later with setParams. readPageFromRouter
 * combines the routed path of the current page with those params. A TitleCallBack set by native
 * code receives page content and phone numbers from script, and an optional Timer is cancelled
 * when script calls stopCounter. Analytics values are read and written through integer keys.
 */
package cn.com.ixrarex.bailianmobile.page;

import android.util.Log;

import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.utils.DigitalAnalyUtils;

import java.util.Timer;

import android.webkit.JavascriptInterface;

public class BLExposeJsApi {
	private IPageNaviAdapter adapter;
	private String params;
	/**
	 * Volatile because script calls setDeviceReady on the WebView bridge thread, while
	 * isDeviceReady is read from other threads, such as MeasureTimer's UI updates.
	 */
	private volatile boolean isDeviceReady = false;
	private Timer myTimer;
	private TitleCallBack callBack;
	private String ChannelName;
	private String deviceId;
	private String versionName;

	public BLExposeJsApi(IPageNaviAdapter adapter) {
		this.adapter = adapter;
		// Params are read from the adapter once, here; after that only setParams changes what
		// script sees.
		this.params = adapter.getParams_2();
	}

	public void setCounter(Timer timer) {
		myTimer = timer;
	}

	@JavascriptInterface
	public String getPageId() {
		return adapter.getPageId();
	}

	@JavascriptInterface
	public String getParams() {
		return this.params;
	}

	public boolean isDeviceReady() {
		return this.isDeviceReady;
	}

	@JavascriptInterface
	public void setDeviceReady() {
		this.isDeviceReady = true;
	}

	@JavascriptInterface
	public void stopCounter() {
		// Without a prior setCounter there is no timer, so the call does nothing.
		if (this.myTimer != null) {
			this.myTimer.cancel();
		}
	}

	@JavascriptInterface
	public String getUserInfo() {
		return AppContext.getInstance().serializeUserInfo();
	}

	@JavascriptInterface
	public void updateNickName(String name) {
		Log.i("BLExposeJsApi", "updateNickName ==" + name);
	}

	@JavascriptInterface
	public String getServiceCfg() {
		return AppContext.getInstance().serializeServiceCfg();
	}

	@JavascriptInterface
	public String getSysDict() {
		return null;
	}

	@JavascriptInterface
	public String getOrderDict() {
		return AppContext.getInstance().getOrderDict();
	}

	@JavascriptInterface
	public String getReturnDict() {
		return AppContext.getInstance().getReturnDict();
	}

	@JavascriptInterface
	public String readPageFromRouter() {
		PageManager pagemanager = PageManager.getInstance();
		String path = pagemanager.getPathForPage(getPageId());
		String params = this.params;
		// Null params become the JSON literal null so the result stays parseable. For example,
		// path "a/b" with no params gives {"path":"a/b", "params":null}. Params are inserted
		// without quotes, so they must already be JSON text.
		if (params == null) {
			params = "null";
		}
		String rslt = String.format("{\"path\":\"%s\", \"params\":%s}", path, params);
		return rslt;
	}

	@JavascriptInterface
	public void setParams(String params) {
		this.params = params;
	}

	@JavascriptInterface
	public void getPageContent(String params) {
		// Content from script is dropped when no callback has been set.
		if (this.callBack != null) {
			this.callBack.handle(params);
		}
	}

	public TitleCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(TitleCallBack callBack) {
		this.callBack = callBack;
	}

	@JavascriptInterface
	public void phoneCall(String phone) {
		if (this.callBack != null) {
			callBack.call(phone);
		}
	}

	@JavascriptInterface
	public String getChanelName() {
		return ChannelName;
	}

	public void setChannelName(String channelName) {
		ChannelName = channelName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	@JavascriptInterface
	public String getIMEI() {
		return deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Keys not listed here return null; key 10 returns the member id only when logged in and an
	 * empty string otherwise.
	 */
	@JavascriptInterface
	public String getDigitalAnalyPageValue(int key) {
		String value = null;
		switch (key) {
		case 6:
			value = this.ChannelName;
			break;
		case 8:
			value = this.versionName;
			break;
		case 10:
			if (AppContext.getInstance().isLogin()) {
				value = AppContext.getInstance().getUserInfo().getMember_id();
			} else {
				value = "";
			}
			break;
		case 11:
			value = DigitalAnalyUtils.getInstance().getSourcepagePureURL();
			break;
		case 12:
			value = DigitalAnalyUtils.getInstance().getCurrentPagePureURL();
			break;
		case 13:
			value = DigitalAnalyUtils.getInstance().getSourcePageLocationID();
			break;
		case 14:
			value = DigitalAnalyUtils.getInstance().getSourcePageLocationContentID();
			break;
		case 16:
			value = DigitalAnalyUtils.getInstance().getSourcePageLocationType();
			break;
		}
		return value;
	}

	/**
	 * Only keys 11, 12, 13, 14 and 16 are writable; keys 6, 8 and 10 are read-only here, and any
	 * other key is ignored.
	 */
	@JavascriptInterface
	public void setDigitalAnalyPageValue(int key, String value) {
		switch (key) {
		case 11:
			DigitalAnalyUtils.getInstance().setSourcepagePureURL(value);
			break;
		case 12:
			DigitalAnalyUtils.getInstance().setCurrentPagePureURL(value);
			break;
		case 13:
			DigitalAnalyUtils.getInstance().setSourcePageLocationID(value);
			break;
		case 14:
			DigitalAnalyUtils.getInstance().setSourcePageLocationContentID(value);
			break;
		case 16:
			DigitalAnalyUtils.getInstance().setSourcePageLocationType(value);
			break;
		}
	}

}
