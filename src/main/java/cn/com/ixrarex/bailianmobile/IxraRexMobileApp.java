package cn.com.ixrarex.bailianmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.ixrarex.bailianmobile.page.IPageNaviAdapter;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.utils.AppInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的主入口 Activity: iBeacon 通知 (IbeaconNotificationService) 都打开这里.
 * 按通知带来的参数打开对应的页面后关闭自己:
 * storedetialroute / showstoredetialroute → 该门店类型的页面 (参数为门店信息),
 * url → webview 页面, shopcoupon → 门店优惠券页面; 其它通知只把应用带到前台.
 */
public class IxraRexMobileApp extends Activity implements IPageNaviAdapter {

	/** 应用版本号 (manifest 的 versionName), 登录请求带上 (HttpCtrl) */
	public static final String VERSION = appVersion(PageManager.getInstance().getContext());

	private static final String PAGE_ID = "IxraRexMobileApp";

	private static String appVersion(Context context) {
		return context == null ? "" : AppInfoUtil.getVersionName(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// 通知栏的门店参数无前缀, 前台弹出的带 "show" 前缀
		String prefix = intent.hasExtra("showstoredetialroute") ? "show" : "";
		String route = intent.getStringExtra(prefix + "storedetialroute");
		JSONObject params = new JSONObject();
		try {
			if (route != null) {
				for (String key : new String[] { "shopId", "storeName", "storeCode", "storeType", "area" }) {
					params.put(key, intent.getStringExtra(prefix + key));
				}
			} else if (intent.getStringExtra("url") != null) {
				route = "webview";
				params.put("title", intent.getStringExtra("urltitle"));
				params.put("url", intent.getStringExtra("url"));
			} else if (intent.hasExtra("shopcoupon")) {
				route = "shopcoupon";
			}
		} catch (JSONException e) {
			route = null;
		}
		if (route != null && PageManager.getInstance().navigate(this, route, params.toString())) {
			// 本页不留在返回栈中
			PageManager.getInstance().back(this);
		} else {
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch != null) {
				startActivity(launch);
			}
			finish();
		}
	}

	@Override
	public String getPageId() {
		return PAGE_ID;
	}

	@Override
	public String getParams_2() {
		return null;
	}
}
