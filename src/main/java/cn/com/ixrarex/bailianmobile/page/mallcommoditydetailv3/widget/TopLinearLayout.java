/*
 * A tab bar laid out in code on its first changed layout. It expects children 0–3 to be tabs and
 * child 4 to be an indicator line. Three tabs, each lineWidth dp wide with 10dp gaps, are centred
 * in one row; the fourth sits one row lower under the middle slot. Clicking one of the first three
 * slides the indicator under it and switches the optional ViewPager. setStopAction(false) slides
 * the three tabs up out of view, brings the fourth into the row and ignores clicks.
 * setStopAction(true) reverses this.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class TopLinearLayout extends RelativeLayout {

	Context context;

	private View onetab;
	private View twotab;
	private View threetab;
	private View fourtab;

	View lineView;

	boolean isFirstLoading = true;
	int width = 0;
	int height = 0;
	/**
	 * Width of each tab and of the indicator, in dp. It is converted to px in initView.
	 */
	int lineWidth = 67;
	int lineViewWitdh = 0;
	int lineViewHeight = 0;
	int lineMargin = 10;

	private int marginleft1;
	private int marginleft2;
	private int marginleft3;

	int oldPos = 0;
	int animTime = 340;

	public TopLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (isFirstLoading && changed) {
			isFirstLoading = false;
			initView();
		}
	}

	private void initView() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		width = getWidth();
		height = getHeight();
		// The dp values are converted with the default display's metrics, not this view's
		// resources.
		lineViewWitdh = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, lineWidth, dm);
		lineViewHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		lineMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		viewHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 44, dm);

		onetab = this.getChildAt(0);
		twotab = this.getChildAt(1);
		threetab = this.getChildAt(2);
		fourtab = this.getChildAt(3);
		lineView = this.getChildAt(4);

		// The left margin of each slot centres three widths and four gaps. Example: width 1080 at
		// density 3 gives 201px and 30px, so (1080 - 723) / 2 + 30 = 208, then 439 and 670.
		marginleft1 = (width - (lineViewWitdh * 3 + lineMargin * 4)) / 2
				+ lineMargin;
		marginleft2 = (width - (lineViewWitdh * 3 + lineMargin * 4)) / 2
				+ lineMargin + lineViewWitdh + lineMargin;
		marginleft3 = (width - (lineViewWitdh * 3 + lineMargin * 4)) / 2
				+ lineMargin + lineViewWitdh + lineMargin + lineViewWitdh
				+ lineMargin;

		setWidth(lineViewWitdh, lineView);
		setMargin(marginleft1, 0, 0, 0, lineView);

		setWidth(lineViewWitdh, onetab);
		setMargin(marginleft1, 0, 0, 0, onetab);

		setWidth(lineViewWitdh, twotab);
		setMargin(marginleft2, 0, 0, 0, twotab);

		setWidth(lineViewWitdh, threetab);
		setMargin(marginleft3, 0, 0, 0, threetab);

		setWidth(lineViewWitdh, fourtab);
		// The fourth tab shares the middle slot's left margin but sits viewHeight (44dp) below the
		// row.
		setMargin(marginleft2, viewHeight, 0, 0, fourtab);

		// Only the first three tabs get click handling. Their indexes 0–2 match both
		// showTabWithNums and the ViewPager page.
		onetab.setOnClickListener(new MyClick(0));
		twotab.setOnClickListener(new MyClick(1));
		threetab.setOnClickListener(new MyClick(2));
		oldPos = marginleft1;

	}

	/**
	 * This only mutates the params without applying them. The setMargin call that follows re-sets
	 * the params and makes the new width take effect.
	 */
	void setWidth(int width, View view) {
		ViewGroup.LayoutParams para = view.getLayoutParams();
		para.width = width;
	}

	void setHeight(int height, View view) {
		ViewGroup.LayoutParams para = view.getLayoutParams();
		para.height = height;
	}

	void setMargin(int left, int top, int right, int bottom, View view) {
		// This is RelativeLayout.LayoutParams, so it relies on the view being a child of this
		// layout.
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		view.setLayoutParams(lp);
	}

	ViewPager viewPager;

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	class MyClick implements OnClickListener {
		int index;

		public MyClick(int index) {
			this.index = index;

		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored while the bar is in its stopped state.
			if (isChange) {
				showTabWithNums(index);
				if (viewPager != null) {
					viewPager.setCurrentItem(index);
				}
			}

		}
	}

	int viewHeight;

	boolean isChange = true;

	/**
	 * true brings the three tabs back, and false hides them.
	 */
	public void setStopAction(boolean isStop) {
		isChange = isStop;
		if (isChange) {
			downAction();
		} else {
			upAction();
		}
	}

	void upAction() {
		// pos runs from 0 to -viewHeight. The three tabs' top margin goes to twice that, pushing
		// them above the bar, while the fourth tab rises from viewHeight to 0 into the row.
		ValueAnimator va = ValueAnimator.ofInt(0, -viewHeight);
		va.setDuration(400);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int pos = (Integer) (animation.getAnimatedValue());
				setMargin(marginleft1, pos * 2, 0, 0, onetab);
				setMargin(marginleft2, pos * 2, 0, 0, twotab);
				setMargin(marginleft3, pos * 2, 0, 0, threetab);
				setMargin(marginleft2, viewHeight + pos, 0, 0, fourtab);

			}
		});
		va.start();
	}

	void downAction() {
		ValueAnimator va = ValueAnimator.ofInt(-viewHeight, 0);
		va.setDuration(400);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int pos = (Integer) (animation.getAnimatedValue());

				setMargin(marginleft1, pos * 2, 0, 0, onetab);
				setMargin(marginleft2, pos * 2, 0, 0, twotab);
				setMargin(marginleft3, pos * 2, 0, 0, threetab);
				setMargin(marginleft2, viewHeight + pos, 0, 0, fourtab);
			}
		});
		va.start();
	}

	public void showTabWithNums(int pos) {
		switch (pos) {
		case 0:
			// Indexes other than 0–2 are ignored.
			StartAnim(marginleft1);
			break;
		case 1:
			StartAnim(marginleft2);
			break;
		case 2:
			StartAnim(marginleft3);
			break;
		}
	}

	/**
	 * oldPos is updated on each frame, so a new animation started mid-slide begins from the
	 * indicator's current position.
	 */
	void StartAnim(int endValue) {
		ValueAnimator va = ValueAnimator.ofInt(oldPos, endValue);
		va.setDuration(animTime);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int pos = (Integer) (animation.getAnimatedValue());
				oldPos = pos;
				setMargin(oldPos, 0, 0, 0, lineView);
			}
		});
		va.start();
	}

}
