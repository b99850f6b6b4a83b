/*
 * Cordova web view that draws in software on API 19 and later and, on pages whose URL contains
 * "#searchpage", asks the keyboard to show a search action key.
 */
package cn.com.ixrarex.bailianmobile;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.apache.cordova.CordovaWebView;

public class MyCordovaWebView extends CordovaWebView {

	public MyCordovaWebView(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT >= 19) {
			disableHardwareAcc();// 禁用硬件加速
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

		String url = getUrl();
		InputConnection inputConnection;
		// The URL is read each time an input connection is made, so the search key follows
		// navigation; the super call fills outAttrs before imeOptions is overridden.
		if (!TextUtils.isEmpty(url) && url.contains("#searchpage")) {
			inputConnection = super.onCreateInputConnection(outAttrs);
			// 搜索页键盘显示搜索键
			if (outAttrs != null) {
				outAttrs.imeOptions = EditorInfo.IME_ACTION_SEARCH;
			}
		} else {
			inputConnection = super.onCreateInputConnection(outAttrs);
		}
		return inputConnection;
	}

	/**
	 * 禁用硬件加速
	 */
	@TargetApi(11)
	protected void disableHardwareAcc() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
