/*
 * ScrollView whose only child is a vertical column of header, body and footer. The header rests
 * hidden above the top through a negative top margin equal to its height. Touch handling drives
 * two state machines, one for the header and one for the footer, each going from NORMAL to READY
 * to WORKING. Dragging down at scroll position 0 slides the header in by half the finger distance,
 * and releasing once it is fully shown calls refresh. Dragging up at the bottom arms the footer,
 * and releasing calls loadMore. A WORKING state blocks new pulls of that kind until the page calls
 * the matching reset.
 */
package com.qualatra.bl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualatra.bl.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可下拉刷新, 上拉加载更多的 ScrollView: 头部 (nav_pull_header), 内容 (addBodyView), 尾部 (nav_pull_footer).
 * 下拉超过头部高度后松开调用 OnPullListener.refresh, 滚到底部后上拉松开调用 loadMore;
 * 页面结束刷新或加载时调用 setheaderViewReset / setfooterViewReset.
 */
public class PullScrollView extends ScrollView {

	/**
	 * Both callbacks run on the UI thread when the finger is released. The page must later call
	 * setheaderViewReset or setfooterViewReset, or that end stays WORKING and ignores further
	 * pulls.
	 */
	public interface OnPullListener {
		void refresh();

		void loadMore();
	}

	/**
	 * NORMAL is idle, READY means releasing now would trigger the callback, and WORKING means
	 * waiting for the page's reset.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_WORKING = 2;

	private final LinearLayout content;
	private final LinearLayout body;
	private final View header;
	private final View footer;
	private final ImageView headerImage;
	private final ProgressBar headerProgress;
	private final TextView headerText;
	private final TextView headerUpdatedAt;
	private final ImageView footerImage;
	private final ProgressBar footerProgress;
	private final TextView footerText;
	private final TextView footerTime;
	/**
	 * This height serves both as the hiding margin and as the pull distance that reaches READY. It
	 * is never below 1.
	 */
	private final int headerHeight;

