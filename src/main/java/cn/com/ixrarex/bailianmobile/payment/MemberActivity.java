/*
 * Collects a member card number and payment password, asks a remote service for the card's
 * balance, and then opens either a confirm screen or a bind screen. Order details arrive as intent
 * extras in onCreate, are kept in fields, and are passed on unchanged to the next screen. The Next
 * button checks both inputs, builds a signed request with encrypted fields, and posts it on an
 * AsyncTask while a progress dialog stays up. The scan button opens a barcode scanner; a returned
 * result code of 100 fills in the card number, and any other result with data is passed back to
 * the caller and this screen closes.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;

import com.zbar.lib.CaptureActivity;

import java.util.List;

import org.apache.cordova.LOG;
import org.apache.http.NameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class MemberActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MemberActivity";
	private ImageView scan, back;
	private EditText memberCard_num, memberCard_secret;
	private TextView needMoney, next, title;
	/**
	 * Order data copied from the launching intent. Each is null if its extra was absent, and all
	 * of them are forwarded as-is after a successful balance query.
	 */
	private String needPay, merId, merOrderNo, tranDate, tranTime, orderEndTime, orderAmt, discountAmt, marAfterUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.member_layout);
		// Must run before initView, which reads needPay to show the amount.
		getIntentData();
		initView();
	}

	// 获取intent传递的数据
	private void getIntentData() {
		needPay = getIntent().getStringExtra("needPay");
		merId = getIntent().getStringExtra("merId");
		merOrderNo = getIntent().getStringExtra("merOrderNo");
		tranDate = getIntent().getStringExtra("tranDate");
		tranTime = getIntent().getStringExtra("tranTime");
		orderEndTime = getIntent().getStringExtra("orderEndTime");
		orderAmt = getIntent().getStringExtra("orderAmt");
		discountAmt = getIntent().getStringExtra("discountAmt");
		marAfterUrl = getIntent().getStringExtra("marAfterUrl");
	}

	private void initView() {
		scan = (ImageView) findViewById(R.id.member_scan);
		needMoney = (TextView) findViewById(R.id.member_need_money);
		memberCard_num = (EditText) findViewById(R.id.membercard_num);
		memberCard_secret = (EditText) findViewById(R.id.membercard_secret);
		next = (TextView) findViewById(R.id.member_next);
		back = (ImageView) findViewById(R.id.cashier_back);
		title = (TextView) findViewById(R.id.head_tv);
		// needPay is divided by 100 before formatting, so "1250" is shown as
		// Util.formateRate2("12.5").
		title.setText("会员卡支付");

		// 初始化页面数据
		needMoney.setText(Util.formateRate2(Util.getDouble(needPay) / 100.0 + ""));
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		scan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cashier_back:
			// 返回上一级
			finish();
			break;

		case R.id.member_scan:
			Intent intent1 = new Intent();
			intent1.setClass(this, CaptureActivity.class);
			intent1.putExtra("tag", "usercart");
			// The request code is not checked later; onActivityResult branches on resultCode only.
			startActivityForResult(intent1, 0);
			break;

		case R.id.member_next:
			// isEmpaty returns true only when both fields are non-empty, despite its name.
			if (isEmpaty()) {
				// 请求网络
				requestMemberBalance();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取会员卡余额
	 */
	private void requestMemberBalance() {
		String clientId = "YOUR_CLIENT_ID";
		String clientKey = "YOUR_CLIENT_KEY";
		String payMethod = "01";
		String payQstate = "02";
		String format = "json";
		String key;// aes加密密钥，clientKey加时间戳最后四位
		String ivstr;// 加密向量，time+"bl"
		String payPwd;
		String payAccount;
		String time;
		String srcmac;// 字符串拼接，无分隔符
		String mac = "";// 数据签名
		String payPwdAes = "";
		String payAccountAes = "";

		payPwd = memberCard_secret.getText().toString();
		payAccount = memberCard_num.getText().toString();
		time = Util.getTimeStamp();
		ivstr = time + "bl";
		// The signature input joins account, method, password, state, time, clientId and clientKey
		// in this order with no separators, so any change to the order changes mac.
		srcmac = payAccount + payMethod + payPwd + payQstate + time
				+ clientId + clientKey;
		try {
			// The MD5 digest is upper-cased; if it throws, mac stays "" and the request is still
			// sent.
			mac = MD5.encrypt(srcmac).toUpperCase();
		} catch (Exception e1) {
		}

		// The key and the IV both depend on the same timestamp, which is also sent as a parameter:
		// key is clientKey plus the last four characters of time, and the IV is time followed by
		// "bl".
		key = clientKey + Util.getLast4Word(time);
		try {
			// If encryption fails, the encrypted fields stay "" and are sent that way.
			payPwdAes = AESUtil.encrypt(key, payPwd, ivstr);
			payAccountAes = AESUtil.encrypt(key, payAccount, ivstr);
		} catch (Exception e) {
		}
		List<NameValuePair> params = ApiParamterList.memberCardBalance(
				clientId, payMethod, payQstate, payPwdAes, payAccountAes,
				format, time, mac);
		goQueryMemBalance(getString(R.string.payment_card_server) + "service/turn/forward/syn/000000000098", params);
	}

	/**
	 * 执行查询请求
	 * 
	 * @param path
	 * @param list
	 */
	private void goQueryMemBalance(final String path,
			final List<NameValuePair> list) {
		// Not cancelable, so the user cannot interact until onPostExecute dismisses it.
		final ProgressDialog dialog = new ProgressDialog(this, R.style.MyDialog);
		dialog.setCancelable(false);
		dialog.setMessage("正在查询，请稍后...");
		dialog.show();

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// 发送post请求
				String response = HttpConnect.sendPost(path, list, HTTP.UTF_8);
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				// A null response is treated as a network failure.
				if (result != null) {
					try {
						Log.e("result", result);
						JSONObject jsonObj = new JSONObject(result);
						// Only code "200" counts as success. A missing key or malformed JSON
						// throws and is caught below, where it is only logged.
						String resultCode = jsonObj.getString("Result_code");
						if ("200".equals(resultCode)) {
							JSONObject res = jsonObj.getJSONObject("resp_info");
							String balance = res.getString("dye");
							String phoneNum = res.getString("dsjhm");
							// org.json returns a JSON null as the text "null". In that case the
							// bind screen (request 7) opens; otherwise the confirm screen (request
							// 6) opens.
							if (!("null".equals(phoneNum))) {
								Intent intent = new Intent(MemberActivity.this,
										MemberConfirmPayActivity.class);
								intent.putExtra("yue", balance);
								intent.putExtra("mobileNumber", phoneNum);
								intent.putExtra("needPay", needPay);
								// 把卡号密码传给下一个页面
								intent.putExtra("memCardNo", memberCard_num.getText().toString());
								intent.putExtra("memCardPwd", memberCard_secret.getText().toString());
								// 传递用户信息
								intent.putExtra("merId", merId);	//商户ID
								intent.putExtra("merOrderNo", merOrderNo);	//原订单号
								intent.putExtra("tranDate", tranDate);	//原交易日期
								intent.putExtra("tranTime", tranTime);	//原交易时间
								intent.putExtra("orderEndTime", orderEndTime);	//订单结束时间
								intent.putExtra("orderAmt", orderAmt);	//订单总金额
								intent.putExtra("discountAmt", discountAmt);	//可折扣总金额
								intent.putExtra("marAfterUrl", marAfterUrl);	//后台通知地址
								// Extras are read from the EditTexts now, so edits made while the
								// query ran are included.
								startActivityForResult(intent, 6);
							} else {
								Intent intent = new Intent(MemberActivity.this,
										MemberBindPayActivity.class);
								intent.putExtra("yue", balance);
								intent.putExtra("needPay", needPay);
								// 把卡号密码传给下一个页面
								intent.putExtra("memCardNo", memberCard_num.getText().toString());
								intent.putExtra("memCardPwd", memberCard_secret.getText().toString());
								// 传递用户信息
								intent.putExtra("merId", merId);	//商户ID
								intent.putExtra("merOrderNo", merOrderNo);	//原订单号
								intent.putExtra("tranDate", tranDate);	//原交易日期
								intent.putExtra("tranTime", tranTime);	//原交易时间
								intent.putExtra("orderEndTime", orderEndTime);	//订单结束时间
								intent.putExtra("orderAmt", orderAmt);	//订单总金额
								intent.putExtra("discountAmt", discountAmt);	//可折扣总金额
								intent.putExtra("marAfterUrl", marAfterUrl);	//后台通知地址
								startActivityForResult(intent, 7);
							}

						} else {
							// For a non-200 code, the server's Result_msg is shown as a toast.
							String msg = jsonObj.getString("Result_msg");
							Toast.makeText(MemberActivity.this, msg,
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						LOG.e(TAG, e.getMessage());
					}
				} else {
					Toast.makeText(MemberActivity.this, "尝试请求网络失败",
							Toast.LENGTH_SHORT).show();

				}
				return;
			}
		}.execute();
	}

	/**
	 * 判断卡号和密码是否为空
	 * 
	 * @return
	 */
	private boolean isEmpaty() {
		// Checks the card number first, so at most one toast is shown per tap.
		if (TextUtils.isEmpty(memberCard_num.getText().toString())) {
			Toast.makeText(MemberActivity.this, "卡号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils
				.isEmpty(memberCard_secret.getText().toString())) {
			Toast.makeText(MemberActivity.this, "支付密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that come back without data are ignored, including those from the confirm and
		// bind screens.
		if (data != null && !"".equals(data)) {
			// 100 marks a scanner result whose "Code" extra holds the scanned card number.
			if (resultCode == 100) {
				String  result = data.getStringExtra("Code");
				memberCard_num.setText(result);
			} else {
				// Any other result code is passed up to the caller in a new intent with no extras,
				// and this screen finishes.
				Intent intent = new Intent(this,CashierActivity.class);
				setResult(resultCode,intent);
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
