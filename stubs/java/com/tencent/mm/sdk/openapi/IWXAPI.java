/*
 * Stand-in for the WeChat Open SDK (libammsdk) interface com.tencent.mm.sdk.openapi.IWXAPI, which is
 * not served on Maven Central. Only the calls the app makes; the implementation is WXApiImpl.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/** Hands the response WeChat put in intent to handler; false when intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
