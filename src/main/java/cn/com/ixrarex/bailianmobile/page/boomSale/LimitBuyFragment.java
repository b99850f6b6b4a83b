/*
 * Shows a limited-time sale screen split into five daily slots starting at 0, 9, 13, 17 and 21
 * o'clock, each with its own product grid. onCreateView builds the views, creates the view model
 * and registers its two listeners, then calls doActivity. The activity result stores TimeList,
 * picks the current slot from the first activity's date, and asks for page 1 of that slot's
 * products. Each product result is appended to the cache of the slot in `now` and shown through
 * the one shared adapter. Tapping a slot tab either reuses that slot's cache or fetches it, with
 * `page` and NoData tracking paging for whichever slot is shown.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One onClick serves the slot tabs of both slot bars and the retry button; the other views given
 * this listener match no case, so taps on them do nothing.
 */
public class LimitBuyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Slot bar in the fragment layout, shown pinned above the grid once the header's own bar
	 * scrolls up to its first recorded position.
	 */
	private View head_time;
	/**
	 * The copy of the slot bar inside the grid header; its window Y drives the swap between the
	 * two bars.
	 */
	private View headviewtime;
	/**
	 * Grid header holding the title image, one slot bar and the empty-goods layout.
	 */
	private View headview; // 头部
	private PullToRefreshLayout refresh_layout;
	private PullableGridViewWithHeaderAndFooter pullgrid;
	private View FooterView; // 尾部
	/**
	 * Passed to the view model; anything still queued on it is dropped in onDestroyView.
	 */
	private Handler handler = new Handler();
	private LimitBuyAdapter adapter;// 适配器
	private LimitBuyViewModel viewmodel;
	/**
	 * Passed to the view model constructor; read back from the arguments in onCreateView.
	 */
	private int activityCate;
	/**
	 * Next 1-based page to request for the shown slot; raised after each non-empty result and
	 * recomputed when switching to a cached slot.
	 */
	private int page = 1;
	/**
	 * Selected slot index 0 to 4, mapped to 0, 9, 13, 17 and 21 o'clock by getActNo,
	 * setAdapterHour, nowAdapter and noActNo.
	 */
	private int now = 0;// 现在是那个时间
	/**
	 * Each initTopView call reassigns the five tab fields, so after both calls they point at
	 * head_time's tabs.
	 */
	private LinearLayout thirteen, twenty_one, nine, seventeen, zero, errorview;
	/**
	 * Stays null until the first activity result with data; getActNo returns "" while it is null.
	 */
	private List<ActivityEntity> TimeList;// 返回的活动List
	/**
	 * True means more pages may follow; load-more only sends a request while it is true.
	 */
	private boolean NoData = true; // 判断是否有更多的数据
	private RelativeLayout goods_preparation_layout;
	private Button net_retry;// 重试

	private ImageView title_img;// 标题图片

	/**
	 * Screen width in pixels, used to scale the title image to full width.
	 */
	private int dmwidth; // 图片宽度

	/**
	 * Set once the title image has its final size; until then the scroll listener never swaps the
	 * bars, since the header height can still change.
	 */
	private boolean loadimg = false;

	private int last_top;

	/**
	 * Set when a swap really changes a visibility, so the relayout runs only then.
	 */
	private boolean ischange = false;

	/**
	 * Per-slot caches of the rows already loaded, kept across slot switches so revisiting a slot
	 * can reuse them.
	 */
	private List<List<ShopEntity>> zero_tv_list = new ArrayList<List<ShopEntity>>();

	private List<List<ShopEntity>> nine_tv_list = new ArrayList<List<ShopEntity>>();

	private List<List<ShopEntity>> thirteen_tv_list = new ArrayList<List<ShopEntity>>();

	private List<List<ShopEntity>> seventeen_tv_list = new ArrayList<List<ShopEntity>>();

	private List<List<ShopEntity>> twenty_one_tv_list = new ArrayList<List<ShopEntity>>();

	/**
	 * First nonzero window Y of the header's slot bar, used as the threshold for pinning.
	 */
	private int top = 0; // 当前view的Y值

	/**
	 * Static, so the hour parsed in initTopView is shared by every instance; it stays at its old
	 * value when parsing fails.
	 */
	public static int now_hour;

	public static int limit_buy = 6;

	/**
	 * Used when the system re-creates the fragment; the category then comes from the arguments set
	 * by the other constructor.
	 */
	public LimitBuyFragment() {
	}

	public LimitBuyFragment(int activityCate) {
		super();
		this.activityCate = activityCate;
		// Kept in the arguments, so a fragment the system re-creates with the empty constructor
		// loads the same category.
		setArguments(new Bundle());
		getArguments().putInt("activityCate", activityCate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the category from the arguments so both constructors lead to the same value.
		activityCate = getArguments().getInt("activityCate");
		View rtnview = inflater.inflate(R.layout.fragment_limitbuy, container,
				false);
		// initView must run first because the listeners use the adapter, header and footer;
		// initListener creates the view model that initListener1 needs, and initListener1 starts
		// the request only after both listeners are registered.
		initView(inflater, rtnview);
		initListener();
		initListener1();
		dmwidth = getResources().getDisplayMetrics().widthPixels;
		return rtnview;
	}

	/**
	 * Registers the product-page listener, sets the member ID when logged in, and starts the chain
	 * with doActivity.
	 */
	private void initListener1() {
		viewmodel.addEventLisenter(LimitBuyViewModel.QUERY_BACTIVITY_PRODUCT,
				new BLViewModelEventListener() {
					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModel.BLViewModelResultStatus status, Object extra) {
						if (BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status)) { // 接口请求成功
							// A success with no data appends nothing and re-points the adapter at
							// the current slot's cache; an empty grid stops paging and shows the
							// empty-goods layout, otherwise the footer marks the end.
							if (extra == null) { // 没有数据
								List<List<ShopEntity>> ShopList = new ArrayList<List<ShopEntity>>();
								nowAdapter(ShopList);
								if (adapter.getCount() == 0) { // 没有商品
									NoData = false;// 没有更多的数据
									goods_preparation_layout
											.setVisibility(View.VISIBLE);

								} else { // 有商品

									FooterView.setVisibility(View.VISIBLE);
								}
							} else { // 有数据
								goods_preparation_layout
										.setVisibility(View.GONE);

								// Counts the page just received, so the next load-more asks for
								// the one after it.
								page++;
								List<List<ShopEntity>> BuyList = (List<List<ShopEntity>>) extra;
								nowAdapter(BuyList);
								// Pages hold up to 10 rows, so a short page is the last: 7 rows on
								// page 2 stop paging and show the footer.
								if (BuyList.size() < 10) { // 加载完毕
									NoData = false;
									FooterView.setVisibility(View.VISIBLE);
								}
							}
							// The same listener answers both a pull-to-refresh and a load-more, so
							// both are closed; 0 is passed on success and 1 on failure.
							refresh_layout.loadmoreFinish(0);
							refresh_layout.refreshFinish(0);
						} else {
							// On failure the extra is taken as an error message and shown only
							// when non-empty.
							String error = (String) extra;
							if (!TextUtils.isEmpty(error)) {
								BLToast.showToast(getActivity(), error);
							}
							List<List<ShopEntity>> ShopList = new ArrayList<List<ShopEntity>>();
							nowAdapter(ShopList);
							if (adapter.getCount() == 0) { // 没有商品
								NoData = false;// 没有更多的数据
								goods_preparation_layout
										.setVisibility(View.VISIBLE);
							}
							refresh_layout.loadmoreFinish(1);
							refresh_layout.refreshFinish(1);
						}

						onViewChanged();
					}
				});
		// The member ID must be set before doActivity so the first requests carry it.
		if (AppContext.getInstance().isLogin()) {
			// 设置会员ID
			viewmodel.setMemberid(AppContext.getInstance().getUserInfo()
					.getMember_id());
		}
		// Its result arrives as QUERY_BACTIVITY_LIST, handled by the listener from initListener.
		viewmodel.doActivity();
	}

	/**
	 * Builds the grid with header and footer, wires pull-to-refresh and load-more, and installs
	 * the scroll listener that swaps the two slot bars.
	 */
	private void initView(LayoutInflater inflater, View rtnview) {
		head_time = rtnview.findViewById(R.id.head_time);
		refresh_layout = (PullToRefreshLayout) rtnview
				.findViewById(R.id.refresh_layout);

		errorview = (LinearLayout) rtnview.findViewById(R.id.net_error_layout);
		net_retry = (Button) rtnview.findViewById(R.id.net_retry);

		pullgrid = (PullableGridViewWithHeaderAndFooter) rtnview
				.findViewById(R.id.pullgrid);
		// Inflated against the grid without attaching, so it gets the grid's layout params before
		// being added as a header.
		headview = inflater.inflate(R.layout.limitbuy_head, pullgrid, false);
		pullgrid.addHeaderView(headview);

		FooterView = inflater.inflate(R.layout.limitbuy_bottom_layout,
				pullgrid, false);
		pullgrid.addFooterView(FooterView);

		// Both slot bars use the same view IDs, so initTopView and NavigationChange can style
		// either one with the same lookups.
		headviewtime = headview.findViewById(R.id.head_time);
		goods_preparation_layout = (RelativeLayout) headview
				.findViewById(R.id.goods_preparation_layout);
		title_img = (ImageView) headview.findViewById(R.id.title_img);
		refresh_layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh restarts the current slot from page 1 and needs an activity for the
				// slot. Otherwise the pull is simply closed.
				if (!TextUtils.isEmpty(getActNo())) {

					// Resets paging and empties the shown list before asking for page 1 again.
					FooterView.setVisibility(View.GONE);
					NoData = true;
					page = 1;
					adapter.getmList().clear();
					viewmodel.doShopList(
							getActNo(), page,false);
					onViewChanged();
				} else {
					pullToRefreshLayout.refreshFinish(0);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

				// Continues with the current `page` of the shown slot only while more pages may
				// follow.
				if (NoData) {
					viewmodel.doShopList(
							getActNo(), page,false);
				} else {
					pullToRefreshLayout.loadmoreFinish(0);
				}
			}
		});

		net_retry.setOnClickListener(this);
		refresh_layout.setOnClickListener(this);
		headview.setOnClickListener(this);
		FooterView.setOnClickListener(this);

		// Starts with an empty list; nowAdapter, noActNo and SwitchingList later point it at a
		// slot cache.
		adapter = new LimitBuyAdapter(new ArrayList<List<ShopEntity>>(),
				getActivity());
        pullgrid.setAdapter(adapter);

		pullgrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first nonzero reading becomes `top`; later readings compare against it once
				// the image is loaded. If top is 300 and the loaded image pushes y to 700, the
				// header shows; after scrolling until y is 300 or less, the pinned bar shows and
				// the header turns INVISIBLE, keeping its space so grid rows don't jump.
				int[] location = new int[2];
				headviewtime.getLocationInWindow(location);
				int x = location[0];// 获取组件当前位置的X坐标
				int y = location[1];// 获取组件当前位置的Y坐标
				if (y != 0 && top == 0) {
					top = y;
				} else if (loadimg && top != last_top) {
					if (y <= top) {
						if (head_time.getVisibility() != View.VISIBLE) {
							ischange = true;
						}
						head_time.setVisibility(View.VISIBLE);
						headview.setVisibility(View.INVISIBLE);
					} else {
						if (headview.getVisibility() != View.VISIBLE) {
							ischange = true;
						}
						headview.setVisibility(View.VISIBLE);
						head_time.setVisibility(View.INVISIBLE);
					}
					// Relayout and refresh only when a visibility actually changed, not on every
					// scroll event.
					if (ischange) {
						ischange = false;
						refresh_layout.requestLayout();
						onViewChanged();
					}
				}
			}
		});
		onViewChanged();
	}

	/**
	 * Creates the view model and registers the listener for the activity list, which sets the slot
	 * bars and starts the first product request.
	 */
	private void initListener() {
		viewmodel = new LimitBuyViewModel(handler, getActivity(), activityCate);
		viewmodel.addEventLisenter(LimitBuyViewModel.QUERY_BACTIVITY_LIST,
				new BLViewModelEventListener() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onEvent(String event, BLViewModel model,
							BLViewModel.BLViewModelResultStatus status, Object extra) {
						if (BLViewModel.BLViewModelResultStatus.SUCCESS.equals(status)
								&& extra != null) {
							// Success with data: the error view is hidden and both slot bars are
							// styled from the first activity's date, which also sets `now`.
							errorview.setVisibility(View.GONE);
							TimeList = (List<ActivityEntity>) extra;
							initTopView(
									headview,
									TimeList.get(0).getCdate());
							initTopView(
									head_time,
									TimeList.get(0)
											.getCdate());

							// With no activity for the current slot, the empty-goods layout is
							// shown instead of sending a request.
							String actNo = getActNo();
							if (TextUtils.isEmpty(actNo)) {
								noActNo();
							} else {
								viewmodel.doShopList(actNo, 1, true);
							}

							// The title image is the first picture of the first activity.
							ImageLoader
									.getInstance()
									.displayImage(
											TimeList.get(0).getPics().get(0)
													.getPicUrl(),
											title_img,
											new ImageLoadingListener() {

												WeakReference<Context> weak;

												@Override
												public void onLoadingStarted(
														String arg0, View view) {
													// Captured when loading starts; the resize below is
													// skipped once the activity is gone, and the weak
													// reference does not keep it reachable.
													weak = new WeakReference<Context>(
															getActivity());
												}

												@Override
												public void onLoadingFailed(
														String arg0, View arg1,
														FailReason arg2) {
												}

												@Override
												public void onLoadingComplete(
														String arg0, View view,
														Bitmap rtnbitmap) {
													Context context = weak.get();
													if (context != null) {
														ImageView img = (ImageView) view;
														int width = dmwidth;
														int rtnwidth = rtnbitmap
																.getWidth();
														int rtnheight = rtnbitmap
																.getHeight();
														// Keeps the aspect ratio at full screen width: a
														// 750x300 bitmap on a 1080-pixel screen gives 1080 /
														// 750 * 300 = 432 pixels high.
														float height = (float) width
																/ rtnwidth
																* rtnheight;
														ViewGroup.LayoutParams para = view
																.getLayoutParams();
														para.height = (int) height;
														para.width = width;
														img.setLayoutParams(para);
														// Lets the scroll listener start swapping the bars
														// now that the header height is final.
														loadimg = true;
														onViewChanged();
													}
												}

												@Override
												public void onLoadingCancelled(
														String arg0, View view) {
												}
											});
						} else if (BLViewModel.BLViewModelResultStatus.SUCCESS
								.equals(status) && extra == null) {
							// Success without data falls back to the device clock, formatted in
							// the same pattern so initTopView can pick the slot from it.
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							System.setProperty("user.timezone", "GMT+8");
							Calendar cal = Calendar.getInstance();
							String time_str = formatter.format(cal.getTime());
							initTopView(headview, time_str);
							initTopView(head_time, time_str);
							noActNo();
						} else {
							// Failure shows the error view, whose retry button calls doActivity
							// again.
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
	 * Parses the time string, stores its hour, selects `now` and styles the given bar: tabs before
	 * the current slot get the opened_grab text, the current one the highlight color, snapping_up
	 * text and marker image. At 14:30 `now` becomes 2, tabs 0 and 9 read opened_grab and tab 13 is
	 * highlighted.
	 */
	@SuppressLint("SimpleDateFormat")
	private void initTopView(View view, String str_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(str_time);
			Time t = new Time();
			// Time.set takes epoch milliseconds and gives the hour in the default time zone.
			t.set(date.getTime());
			now_hour = t.hour;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TextView zero_tv = (TextView) view.findViewById(R.id.zero_tv);
		TextView nine_tv = (TextView) view.findViewById(R.id.nine_tv);
		TextView thirteen_tv = (TextView) view.findViewById(R.id.thirteen_tv);
		TextView seventeen_tv = (TextView) view.findViewById(R.id.seventeen_tv);
		TextView twenty_one_tv = (TextView) view
				.findViewById(R.id.twenty_one_tv);
		TextView zero_time = (TextView) view.findViewById(R.id.zero_time);
		TextView nine_time = (TextView) view.findViewById(R.id.nine_time);
		TextView thirteen_time = (TextView) view.findViewById(R.id.thirteen_time);
		TextView seventeen_timne = (TextView) view
				.findViewById(R.id.seventeen_time);
		TextView twenty_one_time = (TextView) view
				.findViewById(R.id.twenty_one_time);
		zero = (LinearLayout) view.findViewById(R.id.zero);
		nine = (LinearLayout) view.findViewById(R.id.nine);
		thirteen = (LinearLayout) view.findViewById(R.id.thirteen);
		seventeen = (LinearLayout) view.findViewById(R.id.seventeen);
		twenty_one = (LinearLayout) view.findViewById(R.id.twenty_one);
		// Slot boundaries: hours 0-8 give 0, 9-12 give 1, 13-16 give 2, 17-20 give 3 and 21-23
		// give 4.
		if (now_hour < 9) {
			now = 0;
			zero.setBackgroundColor(Color.parseColor("#f9293b"));
			zero_tv.setText(getActivity().getString(R.string.snapping_up));
			zero_tv.setTextColor(Color.parseColor("#ffffff"));
			view.findViewById(R.id.zero_img).setVisibility(View.VISIBLE);
			zero_time.setTextColor(Color.parseColor("#ffffff"));
		} else if (now_hour < 13) {
			now = 1;
			zero_tv.setText(getActivity().getString(R.string.opened_grab));
			zero_tv.setTextColor(Color.parseColor("#ffffff"));

			nine.setBackgroundColor(Color.parseColor("#f9293b"));
			nine_tv.setText(getActivity().getString(R.string.snapping_up));
			nine_tv.setTextColor(Color.parseColor("#ffffff"));
			view.findViewById(R.id.nine_img).setVisibility(View.VISIBLE);
			zero_time.setTextColor(Color.parseColor("#ffffff"));
			nine_time.setTextColor(Color.parseColor("#ffffff"));
		} else if (now_hour < 17) {
			now = 2;
			zero_tv.setText(getActivity().getString(R.string.opened_grab));
			zero_tv.setTextColor(Color.parseColor("#ffffff"));

			nine_tv.setText(getActivity().getString(R.string.opened_grab));
			nine_tv.setTextColor(Color.parseColor("#ffffff"));

			thirteen.setBackgroundColor(Color.parseColor("#f9293b"));
			thirteen_tv.setText(getActivity().getString(R.string.snapping_up));
			thirteen_tv.setTextColor(Color.parseColor("#ffffff"));
			view.findViewById(R.id.thirteen_img).setVisibility(View.VISIBLE);
			zero_time.setTextColor(Color.parseColor("#ffffff"));
			nine_time.setTextColor(Color.parseColor("#ffffff"));
			thirteen_time.setTextColor(Color.parseColor("#ffffff"));
		} else if (now_hour < 21) {
			now = 3;
			zero_tv.setText(getActivity().getString(R.string.opened_grab));
			zero_tv.setTextColor(Color.parseColor("#ffffff"));

			nine_tv.setText(getActivity().getString(R.string.opened_grab));
			nine_tv.setTextColor(Color.parseColor("#ffffff"));

			thirteen_tv.setText(getActivity().getString(R.string.opened_grab));
			thirteen_tv.setTextColor(Color.parseColor("#ffffff"));

			seventeen.setBackgroundColor(Color.parseColor("#f9293b"));
			seventeen_tv.setText(getActivity().getString(R.string.snapping_up));
			seventeen_tv.setTextColor(Color.parseColor("#ffffff"));
			view.findViewById(R.id.seventeen_img).setVisibility(View.VISIBLE);
			zero_time.setTextColor(Color.parseColor("#ffffff"));
			nine_time.setTextColor(Color.parseColor("#ffffff"));
			thirteen_time.setTextColor(Color.parseColor("#ffffff"));
			seventeen_timne.setTextColor(Color.parseColor("#ffffff"));
		} else {
			now = 4;
			zero_tv.setText(getActivity().getString(R.string.opened_grab));
			zero_tv.setTextColor(Color.parseColor("#ffffff"));

			nine_tv.setText(getActivity().getString(R.string.opened_grab));
			nine_tv.setTextColor(Color.parseColor("#ffffff"));

			thirteen_tv.setText(getActivity().getString(R.string.opened_grab));
			thirteen_tv.setTextColor(Color.parseColor("#ffffff"));

			seventeen_tv.setText(getActivity().getString(R.string.opened_grab));
			seventeen_tv.setTextColor(Color.parseColor("#ffffff"));

			twenty_one.setBackgroundColor(Color.parseColor("#f9293b"));
			twenty_one_tv.setText(getActivity()
					.getString(R.string.snapping_up));
			twenty_one_tv.setTextColor(Color.parseColor("#ffffff"));
			zero_time.setTextColor(Color.parseColor("#ffffff"));
			nine_time.setTextColor(Color.parseColor("#ffffff"));
			thirteen_time.setTextColor(Color.parseColor("#ffffff"));
			seventeen_timne.setTextColor(Color.parseColor("#ffffff"));
			twenty_one_time.setTextColor(Color.parseColor("#ffffff"));
			view.findViewById(R.id.twenty_one_img).setVisibility(View.VISIBLE);
		}
		// Called for each bar, and since the IDs are shared, the same onClick cases serve taps in
		// either bar.
		zero.setOnClickListener(this);
		nine.setOnClickListener(this);
		thirteen.setOnClickListener(this);
		seventeen.setOnClickListener(this);
		twenty_one.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tab switches only when it differs from the current slot or the current slot's cache is
		// empty, which refetches it; tapping 13 while slot 2 holds 20 rows does nothing.
		switch (v.getId()) {
		case R.id.zero:
			if (now != 0 || zero_tv_list.size() == 0) {
				now = 0;
				SwitchingList(zero_tv_list);
			}
			break;
		case R.id.nine:
			if (now != 1 || nine_tv_list.size() == 0) {
				now = 1;
				SwitchingList(nine_tv_list);
			}
			break;
		case R.id.thirteen:
			if (now != 2 || thirteen_tv_list.size() == 0) {
				now = 2;
				SwitchingList(thirteen_tv_list);
			}
			break;
		case R.id.seventeen:
			if (now != 3 || seventeen_tv_list.size() == 0) {
				now = 3;
				SwitchingList(seventeen_tv_list);
			}
			break;
		case R.id.twenty_one:
			if (now != 4 || twenty_one_tv_list.size() == 0) {
				now = 4;
				SwitchingList(twenty_one_tv_list);
			}
			break;
		case R.id.net_retry:
			// Reloads the activity list, which then restarts the product request for the current
			// slot.
			viewmodel.doActivity();
			break;
		}
	}

	// 没有数据源
	private void noActNo() {
		FooterView.setVisibility(View.GONE);
		goods_preparation_layout.setVisibility(View.VISIBLE);
		switch (now) {
		case 0:
			adapter.setmList(zero_tv_list);
			break;
		case 1:
			adapter.setmList(nine_tv_list);
			break;
		case 2:
			adapter.setmList(thirteen_tv_list);
			break;
		case 3:
			adapter.setmList(seventeen_tv_list);
			break;
		case 4:
			adapter.setmList(twenty_one_tv_list);
			break;
		}
		adapter.notifyDataSetChanged();
	}

	// 切換list
	private void SwitchingList(List<List<ShopEntity>> tv_list) {
		// A pull of the slot before ends here, as its answer is dropped (LimitBuyViewModel).
		refresh_layout.loadmoreFinish(0);
		refresh_layout.refreshFinish(0);
		setAdapterHour();
		NavigationChange();
		goods_preparation_layout.setVisibility(View.GONE);
		FooterView.setVisibility(View.GONE);
		// An empty cache is fetched from page 1 with the grid scrolled to the top; without an
		// activity for the slot the empty-goods state is shown.
		if (tv_list.size() == 0) {
			List<List<ShopEntity>> ShopList = new ArrayList<List<ShopEntity>>();
			String actNo = getActNo();
			if (TextUtils.isEmpty(actNo)) {
				noActNo();
			} else {
				NoData = true;
				page = 1;
				pullgrid.setSelection(0);
				viewmodel.doShopList(actNo, page, true);
			}
		} else {
			adapter.setmList(tv_list);
			adapter.notifyDataSetChanged();
			// A cached size that isn't a multiple of 10 ended on a short page; otherwise the next
			// page follows from the size, so 20 rows resume at page 3 and 23 rows show the footer.
			if (tv_list.size() % 10 != 0) { // 已经加载结束
				FooterView.setVisibility(View.VISIBLE);
				NoData = false;
			} else { // 没加载结束
				page = tv_list.size() / 10 + 1;
				NoData = true;
			}
		}
	}

	@Override
	public void onDestroyView() {
		viewmodel.removeListner();
		viewmodel = null;
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * Appends a page to the cache of whichever slot is in `now` when the result arrives and shows
	 * that cache; an empty list only re-points the adapter.
	 */
	private void nowAdapter(List<List<ShopEntity>> BuyList) {
		setAdapterHour();
		switch (now) {
		case 0:
			zero_tv_list.addAll(BuyList);
			adapter.setmList(zero_tv_list);
			break;
		case 1:
			nine_tv_list.addAll(BuyList);
			adapter.setmList(nine_tv_list);
			break;
		case 2:
			thirteen_tv_list.addAll(BuyList);
			adapter.setmList(thirteen_tv_list);
			break;
		case 3:
			seventeen_tv_list.addAll(BuyList);
			adapter.setmList(seventeen_tv_list);
			break;
		case 4:
			twenty_one_tv_list.addAll(BuyList);
			adapter.setmList(twenty_one_tv_list);
			break;
		}
		onViewChanged();
	}

	// 刷新view
	private void onViewChanged() {
		headview.requestLayout();
		FooterView.requestLayout();
		adapter.notifyDataSetChanged();
	}

	// 返回对应时间段的actno
	private String getActNo() {
		String time = "";
		switch (now) {
		case 0:
			time = "00:00:00";
			break;
		case 1:
			time = "09:00:00";
			break;
		case 2:
			time = "13:00:00";
			break;
		case 3:
			time = "17:00:00";
			break;
		case 4:
			time = "21:00:00";
			break;
		}

		if (null != TimeList) {
			for (ActivityEntity activity : TimeList) {
				if (activity.getTimeList().get(0).getStartDate()
						.endsWith(time)) {
					return activity.getActNo();
				}
			}
		}

		return "";

	}

	// 更换导航栏颜色
	private void NavigationChange() {
		// 原状态
		headview.findViewById(R.id.zero).setBackgroundColor(
				Color.parseColor("#000000"));
		headview.findViewById(R.id.nine).setBackgroundColor(
				Color.parseColor("#000000"));
		headview.findViewById(R.id.thirteen).setBackgroundColor(
				Color.parseColor("#000000"));
		headview.findViewById(R.id.seventeen).setBackgroundColor(
				Color.parseColor("#000000"));
		headview.findViewById(R.id.twenty_one).setBackgroundColor(
				Color.parseColor("#000000"));

		head_time.findViewById(R.id.zero).setBackgroundColor(
				Color.parseColor("#000000"));
		head_time.findViewById(R.id.nine).setBackgroundColor(
				Color.parseColor("#000000"));
		head_time.findViewById(R.id.thirteen).setBackgroundColor(
				Color.parseColor("#000000"));
		head_time.findViewById(R.id.seventeen).setBackgroundColor(
				Color.parseColor("#000000"));
		head_time.findViewById(R.id.twenty_one).setBackgroundColor(
				Color.parseColor("#000000"));

		headview.findViewById(R.id.zero_img).setVisibility(View.INVISIBLE);
		headview.findViewById(R.id.nine_img).setVisibility(View.INVISIBLE);
		headview.findViewById(R.id.thirteen_img).setVisibility(View.INVISIBLE);
		headview.findViewById(R.id.seventeen_img).setVisibility(
				View.INVISIBLE);
		headview.findViewById(R.id.twenty_one_img).setVisibility(
				View.INVISIBLE);

		head_time.findViewById(R.id.zero_img).setVisibility(View.INVISIBLE);
		head_time.findViewById(R.id.nine_img).setVisibility(View.INVISIBLE);
		head_time.findViewById(R.id.thirteen_img).setVisibility(View.INVISIBLE);
		head_time.findViewById(R.id.seventeen_img).setVisibility(
				View.INVISIBLE);
		head_time.findViewById(R.id.twenty_one_img).setVisibility(
				View.INVISIBLE);
		switch (now) {
		case 0:
			headview.findViewById(R.id.zero).setBackgroundColor(
					Color.parseColor("#f9293b"));
			headview.findViewById(R.id.zero_img).setVisibility(View.VISIBLE);

			head_time.findViewById(R.id.zero).setBackgroundColor(
					Color.parseColor("#f9293b"));
			head_time.findViewById(R.id.zero_img).setVisibility(View.VISIBLE);
			break;
		case 1:
			headview.findViewById(R.id.nine).setBackgroundColor(
					Color.parseColor("#f9293b"));
			headview.findViewById(R.id.nine_img).setVisibility(View.VISIBLE);

			head_time.findViewById(R.id.nine).setBackgroundColor(
					Color.parseColor("#f9293b"));
			head_time.findViewById(R.id.nine_img).setVisibility(View.VISIBLE);
			break;
		case 2:
			headview.findViewById(R.id.thirteen).setBackgroundColor(
					Color.parseColor("#f9293b"));
			headview.findViewById(R.id.thirteen_img).setVisibility(
					View.VISIBLE);

			head_time.findViewById(R.id.thirteen).setBackgroundColor(
					Color.parseColor("#f9293b"));
			head_time.findViewById(R.id.thirteen_img).setVisibility(
					View.VISIBLE);
			break;
		case 3:
			headview.findViewById(R.id.seventeen).setBackgroundColor(
					Color.parseColor("#f9293b"));
			headview.findViewById(R.id.seventeen_img).setVisibility(
					View.VISIBLE);

			head_time.findViewById(R.id.seventeen).setBackgroundColor(
					Color.parseColor("#f9293b"));
			head_time.findViewById(R.id.seventeen_img).setVisibility(
					View.VISIBLE);
			break;
		case 4:
			headview.findViewById(R.id.twenty_one).setBackgroundColor(
					Color.parseColor("#f9293b"));
			headview.findViewById(R.id.twenty_one_img).setVisibility(
					View.VISIBLE);

			head_time.findViewById(R.id.twenty_one).setBackgroundColor(
					Color.parseColor("#f9293b"));
			head_time.findViewById(R.id.twenty_one_img).setVisibility(
					View.VISIBLE);
			break;
		}
	}

	// 设置Adapter的选定时间
	private void setAdapterHour() {
		switch (now) {
		case 0:
			adapter.setHour(0);
			break;
		case 1:
			adapter.setHour(9);
			break;
		case 2:
			adapter.setHour(13);
			break;
		case 3:
			adapter.setHour(17);
			break;
		case 4:
			adapter.setHour(21);
			break;
		}
	}
}
