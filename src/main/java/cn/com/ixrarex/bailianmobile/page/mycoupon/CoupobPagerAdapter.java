/*
 * Pages through a fixed list of prebuilt coupon list views: each page is the list entry at its
 * position, added to the pager when needed and removed when dropped.
 */
package cn.com.ixrarex.bailianmobile.page.mycoupon;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 我的优惠券页的三个状态列表(未使用/已使用/已过期), 每页一个 CouponListView.
 */
public class CoupobPagerAdapter extends PagerAdapter {
	private List<CouponListView> list;

	public CoupobPagerAdapter(List<CouponListView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is reused every time its page comes back, so it must have been
		// removed by destroyItem before being added again; a view that still has a parent makes
		// addView throw.
		CouponListView view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
