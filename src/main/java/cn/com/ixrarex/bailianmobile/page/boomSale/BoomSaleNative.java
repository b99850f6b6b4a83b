/*
 * Hosts four tabbed fragments under a title bar with back and go-home buttons. Each tab click
 * clears every underline and label colour, then highlights its own tab and shows its fragment
 * through ShowFragmnent. ShowFragmnent builds a fragment only when none is found under its tag,
 * adds it to the content container and hides the others, so switching tabs keeps each fragment's
 * state. onCreate clicks the first tab so a fragment is visible from the start.
 */
package cn.com.ixrarex.bailianmobile.page.boomSale;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.page.NativePage;
import cn.com.ixrarex.bailianmobile.page.PageManager;

/**
 * 
 * class BoomSaleNative 爆款主页
 */
public class BoomSaleNative extends NativePage implements View.OnClickListener {

	private RelativeLayout back, back_home;
	private ImageButton back_img, back__home_img;
	private LinearLayout layout_limit_buy, layout_raiders_save_money, layout_our_mission, layout_clearance;
	private View line1, line2, line3, line4;
	private TextView limit_buy_tv, raiders_save_money_tv, our_mission_tv, clearance_tv;
	/**
	 * Fragment tags in the same order as the four tabs; ShowFragmnent matches against these
	 * strings to choose which fragment to build.
	 */
	private String[] tag = new String[] { "limit_buy", "raiders_save_money", "our_mission", "Clearance" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boomsale);
		init();
		// Simulates a tap on the first tab, running the same highlight and fragment path as a user
		// tap.
		layout_limit_buy.performClick();
	}

	private void init() {
		back = (RelativeLayout) findViewById(R.id.back);
		back_img = (ImageButton) findViewById(R.id.back_img);
		back_home = (RelativeLayout) findViewById(R.id.back_home);
		back__home_img = (ImageButton) findViewById(R.id.back__home_img);
		layout_limit_buy = (LinearLayout) findViewById(R.id.layout_limit_buy);
		layout_raiders_save_money = (LinearLayout) findViewById(R.id.layout_raiders_save_money);
		layout_our_mission = (LinearLayout) findViewById(R.id.layout_our_mission);
		layout_clearance = (LinearLayout) findViewById(R.id.layout_clearance);
		line1 = (View) findViewById(R.id.line1);
		line2 = (View) findViewById(R.id.line2);
		line3 = (View) findViewById(R.id.line3);
		line4 = (View) findViewById(R.id.line4);
		limit_buy_tv = (TextView) findViewById(R.id.limit_buy_tv);
		raiders_save_money_tv = (TextView) findViewById(R.id.raiders_save_money_tv);
		our_mission_tv = (TextView) findViewById(R.id.our_mission_tv);
		clearance_tv = (TextView) findViewById(R.id.clearance_tv);

		layout_limit_buy.setOnClickListener(this);
		layout_raiders_save_money.setOnClickListener(this);
		layout_our_mission.setOnClickListener(this);
		back.setOnClickListener(this);
		back_img.setOnClickListener(this);
		back__home_img.setOnClickListener(this);
		back_home.setOnClickListener(this);
		layout_clearance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		case R.id.back_img:
			// The back layout and its image button share this case, so either one goes back.
			PageManager.getInstance().back(this, null, null);
			break;
		case R.id.back_home:
		case R.id.back__home_img:
			gohome(v);
			break;
		case R.id.layout_limit_buy:
			// Resetting all four tabs first means only the tapped one ends with the visible
			// underline and the #f9293b label.
			NavigationInitialization();
			ShowFragmnent(tag[0]);
			line1.setVisibility(View.VISIBLE);
			limit_buy_tv.setTextColor(Color.parseColor("#f9293b"));
			break;
		case R.id.layout_raiders_save_money:
			NavigationInitialization();
			ShowFragmnent(tag[1]);
			line2.setVisibility(View.VISIBLE);
			raiders_save_money_tv.setTextColor(Color.parseColor("#f9293b"));
			break;
		case R.id.layout_our_mission:
			NavigationInitialization();
			ShowFragmnent(tag[2]);
			line3.setVisibility(View.VISIBLE);
			our_mission_tv.setTextColor(Color.parseColor("#f9293b"));
			break;
		case R.id.layout_clearance:
			NavigationInitialization();
			ShowFragmnent(tag[3]);
			line4.setVisibility(View.VISIBLE);
			clearance_tv.setTextColor(Color.parseColor("#f9293b"));
			break;
		default:
			break;
		}
	}

	private void gohome(View v) {
		// A fresh popup is built on each tap; tapping its content dismisses it before navigating
		// to the Main page with home.
		View contentView = LayoutInflater.from(this).inflate(R.layout.pup_go_home, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return false; // 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_visiable));
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				PageManager.getInstance().navigate(BoomSaleNative.this, "Main", "home");
			}
		});
		popupWindow.showAsDropDown(v, -5, -20);
	}

	/**
	 * Returns every tab to its unselected look, with underlines gone and labels set to #333333.
	 */
	private void NavigationInitialization() {
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		line4.setVisibility(View.GONE);
		limit_buy_tv.setTextColor(Color.parseColor("#333333"));
		raiders_save_money_tv.setTextColor(Color.parseColor("#333333"));
		our_mission_tv.setTextColor(Color.parseColor("#333333"));
		clearance_tv.setTextColor(Color.parseColor("#333333"));
	}

	private void ShowFragmnent(String tag_string) {
		// A lookup by tag finds a fragment added on an earlier tap, so each tab's fragment is
		// created only when none is found.
		Fragment frag = getFragmentManager().findFragmentByTag(tag_string);
		if (frag == null) {
			if (tag_string.equals(tag[0])) {
				frag = new LimitBuyFragment(LimitBuyFragment.limit_buy);
			} else if (tag_string.equals(tag[1])) {
				frag = new RaidersSaveMoneyFragment(7);
			} else if (tag_string.equals(tag[2])) {
				frag = new RaidersSaveMoneyFragment(8);
			} else if (tag_string.equals(tag[3])) {
				frag = new RaidersSaveMoneyFragment(9);
			}
			// Adding with the tag is what lets later lookups find this fragment again.
			getFragmentManager().beginTransaction().add(R.id.content, frag, tag_string).show(frag).commit();
		} else
			getFragmentManager().beginTransaction().show(frag).commit();
		// Every other known fragment is hidden, not removed, each in its own transaction.
		for (String str : tag) {
			if (!str.equals(tag_string)) {
				Fragment fragments = getFragmentManager().findFragmentByTag(str);
				if (fragments != null)
					getFragmentManager().beginTransaction().hide(fragments).commit();
			}
		}
	}
}
