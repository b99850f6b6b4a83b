/*
 * Receives the result of a WeChat payment and closes or keeps its screen accordingly. onCreate
 * builds the WeChat API object with Constants.APP_ID and hands the launching intent to
 * handleIntent, which calls back onReq or onResp on this activity. onNewIntent does the same when
 * the running instance is reused. onResp reacts only to pay-type responses, and shows a toast for
 * failure or cancel.
 */
package cn.com.ixrarex.bailianmobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.wechat.Constants;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";
	private TextView title;

	private IWXAPI api;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wxpayentry_layout);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
		title = (TextView) findViewById(R.id.head_tv);
		title.setText("微信支付");
	}

	public void LeftAction(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps later getIntent calls consistent with the result just
		// handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// Logged for every response type, before the pay-type check.
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Success, failure and user cancel close the activity; any other code leaves it open.
			if(resp.errCode == BaseResp.ErrCode.ERR_OK){
				finish();
			}else if(resp.errCode == BaseResp.ErrCode.ERR_COMM){
				Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_LONG).show();
				finish();
			}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
				Toast.makeText(WXPayEntryActivity.this, "用户取消", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
