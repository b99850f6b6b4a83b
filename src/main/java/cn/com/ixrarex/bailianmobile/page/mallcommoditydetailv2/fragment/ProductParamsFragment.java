/*
 * Builds a product parameter list from grouped name/value properties: onCreateView inflates the
 * layout, initView wires the pull-to-return scroll view and finds the container, then addViews
 * inflates one group block per property group, with one row per property, and appends it. The
 * group and item view fields are shared scratch references that initGroup and initItem replace on
 * each call, so addViews must fill each inflated view before the next call. Pulling down on the
 * scroll view does not reload anything; it asks the hosting activity to return to its first
 * layout.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.fragment;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.IBLCommodityMainViewController;
import cn.com.ixrarex.data.entity.BLProductDetails;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;

public class ProductParamsFragment extends Fragment {

	public static final String TAG = ProductParamsFragment.class
			.getSimpleName();
	/**
	 * Property groups to render; the no-argument constructor leaves this null, in which case
	 * addViews shows only the noData text.
	 */
	private List<BLProductDetails.Product.GroupProperties> groupProperties;
	private View fragment;
	private PullToRefreshScrollView scrollView;
	private TextView groupName;
	private TextView itemName;
	private LinearLayout container;
	private LinearLayout itemLayout;
	private LinearLayout groupLayout;
	private TextView itemValue;
	private String noData = "暂无数据";

	public ProductParamsFragment() {
		super();
	}

	public ProductParamsFragment(List<BLProductDetails.Product.GroupProperties> groupProperties) {
		super();
		this.groupProperties = groupProperties;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before addViews, because addViews appends to the container that
		// initView looks up.
		fragment = inflater.inflate(R.layout.fragment_product_params, null);
		initView();
		addViews();
		return fragment;
	}

	private void initView() {
		scrollView = (PullToRefreshScrollView) fragment
				.findViewById(R.id.scrollView_in_commodity);
		scrollView.getLoadingLayoutProxy().setPullLabel("下拉返回商品详情");
		scrollView.getLoadingLayoutProxy().setReleaseLabel("释放返回商品详情");
		scrollView.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
		scrollView.getLoadingLayoutProxy().setLoadingDrawable(null);
		scrollView.getLoadingLayoutProxy().setTextSize(12);
		scrollView.getLoadingLayoutProxy().setShopDetails();
		// The refresh gesture is used as navigation: the refresh is completed at once and, if the
		// activity implements IBLCommodityMainViewController, it switches back to the first
		// layout; other activities get no action.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				scrollView.onRefreshComplete();
				if (getActivity() instanceof IBLCommodityMainViewController) {
					((IBLCommodityMainViewController) getActivity()).backToFirstLayout();
				}
				
			}
		});
		container = (LinearLayout) fragment.findViewById(R.id.container);
	}

	/*
	 * 添加group标题 并初始化控件
	 */
	protected void initGroup() {
		groupLayout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.product_params_group, null);
		groupName = (TextView) groupLayout.findViewById(R.id.groupName);
	}

	/*
	 * 添加item 并初始化控件
	 */
	protected void initItem() {
		itemLayout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.product_params_item, null);
		itemName = (TextView) itemLayout.findViewById(R.id.itemName);
		itemValue = (TextView) itemLayout.findViewById(R.id.itemValue);
	}

	/*
	 * 开始添加布局
	 */
	private void addViews() {
		// A null or empty list falls to the else branch, which adds a single TextView holding the
		// noData placeholder.
		if (groupProperties!=null&&groupProperties.size() > 0) {
			for (int i = 0; i < groupProperties.size(); i++) {
				initGroup();
				groupName.setText(groupProperties.get(i).getGroupName());
				// Each group's rows are added to its groupLayout before the group is added to the
				// container, so a group with an empty property list still appears with only its
				// title.
				for (int j = 0; j < groupProperties.get(i).getPropValueList()
						.size(); j++) {
					initItem();
					BLProductDetails.Product.GroupProperties.PropValueList propValueList = groupProperties.get(i)
							.getPropValueList().get(j);
					itemName.setText(propValueList.getName());
					itemValue.setText(propValueList.getValue());
					groupLayout.addView(itemLayout);
				}
				container.addView(groupLayout);
			}
		} else {
			TextView tv = new TextView(getActivity());
			tv.setText(noData);
			container.addView(tv);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
