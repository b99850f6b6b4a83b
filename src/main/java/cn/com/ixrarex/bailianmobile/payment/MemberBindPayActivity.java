/*
 * Shows a member card's number, its balance and the amount due, then asks for a mobile number and
 * hands the card, number and amount back to the caller. The balance and amount arrive as fen
 * strings and are divided by 100 only for display. onCreate reads the intent extras before
 * initView uses them, and initView disables paying when the balance is too low. onClick either
 * finishes with no result on back, or checks the number and finishes with RESULT_OK.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;

/**
 * 会员卡绑定手机并支付：卡未绑定手机（余额查询返回的dsjhm为null）。输入11位手机号，余额足够时绑定并支付，
 * 以RESULT_OK返回（MemberActivity把结果转给收银台）；返回键回到输卡页。金额单位为分。
 */
public class MemberBindPayActivity extends Activity implements View.OnClickListener {
	private String yue, needPay, memCardNo;
	private EditText mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_member_bind);
		yue = getIntent().getStringExtra("yue");
		needPay = getIntent().getStringExtra("needPay");
		memCardNo = getIntent().getStringExtra("memCardNo");
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.head_tv)).setText("绑定手机");
		ImageView back = (ImageView) findViewById(R.id.cashier_back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.member_bind_card)).setText(getString(R.string.payment_card_no) + memCardNo);
		((TextView) findViewById(R.id.member_bind_balance)).setText(getString(R.string.payment_balance)
				+ Util.formateRate2(Util.getDouble(yue) / 100.0 + ""));
		((TextView) findViewById(R.id.member_bind_need)).setText(getString(R.string.payment_need_pay)
				+ Util.formateRate2(Util.getDouble(needPay) / 100.0 + ""));
		mobile = (EditText) findViewById(R.id.member_bind_mobile);
		Button pay = (Button) findViewById(R.id.member_bind_pay);
		pay.setOnClickListener(this);
		// The comparison is in fen. With yue "500" and needPay "1250" the button stays disabled,
		// so onClick never reaches the pay branch.
		if (Util.getDouble(yue) < Util.getDouble(needPay)) {
			// 余额不足，不能用此卡支付
			TextView tips = (TextView) findViewById(R.id.member_bind_tips);
			tips.setText(R.string.payment_balance_short);
			tips.setVisibility(View.VISIBLE);
			pay.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cashier_back:
			finish();
			break;
		case R.id.member_bind_pay:
			String phone = mobile.getText().toString().trim();
			// Checks the trimmed text for exactly 11 digits starting with 1. "13800000001" passes,
			// while a 10-digit number or one starting with 2 shows the toast and keeps the screen
			// open.
			if (!phone.matches("1\\d{10}")) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("memCardNo", memCardNo);
			data.putExtra("mobileNumber", phone);
			// The amount goes back unchanged, as the same fen string received in needPay.
			data.putExtra("payAmt", needPay);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