	private OnPullListener listener;
	private int headerState = STATE_NORMAL;
	private int footerState = STATE_NORMAL;
	/**
	 * -1 means no gesture is under way. It is set on DOWN and cleared on UP or CANCEL.
	 */
	private float startY = -1;
	/**
	 * Once a pull-down starts, this stays true for the whole gesture, so moving the finger back up
	 * shrinks the header instead of scrolling.
	 */
	private boolean pullingDown;
	private boolean pullingUp;

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill-viewport stretches a short body to the view's height, so the content is never
		// shorter than the view and atBottom is true while the content fits.
		setFillViewport(true);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.nav_pull_header, content, false);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerUpdatedAt = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
		body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		footer = inflater.inflate(R.layout.nav_pull_footer, content, false);
		footerImage = (ImageView) footer.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footer.findViewById(R.id.pull_to_load_text);
		footerTime = (TextView) footer.findViewById(R.id.pull_to_load_time);
		content.addView(header);
		content.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		content.addView(footer);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// the header's height comes from its layout (a fixed height); measured only when it has none
		int h = header.getLayoutParams().height;
		// WRAP_CONTENT (-2) and MATCH_PARENT (-1) are negative, so both are measured. UNSPECIFIED
		// lets the header take its natural height; for example, a 60 px header then hides at
		// margin -60.
		if (h <= 0) {
			header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h = header.getMeasuredHeight();
		}
		// A floor of 1 matters: with a height of 0, the header would count as fully pulled, and so
		// READY, at the first move.
		headerHeight = Math.max(1, h);
		// The header starts hidden. The reset below repeats this and also sets the texts.
		setHeaderMargin(-headerHeight);
		setheaderViewReset();
		setfooterViewReset();
		// no loading more until the page offers it (setfooterViewGone(true))
		setfooterViewGone(false);
	}

	/** 放入内容视图 (在头部和尾部之间) */
	public void addBodyView(View view) {
		// Each view is appended below the earlier ones, always between the header and footer.
		body.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setOnPullListener(OnPullListener listener) {
		this.listener = listener;
	}

	/** 结束刷新: 收起头部, 记下更新时间 */
	public void setheaderViewReset() {
		headerState = STATE_NORMAL;
		// Hides the header again. The page calls this after a refresh, and the release handler
		// calls it when a pull was too short.
		setHeaderMargin(-headerHeight);
		headerProgress.setVisibility(View.GONE);
		headerImage.setVisibility(View.VISIBLE);
		headerImage.setImageResource(R.drawable.nav_pulltorefresh_arrow);
		headerText.setText("下拉刷新");
		// The time is taken at reset, so it shows when the last refresh ended.
		headerUpdatedAt.setText("更新于 " + now());
	}

	/** 结束加载更多 */
	public void setfooterViewReset() {
		// The footer has no margin to restore; only its icon, spinner and texts go back to idle.
		footerState = STATE_NORMAL;
		footerProgress.setVisibility(View.GONE);
		footerImage.setVisibility(View.VISIBLE);
		footerImage.setImageResource(R.drawable.nav_pulltorefresh_arrow_up);
		footerText.setText("上拉加载更多");
		footerTime.setText("更新于 " + now());
	}

	/** 尾部 (加载更多) 是否显示: true 显示, false 隐藏 (不再能加载更多) */
	public void setfooterViewGone(boolean visible) {
		footer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private static String now() {
		// Local time of day only.
		return new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * Changing topMargin and setting the params again triggers a relayout, which is how the header
	 * slides.
	 */
	private void setHeaderMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.topMargin = margin;
		header.setLayoutParams(lp);
	}

	private int headerMargin() {
		return ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin;
	}

	private boolean atBottom() {
		// Counts as the bottom when the scroll offset plus the view height reaches the content
		// height, with 1 px of slack. For example, content 1000, view 600 and scrollY 399 counts.
		return getScrollY() + getHeight() >= content.getHeight() - 1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN resets the gesture here as well, because once a child takes the touch, onTouchEvent
		// may not see the DOWN.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pullingDown = false;
			pullingUp = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && startY >= 0) {
			float dy = ev.getY() - startY;
			// Steals the gesture from children only at the top, after more than 10 px of downward
			// movement, and while no refresh is running. Taps and small jitters still reach the
			// children.
			if (headerState != STATE_WORKING && getScrollY() == 0 && dy > 10) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pullingDown = false;
			pullingUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// After an interception mid-gesture, or after startY was cleared, the first MOVE
			// becomes the origin.
			if (startY < 0) {
				startY = ev.getY();
			}
			float dy = ev.getY() - startY;
			// Once pullingDown is set, moves with dy of zero or less still land here. They push
			// the header back toward hidden instead of scrolling the content.
			if (headerState != STATE_WORKING && getScrollY() == 0 && (dy > 0 || pullingDown)) {
				pullingDown = true;
				// Half the finger distance is added to the hidden margin, capped at headerHeight.
				// With headerHeight 60: dy 90 gives -15 (NORMAL), dy 120 gives 0 (READY), and dy
				// 300 gives 60 (capped).
				int margin = (int) Math.min(headerHeight, -headerHeight + Math.max(0, dy) / 2);
				setHeaderMargin(margin);
				// The state becomes READY as soon as the header is fully visible, that is, at a
				// margin of 0 or more.
				headerState = margin >= 0 ? STATE_READY : STATE_NORMAL;
				headerImage.setImageResource(headerState == STATE_READY ? R.drawable.nav_pulltorefresh_arrow_up
						: R.drawable.nav_pulltorefresh_arrow);
				headerText.setText(headerState == STATE_READY ? "松开刷新" : "下拉刷新");
				// Consumes the move so the ScrollView doesn't also scroll.
				return true;
			}
			// The footer is armed only when it is shown, not already loading, the finger moves up,
			// and the content is at its end. The move still falls through to normal scrolling.
			if (footer.getVisibility() == View.VISIBLE && footerState != STATE_WORKING && dy < 0 && atBottom()) {
				pullingUp = true;
				footerState = STATE_READY;
				footerText.setText("松开加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clears the origin so the next gesture starts fresh.
			startY = -1;
			if (pullingDown) {
				pullingDown = false;
				// When triggered, the header is held fully shown at margin 0 with a spinner until
				// setheaderViewReset.
				if (headerState == STATE_READY && listener != null) {
					headerState = STATE_WORKING;
					setHeaderMargin(0);
					headerImage.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					headerText.setText("正在刷新...");
					listener.refresh();
				} else if (headerState != STATE_WORKING) {
					setheaderViewReset();
				}
				// Consumes the release so the ScrollView doesn't fling after a pull-down.
				return true;
			}
			if (pullingUp) {
				pullingUp = false;
				// The footer only swaps its arrow for a spinner and keeps its place until
				// setfooterViewReset.
				if (footerState == STATE_READY && listener != null) {
					footerState = STATE_WORKING;
					footerImage.setVisibility(View.GONE);
					footerProgress.setVisibility(View.VISIBLE);
					footerText.setText("正在加载...");
					listener.loadMore();
				}
			}
			break;
		default:
			break;
		}
		// DOWN, ordinary moves and pull-up releases still reach ScrollView, so normal scrolling
		// and flinging continue.
		return super.onTouchEvent(ev);
	}
}
