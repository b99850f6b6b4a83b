/*
 * Stand-in for the ZBar-based QR scanner activity com.zbar.lib.CaptureActivity (a camera scanner
 * library, not served on Maven Central; a camera is a device this host does not have). Instead of
 * decoding camera frames it takes the code text it is given and returns it as the scanner does:
 * result code 100 with the text in the extra "Code". A run types the text into the screen's field;
 * a test gives it with setNextCode before the scanner starts, and the scanner then returns at once.
 * Leaving the screen returns RESULT_CANCELED. It is started by its action
 * com.zbar.lib.capureactivity (ScanUtil) or by class with extra tag "usercart" (member card number).
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	/** The scanner's result code for a decoded code. */
	public static final int RESULT_CODE_SCANNED = 100;
	/** The extra that carries the decoded text. */
	public static final String EXTRA_CODE = "Code";

	private static String nextCode;

	private EditText input;

	/** For tests: the code text the next scan decodes (null: the screen asks for it). */
	public static void setNextCode(String code) {
		nextCode = code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (nextCode != null) {
			String code = nextCode;
			nextCode = null;
			returnCode(code);
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView hint = new TextView(this);
		hint.setText("usercart".equals(getIntent().getStringExtra("tag")) ? "扫描会员卡：输入卡号" : "扫一扫：输入二维码内容");
		root.addView(hint);
		input = new EditText(this);
		input.setSingleLine(true);
		root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = input.getText().toString().trim();
				if (!TextUtils.isEmpty(code)) {
					returnCode(code);
				}
			}
		});
		root.addView(ok);
		Button cancel = new Button(this);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		root.addView(cancel);
		setContentView(root);
	}

	private void returnCode(String code) {
		Intent data = new Intent();
		data.putExtra(EXTRA_CODE, code);
		setResult(RESULT_CODE_SCANNED, data);
		finish();
	}
}
