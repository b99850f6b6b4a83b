/*
 * A pull-up-at-bottom gesture for a ScrollView. Once the content is scrolled to its end, dragging
 * further up reveals a header from below. Depending on how far it was dragged, releasing either
 * snaps the header fully into view and runs the refresh Runnable, or hides it again. The first
 * layout pass finds the child views and hides the header. onTouch then drives a status machine
 * (PULL, RELEASA, REFRESHING, END) that updateHeaderView mirrors as prompt text. The caller must
 * call finishRefreshing to leave REFRESHING.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ScrollViewRefreshLayout extends RelativeLayout implements View.OnTouchListener {
	Context context;

	LinearLayout linearLayout;
	/**
	 * The layout expects child 0 to be a ScrollView whose first child is a LinearLayout, and child
	 * 1 to be a RelativeLayout header whose first child is a TextView.
	 */
	ScrollView webView;
	RelativeLayout header;
	TextView description;
	ViewGroup.MarginLayoutParams headerLayoutParams;
	ViewGroup.MarginLayoutParams scrollViewParms;

	boolean loadOnce = false;

	boolean ableToPull;// pull action

	TextView otherFont;

	/**
	 * This is the negative header height. A header bottomMargin of this value means fully hidden,
	 * and 0 means fully shown.
	 */
	int hideHeaderHeight;// hide height

	float yDown;

	int touchSlop;
	
	int pullTime=200;

	/**
	 * These are status values. lastStatus holds the status seen by the previous handled touch
	 * event, so the prompt text changes only on transitions.
	 */
	int PULL = 0;
	int RELEASA = 1;
	int REFRESHING = 2;
	int END = 3;

	int currentStatus = END;// now stutas
	int lastStatus = currentStatus;// last stutas

	Runnable mListener;

	public ScrollViewRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !loadOnce) {
			loadOnce = true;
			header = (RelativeLayout) getChildAt(1);
			description = (TextView) header.getChildAt(0);
			description.setVisibility(INVISIBLE);
			webView = (ScrollView) getChildAt(0);
			webView.setOnTouchListener(this);
			linearLayout = (LinearLayout) webView.getChildAt(0);
			// Read here, after super.onLayout, so the header has a real measured height.
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (ViewGroup.MarginLayoutParams) header
					.getLayoutParams();
			headerLayoutParams.bottomMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			scrollViewParms = (ViewGroup.MarginLayoutParams) webView
					.getLayoutParams();
			scrollViewParms.bottomMargin = 0;
			webView.setLayoutParams(scrollViewParms);

		}
	}

	public void setRefreshiFont(TextView textView) {
		otherFont = textView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// This runs first on every event: it decides whether pulling is allowed, and it may reset
		// yDown or the header.
		setIsAbleToPull(event);
		boolean result = false;
		if (ableToPull) {
			float yMove;
			int distance;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// down action
				yDown = event.getRawY();// start position
				break;
			case MotionEvent.ACTION_MOVE:// move action
				yMove = event.getRawY();// current position
				distance = (int) (yDown - yMove);
				// A downward or zero move while the header is already hidden is handed back, so
				// the ScrollView scrolls normally.
				if (distance <= 0 && headerLayoutParams.bottomMargin <= hideHeaderHeight) {
					return false;// don`t move
				}
				// Upward moves shorter than the touch slop are also passed through to the
				// ScrollView.
				if (distance < touchSlop) {
					return false;// let other view move action
				}
				if (currentStatus != REFRESHING) {
					// The status is judged from the margin left by the previous move event, before
					// this event's update. So RELEASA appears one event after the header passes
					// fully into view.
					if (headerLayoutParams.bottomMargin > 0) {
						currentStatus = RELEASA;
					} else {
						currentStatus = PULL;
					}
					// root move
					headerLayoutParams.bottomMargin = distance / 2 + hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
					scrollViewParms.bottomMargin = distance / 2;
					webView.setLayoutParams(scrollViewParms);
					// content move
					webView.fullScroll(ScrollView.FOCUS_DOWN);
				}
				break;
			// Up, cancel and any other action end the gesture. A header past fully shown snaps in
			// and refreshes, and one short of that slides back out.
			default:
				if (currentStatus == RELEASA) {
					RefreshingTask();
				}
				if (currentStatus == PULL) {
					HideHeaderTask();
				}
				break;
			}
			// Consuming the event and clearing press and focus stops the ScrollView from acting on
			// it while the header is being dragged.
			if (currentStatus == RELEASA || currentStatus == PULL) {
				updateHeaderView();
				// don`t let other view update view
				webView.setPressed(false);
				webView.setFocusable(false);
				webView.setFocusableInTouchMode(true);
				lastStatus = currentStatus;
				result = true;
			}
		}
		return result;
	}

	private void HideHeaderTask() {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(
				headerLayoutParams.bottomMargin, hideHeaderHeight);
		valueAnimator.setDuration(pullTime);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				headerLayoutParams.bottomMargin = value;
				header.setLayoutParams(headerLayoutParams);
				// Keeps the ScrollView lifted by the header's visible part. At value ==
				// hideHeaderHeight this gives 0.
				scrollViewParms.bottomMargin = header.getHeight() + value;
				webView.setLayoutParams(scrollViewParms);
				webView.fullScroll(ScrollView.FOCUS_DOWN);
				if (value == hideHeaderHeight) {
					currentStatus = END;
				}
				updateHeaderView();
			}
		});
		valueAnimator.start();
	}


	private void RefreshingTask() {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(
				headerLayoutParams.bottomMargin, 0);
		valueAnimator.setDuration(pullTime);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				headerLayoutParams.bottomMargin = value;
				header.setLayoutParams(headerLayoutParams);
				scrollViewParms.bottomMargin = header.getHeight() + value;
				webView.fullScroll(ScrollView.FOCUS_DOWN);
				// REFRESHING is set and the listener runs only on the final frame, when the header
				// is fully shown.
				if (value == 0) {
					currentStatus = REFRESHING;
					if (mListener != null) {
						mListener.run();// do update action
					}
				}
				updateHeaderView();

			}
		});
		valueAnimator.start();
	}


	public void setOnRefreshListener(Runnable pullToRefreshListener) {
		mListener = pullToRefreshListener;
	}

	private void updateHeaderView() {
		// The text is rewritten only when the status differs from the last handled touch status.
		// In END, only otherFont is updated.
		if (lastStatus != currentStatus) {
			if (currentStatus == RELEASA) {
				description.setText("放手进入商品详情");
				if (otherFont != null)
					otherFont.setText("放手进入商品详情");
			} else if (currentStatus == PULL) {
				description.setText("上拉进入商品详情");
				if (otherFont != null)
					otherFont.setText("上拉进入商品详情");
			} else if (currentStatus == REFRESHING) {
				description.setText("正在加载");
				if (otherFont != null)
					otherFont.setText("正在加载");
			} else if (currentStatus == END && otherFont != null) {
				otherFont.setText("上拉进入商品详情");
			}
		}
	}

	private void setIsAbleToPull(MotionEvent event) {
		int scrollViewHeight = getHeight();
		// Pulling is allowed only when the visible height plus the scroll offset reaches the
		// content height, meaning the content is at its bottom.
		if (scrollViewHeight + webView.getScrollY() >= linearLayout.getHeight()) {
			if (!ableToPull) {
				// When the bottom is first reached mid-gesture, yDown restarts from the current
				// position, so the distance isn't inflated by the earlier scroll.
				yDown = event.getRawY();
			}
			ableToPull = true;
		} else {//  root layout reset
			if (headerLayoutParams.bottomMargin != hideHeaderHeight) {
				headerLayoutParams.bottomMargin = hideHeaderHeight;
				header.setLayoutParams(headerLayoutParams);
				scrollViewParms.bottomMargin = 0;
				webView.setLayoutParams(scrollViewParms);
			}
			ableToPull = false;
		}
	}

	/**
	 * Ends the refresh: the status is set to END and the header slides back to hidden.
	 */
	public void finishRefreshing() {
		currentStatus = END;
		HideHeaderTask();
	}

}
