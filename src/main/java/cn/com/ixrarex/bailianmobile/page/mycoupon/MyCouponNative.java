/*
 * Hosts the coupon page: three CouponListView pages, for statuses 0, 1 and 2, in a ViewPager under
 * three tabs. Tabs and swipes stay in step because a tab click moves the pager and a page change
 * clicks the matching tab, with the tab's indicator visibility as the guard. The pager is built in
 * onResume only once the user is logged in. Without a login the page opens the login page once,
 * and goes back if the user returns still logged out. onRestart refreshes every list and onDestroy
 * releases each one.
 */
package cn.com.ixrarex.bailianmobile.page.mycoupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.model.AppContext;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;
import cn.com.ixrarex.bailianmobile.view.DigitalAnalyticsCommon;

import java.util.ArrayList;
import java.util.List;

public class MyCouponNative extends NativePage implements View.OnClickListener {
	
	private View view_overdue,view_yes,view_no;
	private LinearLayout layout_overdue,layout_yes,layout_no;
	private TextView txet_no,txet_overdue,txet_yes;
	private ViewPager viewpager;
	private List<CouponListView> list;
	private CoupobPagerAdapter coupobPagerAdapter;
	/**
	 * Stays true until onResume has opened the login page once.
	 */
	private boolean islogin = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon_layout);

 		init();
		
		DigitalAnalyticsCommon.uploadTag(this, this.getString(R.string.app_mycoupon), "APP_User");
	}
	
	@Override
	protected void onDestroy() {
		// list is only built once the user is logged in
		if (list != null) {
			// Each list view detaches from its view model and handler before the pager drops its
			// views.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).delete();
			}
		}
		viewpager.removeAllViews();
		super.onDestroy();
	}
	
	private void initViewPage(){
		list = new ArrayList<CouponListView>();
		CouponListView temp;
		// Pager position i holds status i. setNow_state starts each page's first fetch at once,
		// since every new view begins with status -1.
		for (int i = 0; i < 3; i++) {
			temp = new CouponListView(this);
			temp.setNow_state(i);
			list.add(temp);
		}
		coupobPagerAdapter = new CoupobPagerAdapter(list);
		viewpager.setAdapter(coupobPagerAdapter);
		// Selects the first tab and page.
		layout_no.performClick();
	}
	
	@Override
	protected void onRestart() {
		// coupobPagerAdapter is non-null only after initViewPage has run, so lists are refreshed
		// only once they exist.
		if (AppContext.getInstance().isLogin() && (coupobPagerAdapter != null)) {
			for (CouponListView couponListView : list) {
				couponListView.Refresh();
			}
		}
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		if (AppContext.getInstance().isLogin()) {
			if (coupobPagerAdapter == null) {
				initViewPage();
			}else {
				// Switches back to the first tab; onClick ignores this if that tab is already
				// selected.
				layout_no.performClick();
			}
		}else {
			// The first visit without a login opens the login page. If onResume runs again while
			// still logged out, the page is left.
			if (islogin) {
				islogin = false;
				PageManager.getInstance().navigate( this, "login", null );
			}else {
				PageManager.getInstance().back(this, null, null);
			}
		}
		
		super.onResume();
	}
	
	private void init(){
		view_overdue = findViewById(R.id.view_overdue);
		view_yes = findViewById(R.id.view_yes);
		view_no = findViewById(R.id.view_no);
		
		layout_overdue = (LinearLayout) findViewById(R.id.layout_overdue);
		layout_yes = (LinearLayout) findViewById(R.id.layout_yes);
		layout_no = (LinearLayout) findViewById(R.id.layout_no);
		
		txet_no = (TextView) findViewById(R.id.txet_no);
		txet_overdue = (TextView) findViewById(R.id.txet_overdue);
		txet_yes = (TextView) findViewById(R.id.txet_yes);
		
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		RelativeLayout more = (RelativeLayout) findViewById(R.id.more);
		ImageButton back_img = (ImageButton)findViewById(R.id.back_img);
		
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			@Override
			public void onPageSelected(int position) {
				// Clicking the matching tab keeps the indicator in step with swipes; the
				// visibility guard in onClick stops the work from being repeated for a page that
				// is already selected.
				switch (position) {
				case 0:
					layout_no.performClick();
					break;
				case 1:
					layout_yes.performClick();
					break;
				case 2:
					layout_overdue.performClick();
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		back_img.setOnClickListener(this);
		layout_overdue.setOnClickListener(this);
		layout_yes.setOnClickListener(this);
		layout_no.setOnClickListener(this);
		back.setOnClickListener(this);
		more.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			PageManager.getInstance().navigate( this, "couponCenter", null);
			break;
		case R.id.back:
		case R.id.back_img:
			PageManager.getInstance().back(this, null, null);
			break;
		case R.id.layout_no:
			// A visible indicator marks the selected tab, so clicking it again, or a swipe that
			// has already selected it, changes nothing.
			if (view_no.getVisibility() != View.VISIBLE) {
				CoupionInitialization();
				view_no.setVisibility(View.VISIBLE);
				txet_no.setTextColor(Color.parseColor("#f9293b"));
				viewpager.setCurrentItem(0);
			}
			break;
		case R.id.layout_yes:
			if (view_yes.getVisibility() != View.VISIBLE) {
				CoupionInitialization();
				view_yes.setVisibility(View.VISIBLE);
				txet_yes.setTextColor(Color.parseColor("#f9293b"));
				viewpager.setCurrentItem(1);
			}
			break;
		case R.id.layout_overdue:
			if (view_overdue.getVisibility() != View.VISIBLE) {
				CoupionInitialization();
				view_overdue.setVisibility(View.VISIBLE);
				txet_overdue.setTextColor(Color.parseColor("#f9293b"));
				viewpager.setCurrentItem(2);
			}
			break;
		}
	}
	

	/**
	 * Resets all three tabs to the unselected look; each caller then highlights the chosen tab.
	 */
	private void CoupionInitialization(){
		view_overdue.setVisibility(View.GONE);
		view_yes.setVisibility(View.GONE);
		view_no.setVisibility(View.GONE);
		
		txet_yes.setTextColor(Color.parseColor("#333333"));
		txet_no.setTextColor(Color.parseColor("#333333"));
		txet_overdue.setTextColor(Color.parseColor("#333333"));
	}
	
}
