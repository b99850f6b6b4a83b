/*
 * Bank-card payment screen. On creation it posts a signed query for the member's bound cards and
 * fills the shared cards list. The user then picks a card from a SafepassPopWindow or adds one
 * through a web form in SafepassWebActivity. selected indexes into cards and is reset to -1
 * whenever the list is reloaded, so the user must choose again before paying. A result code of 900
 * from the add-card page triggers another query. Pressing pay with a card chosen returns its
 * bankCard value and the fen amount with RESULT_OK.
 */
package cn.com.ixrarex.bailianmobile.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixrarex.bailianmobile.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;
import org.apache.http.NameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行卡（安付宝快捷）支付：向支付服务器查询会员已绑定的银行卡，在SafepassPopWindow中选卡，
 * 或在弹窗中添加银行卡（SafepassWebActivity，from=safepass，返回900后重新查询）。
 * 选好卡后确认支付，以RESULT_OK返回收银台。金额单位为分。
 */
public class SafepassActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SafepassActivity";
	private static final int REQUEST_ADD_CARD = 1;

	private String needPay, memberId;
	private List<Map<String, String>> cards = new ArrayList<Map<String, String>>();
	/**
	 * Index into cards of the chosen card, or -1 when none is chosen. The pop-up's list click sets
	 * it, and each successful reload clears it.
	 */
	private int selected = -1;
	private TextView cardTv, tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_safepass);
		needPay = getIntent().getStringExtra("needPay");
		memberId = getIntent().getStringExtra("memberId");
		((TextView) findViewById(R.id.head_tv)).setText("银行卡支付");
		((TextView) findViewById(R.id.safepass_need_money)).setText(getString(R.string.payment_need_pay)
				+ Util.formateRate2(Util.getDouble(needPay) / 100.0 + ""));
		ImageView back = (ImageView) findViewById(R.id.cashier_back);
		back.setOnClickListener(this);
		cardTv = (TextView) findViewById(R.id.safepass_card);
		cardTv.setOnClickListener(this);
		tips = (TextView) findViewById(R.id.safepass_tips);
		Button pay = (Button) findViewById(R.id.safepass_pay);
		pay.setOnClickListener(this);
		requestBankCards();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cashier_back:
			finish();
			break;
		case R.id.safepass_card:
			showCards();
			break;
		case R.id.safepass_pay:
			// With nothing chosen, the pay button opens the card list instead of paying.
			if (selected < 0) {
				showCards();
			} else {
				Intent data = new Intent();
				data.putExtra("bankCard", cards.get(selected).get("bankCard"));
				data.putExtra("payAmt", needPay);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void showCards() {
		// A new pop-up is built on every call and is handed the cards list itself, so it shows
		// whatever the last query filled in.
		SafepassPopWindow pop = new SafepassPopWindow(this, cards);
		pop.setOnListItemClickListener(new SafepassPopWindow.onListItemClickListener() {
			@Override
			public void onListClick(String bankString, int position) {
				selected = position;
				cardTv.setText(bankString);
			}
		});
		pop.setOnAddClickListener(new SafepassPopWindow.OnAddClickListener() {
			@Override
			public void onClickAddCard() {
				addCard();
			}
		});
		pop.showAsDropDown(findViewById(R.id.safepass_root));
	}

	/** 添加银行卡的网页表单，返回页面为pageReturnUrl */
	private void addCard() {
		String server = getString(R.string.payment_card_server);
		// The same URL is sent to the form as its return address and passed as pageReturnUrl, so
		// the web page and the activity agree on it.
		String returnUrl = server + "safepass/return";
		Intent intent = new Intent(this, SafepassWebActivity.class);
		intent.putExtra("url", server + "safepass/addCard");
		try {
			// Both values are URL-encoded as GBK, and a null memberId is sent as an empty value.
			// If encoding throws, the error is logged and no page opens.
			intent.putExtra("param", "memberId=" + URLEncoder.encode(memberId == null ? "" : memberId, "GBK")
					+ "&returnUrl=" + URLEncoder.encode(returnUrl, "GBK"));
		} catch (Exception e) {
			LOG.e(TAG, e.getMessage());
			return;
		}
		intent.putExtra("pageReturnUrl", returnUrl);
		intent.putExtra("from", "safepass");
		startActivityForResult(intent, REQUEST_ADD_CARD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, including RESULT_CANCELED, leaves the current list as it is.
		if (requestCode == REQUEST_ADD_CARD && resultCode == 900) {
			// 网页添加银行卡后重新查询
			requestBankCards();
		}
	}

	/**
	 * 查询会员绑定的银行卡
	 */
	private void requestBankCards() {
		String clientId = "YOUR_CLIENT_ID";
		String clientKey = "YOUR_CLIENT_KEY";
		String format = "json";
		String time = Util.getTimeStamp();
		String mac = "";
		try {
			// The signature is the upper-case MD5 hex of memberId, timestamp, client id and client
			// key, joined in that order.
			mac = MD5.encrypt(memberId + time + clientId + clientKey).toUpperCase();
		} catch (Exception e) {
		}
		final List<NameValuePair> params = ApiParamterList.bankCardList(clientId, memberId, format, time, mac);
		final String path = getString(R.string.payment_card_server) + "service/turn/forward/syn/000000000097";
		// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
		// dismisses it.
		final ProgressDialog dialog = new ProgressDialog(this, R.style.MyDialog);
		dialog.setCancelable(false);
		dialog.setMessage("正在查询，请稍后...");
		dialog.show();

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... v) {
				// Runs off the main thread. A null return is treated as a failed request and
				// reported with a toast.
				return HttpConnect.sendPost(path, params, HTTP.UTF_8);
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if (result == null) {
					Toast.makeText(SafepassActivity.this, "尝试请求网络失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Only Result_code "200" counts as success. Any other code shows the server's
					// Result_msg and keeps the previous list.
					if (!"200".equals(jsonObj.getString("Result_code"))) {
						Toast.makeText(SafepassActivity.this, jsonObj.getString("Result_msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray list = jsonObj.getJSONObject("resp_info").getJSONArray("cards");
					// The old entries are dropped only once the cards array has been read. Each
					// card is then copied into a map holding bankAbbr, bankCard and cardType.
					cards.clear();
					for (int i = 0; i < list.length(); i++) {
						JSONObject card = list.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("bankAbbr", card.getString("bankAbbr"));
						map.put("bankCard", card.getString("bankCard"));
						map.put("cardType", card.getString("cardType"));
						cards.add(map);
					}
					selected = -1;
					cardTv.setText(R.string.payment_choose_card);
					if (cards.isEmpty()) {
						tips.setText("尚未绑定银行卡，请先添加银行卡");
						tips.setVisibility(View.VISIBLE);
					} else {
						tips.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					LOG.e(TAG, e.getMessage());
				}
			}
		}.execute();
	}
}
