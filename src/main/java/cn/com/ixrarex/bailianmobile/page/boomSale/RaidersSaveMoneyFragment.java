/*
 * Shows a paged, pull-to-refresh grid of goods for one activity category, with a banner and a
 * sort/filter bar in the grid header. onCreateView finds the views, creates the view model and
 * registers its result listeners, then calls doActivity. When that result arrives, the first
 * activity period is chosen, then the category list and the first page of goods are requested. The
 * sort, in-stock and category controls each clear the goods and request page one again through
 * setSequence. While scrolling, the header's bar and a fixed copy of it swap visibility, so the
 * bar stays at the top.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.view.widget.pullableview.PullToRefreshLayout;
import cn.com.ixrarex.bailianmobile.view.widget.pullableview.PullableGridViewWithHeaderAndFooter;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every bar control, in the header and in its fixed copy, and
 * routes them by view id.
 */
public class RaidersSaveMoneyFragment extends Fragment implements View.OnClickListener {
	// 活动分类
	public static final int RaidersSaveMoney = 7;
	public static final int Discount = 8;
	public static final int Clearance = 9;
	/**
	 * Passed to the view model, which receives its results through it; onDestroyView drops its
	 * pending callbacks.
	 */
	private Handler handler = new Handler();
	// 主要控件
	private RelativeLayout goods_preparation_layout;
	private LinearLayout price_up_layout;
	private ImageView title_img;
	private TextView default_tv, price_up_tv, in_stock_tv, classification_tv;
	private ImageView sequence_img;
	private LinearLayout classification_layout;
	private LinearLayout errorview;
	private GridView contentView;
	private Button net_retry;
	private PullableGridViewWithHeaderAndFooter pullgrid;
	private PullToRefreshLayout refresh_layout;
	/**
	 * headNavigation is the sort bar inside the grid header, and Navigation is a second bar with
	 * the same child ids outside the grid; onScroll shows one and hides the other.
	 */
	private View headview, FooterView, Navigation, headNavigation;
	// ViewModel
	private RaidersSaveMoneyViewModel viewmodel;
	// 商品列表
	private List<List<ShopEntity>> shoplist = new ArrayList<List<ShopEntity>>();
	// 分类列表数据
	private List<ClassificationEntity> Classlist = new ArrayList<ClassificationEntity>();
	// 活动期档
	private List<ActivityEntity> TimeList;
	// 商品列表适配器
	private RaidersSaveMoneyAdapter adapter;
	// 分类列表适配器
	private ClassificationAdapter classificationAdapter;
	// 控制翻页
	private int page = 1;
	// 是否翻页List
	private boolean isLoard = true;
	// 是否加载图片完成
	private boolean loadimg = false;
	// 是否刷新View
	private boolean ischange = false;
	// 控制升降序列标志
	private boolean SequenceType = true;
	// pup对象
	private PopupWindow popupWindow;
	// 判断吸顶后top距离
	private int top = 0, last_top;
	// 活动期档ID
	private String ActNo;
	// 活动分类
	private int activityCate;
	// 屏幕宽度
	private int dmwidth;

	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one has to
	 * exist.
	 */
	public RaidersSaveMoneyFragment() {
	}

