/*
 * Stand-in for the 安付宝 cashier screen (the payment provider's cashier, a billing service that
 * cannot be had here). It takes the order extras the app sends (merId, memberId, merOrderNo,
 * tranDate, tranTime, orderExpiryEndTime, orderAmt in fen, discountAmt, marAfterUrl, SubId) and
 * offers the app's own payment screens: member card (MemberActivity), bank card (SafepassActivity,
 * whose add-card web form is SafepassWebActivity), Tenpay's web page (TenWebviewActivity) and WeChat
 * (a PayReq through the WeChat SDK).
 * When a payment screen comes back confirmed, the cashier settles the order as the billing service
 * would, and it answers unpaid: result 20 with PayStatue "0" and a message (declined); leaving the
 * cashier answers 20 with PayStatue "0" too (cancelled). Back from Tenpay's page or WeChat (which
 * return nothing) the cashier settles too. Only a test's own call to
 * setNextPayStatus("1") makes the next settlement answer paid (PayStatue "1", payAmt = orderAmt).
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.wechat.Constants;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

public class CashierActivity extends Activity {

	/** Result code of a payment outcome (PayStatue, Message, payAmt). */
	public static final int RESULT_PAY = 20;

	static final int REQUEST_MEMBER = 1;
	static final int REQUEST_SAFEPASS = 2;
	static final int REQUEST_TENPAY = 3;

	private static String nextPayStatus = "0";

	private boolean waitingWeChat;

	/** For tests only: the status ("1" paid, "0" unpaid) of the next settlement. */
	public static void setNextPayStatus(String status) {
		nextPayStatus = status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		addText(root, "收银台");
		addText(root, "订单号：" + extra("merOrderNo"));
		addText(root, "应付金额：" + Util.formateRate2(Util.getDouble(extra("orderAmt")) / 100.0 + "") + "元");
		addText(root, "最晚支付时间：" + extra("orderExpiryEndTime"));
		addButton(root, "会员卡支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payByMemberCard();
			}
		});
		addButton(root, "银行卡支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payByBankCard();
			}
		});
		addButton(root, "财付通支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payByTenpay();
			}
		});
		addButton(root, "微信支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payByWeChat();
			}
		});
		addButton(root, "取消支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer("0", "用户取消支付");
			}
		});
		setContentView(root);
	}

	private void payByMemberCard() {
		Intent intent = new Intent(this, MemberActivity.class);
		intent.putExtra("needPay", extra("orderAmt"));
		intent.putExtra("merId", extra("merId"));
		intent.putExtra("merOrderNo", extra("merOrderNo"));
		intent.putExtra("tranDate", extra("tranDate"));
		intent.putExtra("tranTime", extra("tranTime"));
		intent.putExtra("orderEndTime", extra("orderExpiryEndTime"));
		intent.putExtra("orderAmt", extra("orderAmt"));
		intent.putExtra("discountAmt", extra("discountAmt"));
		intent.putExtra("marAfterUrl", extra("marAfterUrl"));
		startActivityForResult(intent, REQUEST_MEMBER);
	}

	private void payByBankCard() {
		Intent intent = new Intent(this, SafepassActivity.class);
		intent.putExtra("needPay", extra("orderAmt"));
		intent.putExtra("memberId", extra("memberId"));
		intent.putExtra("merId", extra("merId"));
		intent.putExtra("merOrderNo", extra("merOrderNo"));
		intent.putExtra("tranDate", extra("tranDate"));
		intent.putExtra("tranTime", extra("tranTime"));
		startActivityForResult(intent, REQUEST_SAFEPASS);
	}

	/** Tenpay's web payment page for this order; TenWebviewActivity closes on its result page. */
	private void payByTenpay() {
		Intent intent = new Intent(this, TenWebviewActivity.class);
		intent.putExtra("url", getString(cn.com.ixrarex.bailianmobile.R.string.payment_card_server) + "tenpay/pay?merOrderNo="
				+ Uri.encode(extra("merOrderNo")) + "&orderAmt=" + Uri.encode(extra("orderAmt")));
		startActivityForResult(intent, REQUEST_TENPAY);
	}

	/** Sends WeChat a PayReq for this order, signed as the WeChat app-pay protocol asks. */
	private void payByWeChat() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		if (!api.registerApp(Constants.APP_ID)) {
			Toast.makeText(this, "未安装微信，请选择其他支付方式", Toast.LENGTH_SHORT).show();
			return;
		}
		PayReq req = new PayReq();
		req.appId = Constants.APP_ID;
		req.partnerId = Constants.MCH_ID;
		req.prepayId = "wx" + extra("tranDate") + extra("tranTime") + extra("merOrderNo");
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.packageValue = "Sign=WXPay";
		try {
			req.sign = MD5.encrypt("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package="
					+ req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId
					+ "&timestamp=" + req.timeStamp + "&key=" + Constants.API_KEY).toUpperCase();
		} catch (Exception e) {
			req.sign = null;
		}
		if (api.sendReq(req)) {
			waitingWeChat = true;
		} else {
			Toast.makeText(this, "微信支付请求未发出", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (waitingWeChat) {
			// back from WeChat: the order is settled with the billing service
			waitingWeChat = false;
			settle("微信支付");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TENPAY) {
			// Tenpay's page returns nothing: the order is settled with the billing service
			settle("财付通支付");
			return;
		}
		if (resultCode != RESULT_OK) {
			// the payment screen was left: the cashier stays for another way to pay
			return;
		}
		if (requestCode == REQUEST_MEMBER) {
			settle("会员卡支付");
		} else if (requestCode == REQUEST_SAFEPASS) {
			settle("银行卡支付");
		}
	}

	@Override
	public void onBackPressed() {
		answer("0", "用户取消支付");
	}

	private void settle(String method) {
		String status = nextPayStatus;
		nextPayStatus = "0";
		answer(status, "1".equals(status) ? "支付成功" : method + "未成功，订单未支付");
	}

	private void answer(String status, String message) {
		Intent result = new Intent();
		result.putExtra("PayStatue", status);
		result.putExtra("Message", message);
		result.putExtra("payAmt", "1".equals(status) ? extra("orderAmt") : "0");
		setResult(RESULT_PAY, result);
		finish();
	}

	private String extra(String key) {
		String value = getIntent().getStringExtra(key);
		return value == null ? "" : value;
	}

	private void addText(LinearLayout root, String text) {
		TextView view = new TextView(this);
		view.setText(text);
		root.addView(view);
	}

	private void addButton(LinearLayout root, String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		root.addView(button);
	}
}
