/*
 * Shows the claimable coupons as a pull-to-refresh list loaded ten at a time, and lets the user
 * claim a coupon, view its rules, share it or use it. onCreate builds the views and adapter, then
 * initViewModel registers the list and claim listeners and fires the first page request. Results
 * come back through those listeners, which append to mList, advance page and switch the pull
 * modes. mList is shared with the adapter, so every change to it is followed by
 * notifyDataSetChanged. While gologin is set, back navigation and coupon actions are blocked;
 * onRestart reloads from page one once the user is logged in.
 */
package cn.com.ixrarex.bailianmobile.page.couponCenter;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.IxraRexProgressDialog;
import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;
import cn.com.ixrarex.bailianmobile.view.widget.BLToast;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModel;
import cn.com.ixrarex.bailianmobile.viewmodel.BLViewModelEventListener;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券中心
 * 待领取优惠券
 */
public class ReceiveCouponNative extends NativePage implements View.OnClickListener,ReceiveCouponAdapter.CouponListener {
	private PullToRefreshListView list_coupon;	//能领取的优惠券列表
	private ReceiveCouponAdapter adapter;
	private TextView not_coupon;
	private List<ReceiveCouponEntity> mList;
	private CouponDialog dialog;
	private IxraRexProgressDialog dlg;
	private ReceiveCouponViewModel viewmodel;
	/**
	 * Login state read once at creation and passed to the adapter. onRestart updates the adapter
	 * but not this field.
	 */
	private boolean login;
	/**
	 * Passed to the view model and also used for the delayed login navigation. onDestroy clears
	 * its callbacks and drops it.
	 */
	private Handler handler = new Handler();
	/**
	 * The next page to request. It starts at 1 and advances only after a successful load that
	 * leaves mList non-empty, so after a failure both retry and pull-up ask for the same page
	 * again.
	 */
	private int page = 1;	//页数
	/**
	 * True during the 2-second wait before the login page opens. Back navigation and coupon
	 * actions are ignored while it is set.
	 */
	private boolean gologin = false;//是否正在跳转至登录页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_coupon_layout);
		// init must run first, because initViewModel uses the adapter and list view that init
		// creates.
		init();
		initViewModel();
        DigitalAnalyticsCommon.uploadTag(this,getString(R.string.app_receivecoupon),"APP_Coupon");
	}

	private void init(){
		mList = new ArrayList<>();
		dialog = new CouponDialog(this);
		dialog.setStr_QR_code("http://m.shop.example/h5-web/marketing/view_coupon_list.html?");
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		ImageButton back_img = (ImageButton)findViewById(R.id.back_img);
		Button net_retry = (Button) findViewById(R.id.net_retry);
		list_coupon = (PullToRefreshListView)findViewById(R.id.list_coupon);
		not_coupon = (TextView)findViewById(R.id.not_coupon);
		list_coupon.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.loading));
		// Labels for the pull-up end only (false, true = start, end), so pull-down keeps its
		// default labels.
		ILoadingLayout endLabels = list_coupon.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(getString(R.string.load_more));
		endLabels.setReleaseLabel(getString(R.string.release_load));
		//下拉刷新，上拉加载更多的监听
		list_coupon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// viewmodel is null after onDestroy, so late pulls do nothing.
				if(viewmodel != null){
					page = 1;
					mList.clear();
					adapter.notifyDataSetChanged();
					viewmodel.getReceiveCouponList(page);
					// Re-enables pull-up, which a short page may have turned off earlier.
					list_coupon.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(viewmodel != null){
					// Asks for the current value of page; the list listener appends the result and
					// advances page.
					viewmodel.getReceiveCouponList(page);
				}
			}
		});
		adapter = new ReceiveCouponAdapter(this,mList);
		adapter.setListener(this);
		back_img.setOnClickListener(this);
		net_retry.setOnClickListener(this);
		list_coupon.setAdapter(adapter);
		back.setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		//跳转至登录页面，登录后回来，刷新数据
		if(AppContext.getInstance().isLogin()){
			viewmodel.setMemberId(AppContext.getInstance().getUserInfo().getMember_id());
			viewmodel.setUserToken(AppContext.getInstance().getUserInfo().getMember_token());
			mList.clear();
			adapter.notifyDataSetChanged();
			page =1;
			viewmodel.getReceiveCouponList(page);
			adapter.setIslogin(true);
		}
		super.onRestart();
	}

	/**
	 * The listeners are registered before the first request so its result is not missed. dlg is
	 * created before that request is sent because both listeners dismiss it.
	 */
	private void initViewModel(){
		viewmodel = new ReceiveCouponViewModel(handler);
		login = AppContext.getInstance().isLogin();
		if(login){
			viewmodel.setMemberId(AppContext.getInstance().getUserInfo().getMember_id());
			viewmodel.setUserToken(AppContext.getInstance().getUserInfo().getMember_token());
		}
		adapter.setIslogin(login);
		//获取待领优惠券列表事件监听
		viewmodel.addEventLisenter(ReceiveCouponViewModel.EVENT_GET_COUPON_LIST, new BLViewModelEventListener() {
			@Override
			public void onEvent(String event, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus resultStatus, Object resultData) {
				// Runs for both outcomes, so the pull indicator always stops.
				list_coupon.onRefreshComplete();
				dlg.dismiss();
				if(resultStatus.equals(BLViewModel.BLViewModelResultStatus.SUCCESS)){
					List<ReceiveCouponEntity> list = (List<ReceiveCouponEntity>)resultData;
					findViewById(R.id.net_error_layout).setVisibility(View.GONE);
					// Matches the pageSize of 10 that the view model sends. A shorter page, e.g. 7
					// items or 0, means no more data and disables pull-up. A last page of exactly
					// 10 keeps pull-up enabled until the next request returns fewer.
					if(list.size()!=10){
						//加载完毕
						list_coupon.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					mList.addAll(list);
					adapter.notifyDataSetChanged();
					// The empty-state view appears only when nothing has been loaded at all;
					// otherwise page advances for the next pull-up.
					if(mList.size() == 0){
						NotCoupon();
					}else{
						page++;
						HasCoupon();
					}
				}else if(resultStatus.equals(BLViewModel.BLViewModelResultStatus.FAILED)){
					String ss = (String)resultData;
					// The error layout with its retry button replaces the list only when nothing
					// is shown yet. With data already listed, the failure is shown only as a
					// toast.
					if(mList.size() == 0){
						findViewById(R.id.net_error_layout).setVisibility(View.VISIBLE);
					}
					BLToast.showToast(getApplicationContext(),ss);
				}
			}
		});

		//领取优惠券事件监听
		viewmodel.addEventLisenter(ReceiveCouponViewModel.EVENT_GET_COUPON, new BLViewModelEventListener() {
			@Override
			public void onEvent(String event, BLViewModel viewModel, BLViewModel.BLViewModelResultStatus resultStatus, Object resultData) {
				dlg.dismiss();
				if(resultStatus.equals(BLViewModel.BLViewModelResultStatus.SUCCESS)){
					BLToast.showToast(ReceiveCouponNative.this,getString(R.string.coupon_receive_success));
					// The payload is the template id sent with the claim. It is matched against
					// every entry, so all entries sharing that id are marked.
					String id = (String)resultData;
					for(int i=0;i<mList.size();i++){
						if(id.equals(mList.get(i).getCouponTemplateId())){
							// 领取成功: 该券变为已领取(去使用)
							mList.get(i).setCanAcquireCoupon("N");
							// With canAcquireCoupon 'N' and isAcquiredCoupon 'Y', the entry's next
							// tap in OnRight goes to the use branch instead of claiming again.
							mList.get(i).setIsAcquiredCoupon("Y");
							adapter.notifyDataSetChanged();
						}
					}

				}else if(resultStatus.equals(BLViewModel.BLViewModelResultStatus.FAILED)){
					String ss = (String)resultData;
					BLToast.showToast(ReceiveCouponNative.this,ss);
				}
			}
		});
		dlg = IxraRexProgressDialog.createDialog(this);
		viewmodel.getReceiveCouponList(page);
		dlg.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
			case R.id.back_img:
				// Back is ignored while the page waits to open the login page.
				if(!gologin){
					PageManager.getInstance().back(ReceiveCouponNative.this,null,null);
				}
				break;
			case R.id.net_retry:
				// Retries the same page that failed, since page was not advanced.
				viewmodel.getReceiveCouponList(page);
				dlg.show();
				break;
		}
	}

	private void NotCoupon(){
		// Visibility changes only when needed, switching between the list and the empty message.
		if(list_coupon.getVisibility()!=View.GONE ){
			list_coupon.setVisibility(View.GONE);
			not_coupon.setVisibility(View.VISIBLE);
		}
	}

	private void HasCoupon(){
		if(list_coupon.getVisibility()!=View.VISIBLE ){
			list_coupon.setVisibility(View.VISIBLE);
			not_coupon.setVisibility(View.GONE);
		}
	}

	/**
	 * 使用规则
	 */
	@Override
	public void OnRule(ReceiveCouponEntity rp) {
		// The rule and share actions both open the same dialog with the coupon's description and
		// validity text, differing only in the title.
		if(!gologin){
			dialog.setTitle(getString(R.string.rule));
			DialogShow(rp);
		}
	}

	/**
	 * 分享给好友
	 */
	@Override
	public void OnLeft(ReceiveCouponEntity rp) {
		if(!gologin){
			dialog.setTitle(getString(R.string.share_friends_we_brought_together));
			DialogShow(rp);
		}
	}

	/**
	 * 立即使用
	 */
	@Override
	public void OnRight(ReceiveCouponEntity rp) {
		if(!gologin){
			// A logged-out user gets a toast and, after 2 seconds, the login page; onRestart then
			// reloads the list.
			if(AppContext.getInstance().isLogin()){
				// For a claimable coupon, the progress dialog is shown and the claim is sent; the
				// EVENT_GET_COUPON listener then updates the entry.
				if("Y".equals(rp.getCanAcquireCoupon())){
					dlg.show();
					viewmodel.getCoupon(rp.getCouponTemplateId());
				}else if("N".equals(rp.getCanAcquireCoupon())){
					if("Y".equals(rp.getIsAcquiredCoupon())){
						// For a claimed coupon, type '10' goes to the home page. Otherwise
						// jumpType '1' goes to the web view with the coupon's URL and name, and
						// any other value goes to the product page for the template.
						if("10".equals(rp.getCouponTypeId())){	//购物优惠券--直接跳转首页
							PageManager.getInstance().navigate(ReceiveCouponNative.this,"Main","home");
						}else{
							if("1".equals(rp.getJumpType())){//跳转h5
								//webview提供两个参数，一个url，一个title
								JsonObject jObject = new JsonObject();
								jObject.addProperty("url",rp.getJumpValue());
								jObject.addProperty("title",rp.getCouponName());
								PageManager.getInstance().navigate(ReceiveCouponNative.this,"webview",jObject.toString());
							}else{//跳转适用门店catid
								JsonObject jObject = new JsonObject();
								// datainfo joins the template id and the name with '_', e.g. T1
								// and Shoes give 'T1_Shoes'.
								jObject.addProperty("datainfo", rp.getCouponTemplateId()+"_"+rp.getCouponName());
								PageManager.getInstance().navigate(ReceiveCouponNative.this,"getcouponproducts",jObject.toString());
							}
						}
					}else if("N".equals(rp.getIsAcquiredCoupon())){
						// For a coupon that is neither claimable nor claimed, the user goes home
						// only when the day's count equals maxNumDay; otherwise the tap does
						// nothing.
						if(rp.getDayCouponCount() == rp.getMaxNumDay()){
							PageManager.getInstance().navigate(ReceiveCouponNative.this,"Main","home");
						}
					}
				}
			}else{
				gologin = true;
				BLToast.showToast(ReceiveCouponNative.this,getString(R.string.nologin_msg));
				// gologin is cleared just before navigating, and onDestroy removes this callback
				// if the page closes first.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gologin = false;
						PageManager.getInstance().navigate(ReceiveCouponNative.this,"login",null);
					}
				}, 2000);
			}
		}
	}

	private void DialogShow(ReceiveCouponEntity rp){
		// The content is set only when the dialog is not already open, though the title has
		// already been changed by the caller.
		if(!dialog.isShowing()){
			dialog.setRule(rp.getCouponDesc());
			dialog.setTime(rp.getEffectiveDay());
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		dialog.dismiss();
		// Drops the listeners and pending callbacks, including a queued login navigation, so no
		// result or delay reaches the destroyed page.
		if(viewmodel!=null){
			viewmodel.removeListner();
			viewmodel = null;
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		dlg=null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Hardware back is blocked for the same 2-second window as the on-screen back button.
		if(!gologin){
			super.onBackPressed();
		}
	}
}
