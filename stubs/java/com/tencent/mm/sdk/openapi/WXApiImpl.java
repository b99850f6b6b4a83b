/*
 * Stand-in for the WeChat Open SDK's IWXAPI implementation (not served on Maven Central). It finds
 * the WeChat app the way the SDK does (package com.tencent.mm and the SDK version in its meta-data
 * com.tencent.mm.BuildInfo.OPEN_SDK_VERSION) and, instead of starting WeChat, records every request
 * it would send in sentRequests(). handleIntent reads a response from the intent extras WeChat
 * sends back (the SDK's "_wxapi_*" Bundle keys, see BaseResp.toBundle).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXApiImpl implements IWXAPI {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String SDK_VERSION_KEY = "com.tencent.mm.BuildInfo.OPEN_SDK_VERSION";

	private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	private final Context context;
	private final String appId;
	private String registeredAppId;

	/**
	 * checkSignature is ignored here, while the WeChat SDK, when it is true, checks WeChat's
	 * signing certificate before talking to it.
	 */
	WXApiImpl(Context context, String appId, boolean checkSignature) {
		this.context = context;
		this.appId = appId;
	}

	/** The requests sent so far, oldest first. */
	public static List<BaseReq> sentRequests() {
		synchronized (SENT) {
			return new ArrayList<BaseReq>(SENT);
		}
	}

	public static void clearSentRequests() {
		SENT.clear();
	}

	@Override
	public boolean registerApp(String appId) {
		if (!isWXAppInstalled()) {
			return false;
		}
		registeredAppId = appId != null ? appId : this.appId;
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return wechatInfo() != null;
	}

	@Override
	public int getWXAppSupportAPI() {
		ApplicationInfo info = wechatInfo();
		if (info == null || info.metaData == null) {
			return 0;
		}
		return info.metaData.getInt(SDK_VERSION_KEY, 0);
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null || registeredAppId == null || !isWXAppInstalled() || !req.checkArgs()) {
			return false;
		}
		// The WeChat SDK would start WeChat with this request, but this stub only appends it to
		// SENT.
		SENT.add(req);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || handler == null || !extras.containsKey("_wxapi_command_type")) {
			return false;
		}
		// Only pay responses reach the handler here, while the WeChat SDK also dispatches
		// responses of other command types, such as login and share.
		switch (extras.getInt("_wxapi_command_type")) {
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			PayResp resp = new PayResp();
			resp.fromBundle(extras);
			handler.onResp(resp);
			return true;
		default:
			return false;
		}
	}

	private ApplicationInfo wechatInfo() {
		try {
			return context.getPackageManager().getApplicationInfo(WECHAT_PACKAGE, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