	public RaidersSaveMoneyFragment(int activityCate) {
		this.activityCate = activityCate;
		// Kept in the arguments, so a fragment the system re-creates with the empty constructor
		// loads the same category.
		setArguments(new Bundle());
		getArguments().putInt("activityCate", activityCate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the category from the arguments rather than the field, so a re-created fragment
		// gets the value that the other constructor stored.
		activityCate = getArguments().getInt("activityCate");
		View view = inflater.inflate(R.layout.fragment_raiderssavemoney, null);
		// The order matters: init finds refresh_layout before viewListener uses it. viewListener
		// creates classificationAdapter before PopupClassification binds it. initListener creates
		// the view model before initListener1 registers on it and starts the requests.
		init(view, inflater);
		viewListener();
		PopupClassification();
		initListener();
		initListener1();
		// Screen width, used only to size the banner once its image has loaded.
		dmwidth = getResources().getDisplayMetrics().widthPixels;
		return view;
	}

	/**
	 * 分类点击及刷新事件监听
	 */
	private void viewListener() {
		// The adapter is given Classlist itself, so entries later added by the category result
		// appear in the popup.
		classificationAdapter = new ClassificationAdapter(Classlist,
				getActivity());
		classificationAdapter
				.setListener(new ClassificationAdapter.ViewListener() {

					@Override
					public void onViewClick(int position) {
						FooterView.setVisibility(View.GONE);
						// TextUtils.isEmpty treats null and "" alike, so a category without a code
						// drops the category filter.
						if (TextUtils.isEmpty(Classlist.get(position).getCode())) {
							setSequence("", "", "");
						} else {
							// The JSON fragment ends in a comma, like the in-stock one. The code
							// value is inserted as it stands.
							setSequence("", "",
									"\"props\":{\"categorySearchIds\":\""
											+ Classlist.get(position).getCode()
											+ "\"},");
						}
					}
				});
		contentView = (GridView) LayoutInflater.from(getActivity()).inflate(
				R.layout.pup_classification, null);
		contentView.setAdapter(classificationAdapter);
		refresh_layout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// A pull-down refresh resets paging and clears and redraws the grid before
						// asking again for page 1.
						FooterView.setVisibility(View.GONE);
						isLoard = true;
						shoplist.clear();
						onViewChanged();
						page = 1;
						viewmodel.doShopList(page, false);

					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// After a short page or an error, isLoard is false, and the load-more
						// spinner is closed at once with no request.
						if (isLoard) {
							viewmodel.doShopList(page, false);
						} else {
							refresh_layout
									.loadmoreFinish(0);
						}
					}
				});
	}

	/**
	 * 注册商品及分类事件，并请求活动期档
	 */
	private void initListener1() {
		// 根据活动期档查询商品列表
		viewmodel
				.addEventLisenter(
						RaidersSaveMoneyViewModel.QUERY_BACTIVITY_PRODUCT,
						new BLViewModelEventListener() {

							@Override
							public void onEvent(
									String event,
									BLViewModel model,
									cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel.BLViewModelResultStatus status,
									Object extra) {
								if (BLViewModel.BLViewModelResultStatus.SUCCESS
										.equals(status)) {
									goods_preparation_layout
											.setVisibility(View.GONE);
									// Each result is appended. Fewer than 10 entries marks the
									// last page: for example, 7 entries set isLoard to false and
									// show the footer.
									List<List<ShopEntity>> list = (List<List<ShopEntity>>) extra;
									shoplist.addAll(list);
									if (list.size() < 10) {// 如果小于10条，则不翻页
										isLoard = false;
										FooterView.setVisibility(View.VISIBLE);
									}
									// Counts up after every successful page, so the next load-more
									// asks for the following page.
									page++;
									refresh_layout
											.loadmoreFinish(0);
									refresh_layout
											.refreshFinish(0);
								} else {
									// A non-empty error message also stops paging. An empty grid
									// then shows the placeholder; otherwise the footer shows and
									// load-more finishes with 1.
									String error = (String) extra;
									if (!TextUtils.isEmpty(error)) {
										BLToast.showToast(getActivity(), error);
										isLoard = false;
									}
									if (shoplist.size() == 0) {
										goods_preparation_layout
												.setVisibility(View.VISIBLE);
										refresh_layout
												.refreshFinish(0);
										FooterView.setVisibility(View.GONE);
									} else {
										FooterView.setVisibility(View.VISIBLE);
										refresh_layout
												.loadmoreFinish(1);
									}

								}
								// Redraws on success and on failure alike, so the footer and
								// placeholder changes take effect.
								onViewChanged();
							}
						});
		// 获取分类列表
		viewmodel
				.addEventLisenter(
						RaidersSaveMoneyViewModel.DO_SEARCH_ACTIVITY_PROP,
						new BLViewModelEventListener() {
							@Override
							public void onEvent(
									String event,
									BLViewModel model,
									cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel.BLViewModelResultStatus status,
									Object extra) {
								if (BLViewModel.BLViewModelResultStatus.SUCCESS
										.equals(status)) {

									List<ClassificationEntity> list = (List<ClassificationEntity>) extra;
									// Appends to the list rather than replacing it. On failure, a
									// single entry named from R.string.all_shop is added, so the
									// popup still has one choice.
									Classlist.addAll(list);
								} else {
									ClassificationEntity entity = new ClassificationEntity();
									entity.setName(getActivity().getString(
											R.string.all_shop));// 赋予个性化的全部商品
									Classlist.add(entity);
								}
							}
						});
		// 已登录时设置会员ID
		if (AppContext.getInstance().isLogin()) {
			// Set before doActivity below, so the member id is in place before any request of this
			// screen starts.
			viewmodel.setMemberid(AppContext.getInstance().getUserInfo()
					.getMember_id());
		}

		// Starts the chain: the activity result triggers the category and goods requests.
		viewmodel.doActivity(activityCate);
	}

	/**
	 * 注册事件监听
	 */
	private void initListener() {
		viewmodel = new RaidersSaveMoneyViewModel(handler, getActivity());
		// 获取活动期档
		viewmodel.addEventLisenter(
				RaidersSaveMoneyViewModel.QUERY_BACTIVITY_LIST,
				new BLViewModelEventListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onEvent(
							String event,
							BLViewModel model,
							cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel.BLViewModelResultStatus status,
							Object extra) {
						if (BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status)) {
							errorview.setVisibility(View.GONE);
							TimeList = (List<ActivityEntity>) extra;
							// No activity in this category: only the empty placeholder shows.
							if (TimeList == null || TimeList.isEmpty()) {
								goods_preparation_layout.setVisibility(View.VISIBLE);
								return;
							}
							// Only the first period is used. Its id is handed to the view model
							// before the two requests that follow.
							ActNo = TimeList.get(0).getActNo();
							viewmodel.setActID(ActNo);
							viewmodel.doClassification();
							viewmodel.doShopList(1, true);
							ImageLoader
									.getInstance()
									.displayImage(
											TimeList.get(0).getPics().get(0)
													.getPicUrl(), title_img,
											new ImageLoadingListener() {
												WeakReference<Context> weak;

												@Override
												public void onLoadingStarted(
														String imageUri,
														View view) {
													// Takes a weak reference when loading starts; the
													// resize below runs only if the activity is still
													// there.
													weak = new WeakReference<Context>(
															getActivity());
												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason) {
												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage) {
													Context context = weak
															.get();
													if (context != null) {
														ImageView img = (ImageView) view;
														int w = dmwidth;
														// Scales the height to keep the image's aspect ratio
														// at full screen width. For example, a 720×300 image
														// on a 1080-pixel screen gives 1080 / 720 × 300 =
														// 450.
														float height = (float) w
																/ ((float) loadedImage
																		.getWidth())
																* loadedImage
																		.getHeight();
														ViewGroup.LayoutParams lp = ((View) view)
																.getLayoutParams();
														lp.height = (int) height;
														lp.width = w;
														img.setLayoutParams(lp);
														// Turns on the sticky bar switching in onScroll,
														// which waits until the banner has its final height.
														loadimg = true;
														onViewChanged();
													}
												}

												@Override
												public void onLoadingCancelled(
														String imageUri,
														View view) {
												}
											});

						} else {
							// Shows the retry layout, whose button calls doActivity again.
							errorview.setVisibility(View.VISIBLE);
							String error = (String) extra;
							if (!TextUtils.isEmpty(error)) {
								BLToast.showToast(getActivity(), error);
							}
						}
					}
				});
	}

	/**
	 * 初始化
	 * 
	 * @param view
	 * @param inflater
	 */
	private void init(View view, LayoutInflater inflater) {
		Navigation = view.findViewById(R.id.navigation);
		errorview = (LinearLayout) view.findViewById(R.id.net_error_layout);
		net_retry = (Button) view.findViewById(R.id.net_retry);
		refresh_layout = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		pullgrid = (PullableGridViewWithHeaderAndFooter) view
				.findViewById(R.id.pullgrid);

		// Inflated with the grid as parent so its layout params are resolved, but not attached;
		// addHeaderView attaches it.
		headview = inflater.inflate(R.layout.raiderssavemoney_head, pullgrid,
				false);
		pullgrid.addHeaderView(headview);
		FooterView = inflater.inflate(R.layout.limitbuy_bottom_layout, pullgrid,
				false);
		pullgrid.addFooterView(FooterView);
		goods_preparation_layout = (RelativeLayout) headview
				.findViewById(R.id.goods_preparation_layout);
		price_up_layout = (LinearLayout) headview
				.findViewById(R.id.price_up_layout);
		title_img = (ImageView) headview.findViewById(R.id.title_img);
		default_tv = (TextView) headview.findViewById(R.id.default_tv);
		price_up_tv = (TextView) headview.findViewById(R.id.price_up_tv);
		in_stock_tv = (TextView) headview.findViewById(R.id.in_stock_tv);
		classification_tv = (TextView) headview
				.findViewById(R.id.classification_tv);
		classification_layout = (LinearLayout) headview
				.findViewById(R.id.classification_layout);
		sequence_img = (ImageView) headview.findViewById(R.id.sequence_img);

		headNavigation = headview.findViewById(R.id.navigation);
		adapter = new RaidersSaveMoneyAdapter(shoplist, getActivity());
		pullgrid.setAdapter(adapter);

		headview.setOnClickListener(this);
		FooterView.setOnClickListener(this);
		net_retry.setOnClickListener(this);
		default_tv.setOnClickListener(this);
		price_up_layout.setOnClickListener(this);
		in_stock_tv.setOnClickListener(this);
		classification_layout.setOnClickListener(this);

		// The fixed bar's children share the header's ids, so its taps go through the same onClick
		// cases.
		Navigation.findViewById(R.id.default_tv).setOnClickListener(this);
		Navigation.findViewById(R.id.price_up_layout).setOnClickListener(this);
		Navigation.findViewById(R.id.in_stock_tv).setOnClickListener(this);
		Navigation.findViewById(R.id.classification_layout).setOnClickListener(
				this);

		pullgrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first non-zero window Y of the header bar is stored as top, its resting
				// position.
				int loc[] = new int[2];
				headNavigation.getLocationInWindow(loc);
				final int x = loc[0];
				final int y = loc[1];
				if (y != 0 && top == 0) {
					top = y;
				} else {
					if (loadimg && top != last_top) {
						// While the header bar is at or above top, the fixed bar shows and the
						// header is hidden; otherwise the reverse. INVISIBLE keeps the header's
						// space in the grid.
						if (y <= top) {
							if (Navigation.getVisibility() != View.VISIBLE) {
								ischange = true;
							}
							Navigation.setVisibility(View.VISIBLE);
							headview.setVisibility(View.INVISIBLE);
						} else {
							if (headview.getVisibility() != View.VISIBLE) {
								ischange = true;
							}
							headview.setVisibility(View.VISIBLE);
							Navigation.setVisibility(View.INVISIBLE);
						}
						// ischange is set only when a visibility actually flipped, so relayout and
						// redraw run once per switch, not on every scroll event.
						if (ischange) {
							ischange = false;
							refresh_layout.requestLayout();
							onViewChanged();
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_retry:// 点击重试
			viewmodel.doActivity(activityCate);
			break;
		case R.id.default_tv:// 点击默认

			// Resets the popup's selection to index 0. setSequence then greys all labels, so this
			// label turns red only afterwards.
			classificationAdapter.setNow_tv(0);
			sequence_img.setBackgroundResource(R.drawable.iv_price_arrow_bg);
			setSequence("", "", "");
			default_tv.setTextColor(Color.parseColor("#f9293b"));
			((TextView) Navigation.findViewById(R.id.default_tv))
					.setTextColor(Color.parseColor("#f9293b"));
			break;
		case R.id.price_up_layout:// 点击升降序
			classificationAdapter.setNow_tv(0);
			// Taps alternate: the first sorts by "pri" with "1" and shows the up arrow, the next
			// uses "0" with the down arrow, and so on. Both bars' arrows are kept in step.
			if (SequenceType) {
				setSequence("pri", "1", "");
				((ImageView) Navigation.findViewById(R.id.sequence_img))
						.setBackgroundResource(R.drawable.iv_arrow_up_red_bg);
				sequence_img
						.setBackgroundResource(R.drawable.iv_arrow_up_red_bg);
				SequenceType = false;

			} else {
				setSequence("pri", "0", "");
				((ImageView) Navigation.findViewById(R.id.sequence_img))
						.setBackgroundResource(R.drawable.iv_arrow_down_red_bg);
				sequence_img
						.setBackgroundResource(R.drawable.iv_arrow_down_red_bg);
				SequenceType = true;

			}
			price_up_tv.setTextColor(Color.parseColor("#f9293b"));
			((TextView) Navigation.findViewById(R.id.price_up_tv))
					.setTextColor(Color.parseColor("#f9293b"));
			break;
		case R.id.in_stock_tv:// 点击只看有货
			classificationAdapter.setNow_tv(0);
			sequence_img.setBackgroundResource(R.drawable.iv_price_arrow_bg);
			textinitialization();
			// Adds a JSON fragment ending in a comma, which the view model stores as the extra
			// condition.
			setSequence("", "", "\"isava\":\"1\",");
			in_stock_tv.setTextColor(Color.parseColor("#f9293b"));
			((TextView) Navigation.findViewById(R.id.in_stock_tv))
					.setTextColor(Color.parseColor("#f9293b"));
			break;
		case R.id.classification_layout:// 点击分类
			// Only highlights the label and opens the popup 2 pixels below the tapped view; the
			// request is made later by the adapter's click callback.
			sequence_img.setBackgroundResource(R.drawable.iv_price_arrow_bg);
			textinitialization();
			classification_tv.setTextColor(Color.parseColor("#f9293b"));
			((TextView) Navigation.findViewById(R.id.classification_tv))
					.setTextColor(Color.parseColor("#f9293b"));
			popupWindow.showAsDropDown(v, 0, 2);
			break;
		default:
			break;
		}
	}

	// 初始化pup
	private void PopupClassification() {
		contentView = (GridView) LayoutInflater.from(getActivity()).inflate(
				R.layout.pup_classification, null);
		contentView.setAdapter(classificationAdapter);
		// The popup fills the width and takes focus, so touches outside it close it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the grid closes the popup. Returning false leaves the touch
				// unconsumed, so the grid still gets the item click.
				popupWindow.dismiss();
				return false;
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
	}

	/**
	 * 重置文字颜色
	 */
	private void textinitialization() {
		((TextView) Navigation.findViewById(R.id.default_tv))
				.setTextColor(Color.parseColor("#666666"));
		((TextView) Navigation.findViewById(R.id.price_up_tv))
				.setTextColor(Color.parseColor("#666666"));
		((TextView) Navigation.findViewById(R.id.in_stock_tv))
				.setTextColor(Color.parseColor("#666666"));
		((TextView) Navigation.findViewById(R.id.classification_tv))
				.setTextColor(Color.parseColor("#666666"));
		// Greys the labels of both bars, so the header and the fixed copy look the same.
		default_tv.setTextColor(Color.parseColor("#666666"));
		price_up_tv.setTextColor(Color.parseColor("#666666"));
		in_stock_tv.setTextColor(Color.parseColor("#666666"));
		classification_tv.setTextColor(Color.parseColor("#666666"));
	}

	@Override
	public void onDestroyView() {
		// Listeners are removed before the view model reference is dropped. The handler is cleared
		// too, so results already queued do not touch views that are being destroyed.
		viewmodel.removeListner();
		viewmodel = null;
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	private void setSequence(String SorCol, String SorTye, String other) {
		// Each call sets all three conditions, so a new choice replaces the earlier sort, filter
		// or category rather than adding to it.
		textinitialization();
		isLoard = true;
		// Clears the goods and redraws first, so old goods never show under the new condition.
		// Paging then restarts at 1.
		shoplist.clear();
		onViewChanged();
		viewmodel.setSorCol(SorCol);
		viewmodel.setSorTye(SorTye);
		viewmodel.setOther(other);
		page = 1;
		viewmodel.doShopList(page, true);
	}

	private void onViewChanged() {
		// Relayouts the header and footer before notifying the adapter, since their visibility or
		// height may have changed.
		headview.requestLayout();
		FooterView.requestLayout();
		adapter.notifyDataSetChanged();
	}
}
