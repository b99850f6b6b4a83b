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

/**
 * Receives the WeChat SDK's payment result and closes itself once the payment succeeds, fails or
 * is cancelled.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";
	private TextView title;

	private IWXAPI api;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wxpayentry_layout);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// Passes the launching intent to the SDK, which then calls onResp on this activity.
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
		// A result delivered to a running instance arrives here; setIntent keeps getIntent in step
		// with it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 0 is success, -1 failure and -2 user cancel; any other code leaves the activity
			// open.
			if(resp.errCode == 0){
				finish();
			}else if(resp.errCode == -1){
				// A duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(WXPayEntryActivity.this, "支付失败", 1).show();
				finish();
			}else if(resp.errCode == -2){
				Toast.makeText(WXPayEntryActivity.this, "用户取消", 1).show();
				finish();
			}
		}
	}
}
