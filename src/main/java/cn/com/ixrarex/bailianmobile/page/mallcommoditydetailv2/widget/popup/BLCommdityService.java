/*
 * Shows a cancelable bottom dialog listing three numbered service terms for a product: the 7-day
 * no-reason return, self-pickup and cash-on-delivery. addViews builds one TextView per term into
 * the container, picking the supported or unsupported wording from the corresponding details flag.
 * The close view dismisses the dialog. onCreate sets the content view before initView finds the
 * container, and addViews needs that container.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.data.entity.BLProductDetails;

public class BLCommdityService extends Dialog {

	private Context context;
	private BLProductDetails details;

	public BLCommdityService(Context context, BLProductDetails details) {
		super(context, R.style.selct_sp_style);
		this.context = context;
		this.details = details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_service);

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		initView();

		addViews();
		initClickListener();
	}

	private LinearLayout container;

	private void initView() {
		container = (LinearLayout) findViewById(R.id.container);
	}

	private void addViews() {
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object with a 3dp top margin is shared by all three TextViews.
		textLayoutParams.topMargin = calculateDpToPx(3);

		String text = "";
		// Counter prefixed to each line, giving "1.", "2." and "3." in the order added.
		int num = 1;
		// Only the string "1" counts as supported; any other value, including null, selects the
		// "not supported" wording. The same rule holds for the pickup and COD flags.
		if ("1".equals(details.getIf7Return()))
			text = ".7天无理由退换货";
		else
			text = ".不支持7天无理由退换货";
		TextView text1 = new TextView(context);
		text1.setLayoutParams(textLayoutParams);
		text1.setText(num + text);
		text1.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
		container.addView(text1);
		num++;

		if ("1".equals(details.getIfPickup()))
			text = ".支持上门自提";
		else
			text = ".不支持上门自提";
		TextView tv = new TextView(context);
		tv.setLayoutParams(textLayoutParams);
		tv.setText(num + text);
		tv.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
		container.addView(tv);
		num++;

		if ("1".equals(details.getIfCOD()))
			text = ".支持货到付款";
		else
			text = ".不支持货到付款";
		TextView text2 = new TextView(context);
		text2.setLayoutParams(textLayoutParams);
		text2.setText(num + text);
		text2.setTextColor(context.getResources().getColor(R.color.commodity_color_e));
		container.addView(text2);
		num++;
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close:
				dismiss();
				break;
			}
		}
	};

	private void initClickListener() {
		findViewById(R.id.close).setOnClickListener(mClickListener);
	}

	/**
	 * Converting dp to pixel
	 */
	private int calculateDpToPx(int padding_in_dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5, and at density 2.625 gives 7.875 + 0.5 = 8.375, which becomes 8.
		final float scale = context.getResources().getDisplayMetrics().density;
		int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
		return padding_in_px;
	}
}
