/*
 * Shows one pageable list of a user's coupons for a single status, with a pull-to-refresh list, an
 * empty-state text and a retry button. setNow_state picks the status and starts the first fetch.
 * Pull-down calls Refresh, which goes back to page 1, and pull-up asks for the current page. Each
 * result arrives through the single EVENT_GET_COUPON listener, which appends rows to mList_now,
 * advances page and switches between the list, empty and error views. Adapter button callbacks
 * open a CouponDialog or navigate through PageManager, and delete must be called when the view is
 * discarded.
 */
package cn.com.ixrarex.bailianmobile.page.mycoupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.page.couponCenter.CouponDialog;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CouponListView extends LinearLayout implements CouponAdapter.CouponListener{
	private PullToRefreshListView list_coupon;
	private TextView no_coupon;
	private CouponAdapter adapter;
	private IxraRexProgressDialog dlg;
	private MyCouponViewModel mycouponviewmodel;
	private Handler handler = new Handler();
	/**
	 * Passed to the adapter at construction; rows are added and cleared in place, and each change
	 * is followed by notifyDataSetChanged.
	 */
	private List<CouponEntity> mList_now = new ArrayList<CouponEntity>();
	/**
	 * Starts at -1 so that the first setNow_state call, even with status 0, counts as a change and
	 * fetches.
	 */
	private int now_state = -1;
	/**
	 * Next page number to request: it starts at 1, goes up after each successful response and is
	 * put back to 1 by Refresh.
	 */
	private int page = 1;
	private CouponDialog dialog;
	private View layout;
	
	public CouponListView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initListener();
	}

	public CouponListView(Context context,  AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public CouponListView(Context context) {
		this(context, null);
	}

	private void init(){
		dialog = new CouponDialog(getContext());
		// Inflates the layout into this view itself, so the findViewById calls below search this
		// view's children.
		layout = LinearLayout.inflate(getContext(), R.layout.coupon_item, this);
		no_coupon = (TextView) layout.findViewById(R.id.not_coupon);
		list_coupon = (PullToRefreshListView) layout.findViewById(R.id.list_coupon);
		
		Button net_retry = (Button) layout.findViewById(R.id.net_retry);
		
	    ILoadingLayout endLabels = list_coupon
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getContext().getString(R.string.load_more));// 刚上拉时，显示的提示
		endLabels.setReleaseLabel(getContext().getString(R.string.release_load));// 上拉到一定距离时，显示的提示
		adapter = new CouponAdapter(getContext(), mList_now);
		// Retry repeats the request for the current status and page, reusing the progress dialog
		// if one already exists.
		net_retry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dlg == null) {
					dlg = IxraRexProgressDialog.createDialog(getContext());
				}
				dlg.show();
				mycouponviewmodel.getCoupon(now_state, page);
			}
		});
		list_coupon.setAdapter(adapter);
		list_coupon.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.loading));
		list_coupon
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Loading more asks for the current page, which the listener already
						// advanced after the previous response.
						mycouponviewmodel.getCoupon(now_state, page);
					}
				});
	}


	/**
	 * Clears the rows first so stale rows are not shown while page 1 loads, and turns pull-up back
	 * on because an earlier short page may have switched it off.
	 */
	public void Refresh(){
		mList_now.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		mycouponviewmodel.getCoupon(now_state, page);
		list_coupon.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initListener(){
		mycouponviewmodel = new MyCouponViewModel(getContext(), handler, AppContext.getInstance().getUserInfo().getMember_token());
		mycouponviewmodel.addEventLisenter(MyCouponViewModel.EVENT_GET_COUPON, new BLViewModelEventListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onEvent(String event, BLViewModel model,
					BLViewModel.BLViewModelResultStatus status, Object extra) {
				// Done on every response before the outcome is checked: close the spinner, end the
				// pull animation and hide the error panel.
				if (dlg != null) {
					dlg.dismiss();
				}
				list_coupon.onRefreshComplete();
		 		findViewById(R.id.net_error_layout).setVisibility(View.GONE);
				if (status.equals(BLViewModel.BLViewModelResultStatus.SUCCESS) && extra != null) {
					List<CouponEntity> list =  (List<CouponEntity>) extra;
					// Incremented even for an empty page, so the next pull-up after an empty
					// result asks for the page after it.
					page++;
					// An empty page with no rows loaded yet means this status has no coupons; an
					// empty page after earlier rows only ends the loading.
					if (list.size() == 0) {
						//到底了
						if (mList_now.size() == 0) {
							NotCoupon();
						}
 					}else {
						// The view model asks for 10 per page, so a shorter page is taken as the
						// last one and pull-up is switched off; for example 7 rows on page 2 leave
						// only pull-down.
						if (list.size() < 10) {
							list_coupon.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						HasCoupon();
						mList_now.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}else {
					// The error panel replaces the list only when it is empty; with rows already
					// shown the failure is only a toast. A SUCCESS that carries null reaches
					// neither branch and only closes the spinner.
					if (status.equals(BLViewModel.BLViewModelResultStatus.FAILED)) {
						String error = (String) extra;
						if (mList_now.size() == 0) {
							findViewById(R.id.net_error_layout).setVisibility(View.VISIBLE);
						}
						BLToast.showToast(getContext(), error);
					}
				}
			}
		});
	}

	/**
	 * The visibility check makes repeated calls do nothing.
	 */
	private void NotCoupon(){
		if (list_coupon.getVisibility() != View.GONE) {
			list_coupon.setVisibility(View.GONE);
			no_coupon.setVisibility(View.VISIBLE);
		}
	}
	
	private void HasCoupon(){
		if (list_coupon.getVisibility() != View.VISIBLE) {
			list_coupon.setVisibility(View.VISIBLE);
			no_coupon.setVisibility(View.GONE);
		}
	}
	public int getNow_state() {
  		return now_state;
	}

	/**
	 * Setting the same status again does nothing. Otherwise the adapter gets the new status, and a
	 * fetch runs only when no rows are loaded. Status 0 is the only one that gets this view as the
	 * button listener and a progress dialog.
	 */
	public void setNow_state(int now_state) {
		if (this.now_state != now_state) {
			this.now_state = now_state;
			adapter.setState(now_state);
			if (mList_now.size() == 0) {
				if (now_state == 0) {
					adapter.setListener(this);
   					dlg = IxraRexProgressDialog.createDialog(getContext());
 					dlg.show();
				}
				mycouponviewmodel.getCoupon(this.now_state, page);
			}
		}
	}

	@Override
	public void OnRule(CouponEntity entity) {
		dialog.setTitle(getContext().getString(R.string.rule));
		DialogShow(entity);
	}

	@Override
	public void OnRight(CouponEntity entity) {
	  // Coupon type "10" goes to the home page. Otherwise jump type "1" opens the jump value in a
	  // web view, and any other coupon opens the product list keyed by template id and name joined
	  // by an underscore. The casts require the view to have been built with an Activity context.
	  if ("10".equals(entity.getCouponTypeId())) {
 		PageManager.getInstance().navigate( (Activity)getContext(), "Main", "home");
		}else if ("1".equals(entity.getJumpType())) {
			JsonObject jObject = new JsonObject();
			jObject.addProperty("url", entity.getJumpValue());
			jObject.addProperty("title", entity.getCouponName());
			PageManager.getInstance().navigate( (Activity)getContext(), "webview", jObject.toString());
		}else {
 			JsonObject jObject = new JsonObject();
 			jObject.addProperty("datainfo", entity.getCouponTemplateId()+"_"+entity.getCouponName());
 			PageManager.getInstance().navigate( (Activity)getContext(), "getcouponproducts", jObject.toString() );
 			
		}
		
	}

	@Override
	public void OnLeft(CouponEntity entity) {
		dialog.setTitle(getContext().getString(R.string.scan_code_to_use_for_stores));
		DialogShow(entity);
	}

	/**
	 * Does nothing while the dialog is already open, so a second tap cannot overwrite what it
	 * shows.
	 */
	private void DialogShow(CouponEntity entity){
		if (!dialog.isShowing()) {
			// Type "12" always shows the coupon code; for other types a scope of "1" blanks the QR
			// string and any other scope shows the code.
			if ("12".equals(entity.getCouponTypeId())) {
				dialog.setStr_QR_code(entity.getCouponCode());
			}else {
				if ("1".equals(entity.getCouponScope())) {
					dialog.setStr_QR_code("");
					
				}else {
					dialog.setStr_QR_code(entity.getCouponCode());
				}
			}
			dialog.setRule(entity.getCouponDesc());
			String Start_time = entity.getEffectiveTime();
			// Keeps only the part before the first space and turns dashes into dots, so a
			// "yyyy-MM-dd HH:mm:ss" value becomes "yyyy.MM.dd". An empty value, or one without a
			// space, is used unchanged.
			if (!TextUtils.isEmpty(Start_time) && (Start_time.indexOf(" ") != -1)) {
				Start_time = Start_time.substring(0, Start_time.indexOf(" "));
				Start_time = Start_time.replaceAll("-", ".");
			}
			
			String End_time = entity.getExpireTime();
			if (!TextUtils.isEmpty(End_time) && (End_time.indexOf(" ") != -1)) {
				End_time = End_time.substring(0, End_time.indexOf(" "));
				End_time = End_time.replaceAll("-", ".");
			}
			
			dialog.setTime(Start_time+"-"+End_time);
			dialog.show();
		}
		
		
	}

	public List<CouponEntity> getmList_now() {
		return mList_now;
	}

	/**
	 * Appends the given rows to the current ones rather than replacing them.
	 */
	public void setmList_now(List<CouponEntity> mList_now) {
		this.mList_now.addAll(mList_now);
		adapter.notifyDataSetChanged();
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Detaches from the view model and drops pending handler messages; after this the view model
	 * and handler are null, so the view must not fetch again.
	 */
	public void delete(){
		dialog.dismiss();
		mycouponviewmodel.removeListner();
		mycouponviewmodel = null;
		handler.removeCallbacksAndMessages(null);
		handler = null;
		dlg = null;
	}
}
