/*
 * Lets the user drag a scrollable child down from its top edge to reveal a header and, after
 * releasing with the header fully shown, run a callback. onLayout grabs the content, header and
 * its TextView once and hides the header with a negative top margin; onTouch on the content moves
 * both margins while dragging; animateHeader slides them back to shown or hidden. State moves PULL
 * to RELEASA on drag, REFRESHING when the release animation reaches zero, and END when hidden or
 * after finishRefreshing.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * ScrollViewRefreshLayout 的下拉版本：child 0 是可滚动的内容，child 1 是顶部的 RelativeLayout 头，
 * 头的 child 0 是 TextView。内容在顶部时下拉，头完全露出后松手运行监听（setOpenRefresh(false) 时不响应）。
 */
abstract class PullDownRefreshLayout extends RelativeLayout implements View.OnTouchListener {

	/**
	 * Status values: PULL while the header is still partly hidden, RELEASA once it has passed
	 * fully into view, REFRESHING after the callback ran, END when idle.
	 */
	static final int PULL = 0;
	static final int RELEASA = 1;
	static final int REFRESHING = 2;
	static final int END = 3;

	View content;
	RelativeLayout header;
	TextView description;
	ViewGroup.MarginLayoutParams headerLayoutParams;
	ViewGroup.MarginLayoutParams contentParams;

	boolean loadOnce = false;
	boolean ableToPull;
	boolean openRefresh = true;
	/**
	 * Negative header height: the top margin that puts the header just above the visible area.
	 */
	int hideHeaderHeight;
	float yDown;
	/**
	 * Smallest downward drag, in pixels, that starts moving the header.
	 */
	int touchSlop;
	int pullTime = 200;
	/**
	 * lastStatus lets updateHeaderView change the text only when the status differs from the one
	 * last shown.
	 */
	int currentStatus = END;
	int lastStatus = currentStatus;
	Runnable mListener;

	PullDownRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Setup runs on the first layout that has a size, because the header height is known only
		// then; later layouts leave the margins to the drag code.
		if (changed && !loadOnce) {
			loadOnce = true;
			content = getChildAt(0);
			content.setOnTouchListener(this);
			header = (RelativeLayout) getChildAt(1);
			description = (TextView) header.getChildAt(0);
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (ViewGroup.MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			contentParams = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
			contentParams.topMargin = 0;
			content.setLayoutParams(contentParams);
		}
	}

	/** 是否允许下拉 */
	public void setOpenRefresh(boolean openRefresh) {
		this.openRefresh = openRefresh;
	}

	public void setOnRefreshListener(Runnable pullToRefreshListener) {
		mListener = pullToRefreshListener;
	}

	/** 下拉的工作完成后调用，头收回 */
	public void finishRefreshing() {
		currentStatus = END;
		hideHeader();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches pass straight to the content until the first layout has run, since the margins
		// are not read before then.
		if (!openRefresh || headerLayoutParams == null) {
			return false;
		}
		setIsAbleToPull(event);
		boolean result = false;
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// 手指向下为正
				int distance = (int) (event.getRawY() - yDown);
				// An upward move while the header is already hidden returns false so the content
				// scrolls normally.
				if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
					return false;
				}
				// Moves smaller than the touch slop are ignored so a tap or jitter does not shift
				// the header.
				if (distance < touchSlop) {
					return false;
				}
				if (currentStatus != REFRESHING) {
					// The status comes from the margin before this move. The new margins use half
					// the finger distance: with a 120 px header and a 300 px drag, the header
					// margin becomes 150 - 120 = 30 and the content drops by 150.
					currentStatus = headerLayoutParams.topMargin > 0 ? RELEASA : PULL;
					headerLayoutParams.topMargin = distance / 2 + hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
					contentParams.topMargin = distance / 2;
					content.setLayoutParams(contentParams);
				}
				break;
			default:
				// Any other action, such as lifting the finger, either opens the header fully and
				// runs the callback or slides it away.
				if (currentStatus == RELEASA) {
					refreshing();
				} else if (currentStatus == PULL) {
					hideHeader();
				}
				break;
			}
			// While pulling, the event is consumed and the content's pressed look is cleared, so a
			// drag does not also count as a tap on the content.
			if (currentStatus == RELEASA || currentStatus == PULL) {
				updateHeaderView();
				content.setPressed(false);
				lastStatus = currentStatus;
				result = true;
			}
		}
		return result;
	}

	private void setIsAbleToPull(MotionEvent event) {
		// When the content first reaches its top, yDown is reset to the current finger position,
		// so the drag distance is measured from there and not from where the touch began.
		if (content.getScrollY() <= 0) {
			if (!ableToPull) {
				yDown = event.getRawY();
			}
			ableToPull = true;
		} else {
			// When the content is scrolled away from its top, any leftover header offset is
			// snapped back to hidden.
			if (headerLayoutParams.topMargin != hideHeaderHeight) {
				headerLayoutParams.topMargin = hideHeaderHeight;
				header.setLayoutParams(headerLayoutParams);
				contentParams.topMargin = 0;
				content.setLayoutParams(contentParams);
			}
			ableToPull = false;
		}
	}

	private void animateHeader(int to, final boolean runListener) {
		// Animates the header margin from where it is to the target in pullTime ms. The content
		// margin follows as value - hideHeaderHeight, so with a 120 px header a value of 0 places
		// the content 120 px down, just below the header.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(headerLayoutParams.topMargin, to);
		valueAnimator.setDuration(pullTime);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				headerLayoutParams.topMargin = value;
				header.setLayoutParams(headerLayoutParams);
				contentParams.topMargin = value - hideHeaderHeight;
				content.setLayoutParams(contentParams);
				// Reaching 0 on an opening animation sets REFRESHING and runs the callback;
				// reaching the hidden margin on a closing animation sets END.
				if (runListener && value == 0) {
					currentStatus = REFRESHING;
					if (mListener != null) {
						mListener.run();
					}
				} else if (!runListener && value == hideHeaderHeight) {
					currentStatus = END;
				}
				updateHeaderView();
			}
		});
		valueAnimator.start();
	}

	private void refreshing() {
		animateHeader(0, true);
	}

	private void hideHeader() {
		animateHeader(hideHeaderHeight, false);
	}

	private void updateHeaderView() {
		// Text changes only when the status differs from lastStatus; END has no text of its own.
		if (lastStatus != currentStatus) {
			if (currentStatus == RELEASA) {
				description.setText("释放返回商品简介");
			} else if (currentStatus == PULL) {
				description.setText("下拉返回商品简介");
			} else if (currentStatus == REFRESHING) {
				description.setText("正在加载");
			}
		}
	}
}
