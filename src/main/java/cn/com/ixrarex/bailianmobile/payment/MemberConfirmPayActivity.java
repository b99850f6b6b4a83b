/*
 * Confirmation screen for a member card that already has a mobile number. It shows the card, the
 * balance and the amount due (fen strings divided by 100 for display) plus a masked mobile number,
 * then returns the card and amount with RESULT_OK. onCreate reads the extras before initView uses
 * them. The pay button is disabled when the balance is lower than the amount, and back finishes
 * without setting a result.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

/**
 * 会员卡确认支付：卡已绑定手机。显示卡号、余额、需付金额和预留手机，余额足够时确认支付。
 * 确认后以RESULT_OK返回（MemberActivity把结果转给收银台）；返回键回到输卡页。金额单位为分。
 */
public class MemberConfirmPayActivity extends Activity implements View.OnClickListener {
	private String yue, mobileNumber, needPay, memCardNo;
	private Button pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_member_confirm);
		yue = getIntent().getStringExtra("yue");
		mobileNumber = getIntent().getStringExtra("mobileNumber");
		needPay = getIntent().getStringExtra("needPay");
		memCardNo = getIntent().getStringExtra("memCardNo");
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.head_tv)).setText("确认支付");
		ImageView back = (ImageView) findViewById(R.id.cashier_back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.member_confirm_card)).setText(getString(R.string.payment_card_no) + memCardNo);
		((TextView) findViewById(R.id.member_confirm_balance)).setText(getString(R.string.payment_balance)
				+ Util.formateRate2(Util.getDouble(yue) / 100.0 + ""));
		((TextView) findViewById(R.id.member_confirm_need)).setText(getString(R.string.payment_need_pay)
				+ Util.formateRate2(Util.getDouble(needPay) / 100.0 + ""));
		((TextView) findViewById(R.id.member_confirm_mobile)).setText(getString(R.string.payment_mobile)
				+ maskMobile(mobileNumber));
		pay = (Button) findViewById(R.id.member_confirm_pay);
		pay.setOnClickListener(this);
		// Same fen comparison as on the bind screen. With the button disabled, the confirm branch
		// of onClick cannot run.
		if (Util.getDouble(yue) < Util.getDouble(needPay)) {
			// 余额不足，不能用此卡支付
			TextView tips = (TextView) findViewById(R.id.member_confirm_tips);
			tips.setText(R.string.payment_balance_short);
			tips.setVisibility(View.VISIBLE);
			pay.setEnabled(false);
		}
	}

	/** 13800000001 → 138****0001 */
	static String maskMobile(String mobile) {
		// Null gives an empty string, and strings shorter than 11 characters are shown unmasked,
		// so substring never goes out of range.
		if (mobile == null || mobile.length() < 11) {
			return mobile == null ? "" : mobile;
		}
		// Keeps the first three and the last four characters. A 12-character string still shows
		// only those seven, with four stars in between.
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cashier_back:
			finish();
			break;
		case R.id.member_confirm_pay:
			Intent data = new Intent();
			data.putExtra("memCardNo", memCardNo);
			// Unlike the bind screen, no mobile number is put in the result.
			data.putExtra("payAmt", needPay);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
