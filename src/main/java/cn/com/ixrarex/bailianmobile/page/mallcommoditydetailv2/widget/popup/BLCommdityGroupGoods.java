/*
 * Shows a cancelable bottom-gravity dialog whose ListView lists group goods through a
 * GroupGoodsAdapter built from the commodity view model; the close view dismisses it. onCreate
 * must set the content view before initView, initClickListener and initData look up views, and
 * initView must run before initData, which sets the adapter on gListView.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter.GroupGoodsAdapter;
import cn.com.ixrarex.bailianmobile.viewmodel.mallcommoditydetailv2.IBLCommodityViewModel;

public class BLCommdityGroupGoods extends Dialog {

	private Context context;
	private ListView gListView;
	private IBLCommodityViewModel mViewModel;

	public BLCommdityGroupGoods(Context context, IBLCommodityViewModel viewModel) {
		// The dialog style is shared with the other commodity popups in this package.
		super(context, R.style.selct_sp_style);
		this.context = context;
		this.mViewModel = viewModel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity_groupgoods);

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;

		// Order matters: gListView is null until initView runs, so initData would fail if called
		// first.
		initView();
		initClickListener();
		initData();

	}

	private void initData() {
		gListView.setAdapter(new GroupGoodsAdapter(context, mViewModel));
	}

	private void initView() {
		gListView = (ListView) findViewById(R.id.gListView);
	}

	/**
	 * Only the close view is registered with this listener; other ids fall through the switch.
	 */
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
}
