/*
 * Stand-in for the 安付宝 cashier screen (the payment provider's cashier, a billing service that
 * cannot be had here). It takes the order extras the app sends and answers unpaid: result 20 with
 * PayStatue "0" and a message. Only a test's own call to setNextPayStatus may make it answer paid.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CashierActivity extends Activity {

	/** Result code of a payment outcome (PayStatue, Message, payAmt). */
	public static final int RESULT_PAY = 20;

	private static String nextPayStatus = "0";

	/** For tests only: the status ("1" paid, "0" unpaid) of the next payment. */
	public static void setNextPayStatus(String status) {
		nextPayStatus = status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("PayStatue", nextPayStatus);
		result.putExtra("Message", "1".equals(nextPayStatus) ? "支付成功" : "支付未完成");
		result.putExtra("payAmt", "1".equals(nextPayStatus) ? getIntent().getStringExtra("orderAmt") : "0");
		nextPayStatus = "0";
		setResult(RESULT_PAY, result);
		finish();
	}
}
