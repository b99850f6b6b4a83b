/*
 * A horizontal row that slides its content left to uncover a panel from swipe_content, using the
 * view's scroll offset bounded by 0 and the panel's measured width mHolderWidth.
 * dispatchTouchEvent lets children handle each event first and passes unclaimed ones to onSwipe.
 * onSwipe drags the row on moves and, on release or cancel, animates it fully open or closed
 * through a Scroller that computeScroll advances. Callbacks on an onSwipeListener report taps,
 * openings and closings, and showDelete or visDelete change the panel width and so the slide
 * range.
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.com.ixrarex.bailianmobile.R;
import cn.com.ixrarex.bailianmobile.utils.Displays;

/**
 * 滑动控件
 */
public class MySwipeLayout extends LinearLayout {

	public MySwipeLayout(Context context) {
		super(context);
		init();
	}

	public MySwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MySwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private static final String TAG = MySwipeLayout.class.getSimpleName();
	private LinearLayout content;
	private LinearLayout swipeLayout;
	private int mHolderWidth;
	private int scrollX;

	private Context mContext;

	private Scroller mScroller;

	private boolean isFling;

	private GestureDetectorCompat mGestureDetector;

	private int MIN_FLING;

	private int MAX_VELOCITYX;

	private onSwipeListener swipeListener;

	private GestureDetector.OnGestureListener mGestureListener;

	private Point firstP;
	/**
	 * These state constants are written into mState only by the fling listener; the drag path in
	 * onSwipe does not update them.
	 */
	private final int STATE_OPEN = 1;
	private final int STATE_CLOSE = 0;
	private final int STATE_SWIPING = 2;
	private int mState = STATE_CLOSE;
	/**
	 * Last touch x, saved after every event; each move's delta is measured against it, so the
	 * first move after a down is measured from the down point.
	 */
	private int mLastX = 0;
	
	private boolean isMoved=true;

	public void setSwipeListener(onSwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	private void init() {
		MIN_FLING = Displays.dp2px(getContext(), 15);
		// Negative on purpose: opening requires velocityX below minus 400dp per second, and
		// closing requires it above plus 400dp per second, both after more than 15dp of travel.
		MAX_VELOCITYX = -Displays.dp2px(getContext(), 400);
		mContext = getContext();
		mScroller = new Scroller(mContext);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(getContext(), R.layout.swipe_content, this);
		Log.i(TAG, "init ");

		content = (LinearLayout) findViewById(R.id.layout_content);
		swipeLayout = (LinearLayout) findViewById(R.id.swipe_layout);
		// A zero measure spec means UNSPECIFIED, so the panel reports its natural width before
		// layout; the row uses that width as its maximum offset.
		swipeLayout.measure(0, 0);
		mHolderWidth = swipeLayout.getMeasuredWidth();
		Log.i(TAG, "measureChildren mHolderWidth" + mHolderWidth);
		swipeLayout.setLayoutParams(new LinearLayout.LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
		mGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				Log.i(TAG, "onFling " + velocityX);
				if (Math.abs(e1.getX() - e2.getX()) > MIN_FLING
						&& velocityX < MAX_VELOCITYX) {
					Log.i(TAG, "onFling open");
					smoothScrollTo(mHolderWidth);
					mState = STATE_OPEN;
					isFling = true;
					return true;
				} else if (Math.abs(e1.getX() - e2.getX()) > MIN_FLING
						&& velocityX > Math.abs(MAX_VELOCITYX)) {
					Log.i(TAG, "onFling close");
					shrink();
					mState = STATE_CLOSE;
					isFling = true;
					return true;
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}

		};
		mGestureDetector = new GestureDetectorCompat(getContext(),
				mGestureListener);

	}

	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int destX) {
		Log.i(TAG, "smoothScrollTo smoothing......");
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// Three milliseconds per pixel of travel, so a 150px snap lasts 450ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);

		// Reported as soon as an animation toward the open position starts, even if the row is
		// already open.
		if (destX == mHolderWidth && swipeListener != null) {
			swipeListener.opened();
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Keeps requesting frames while the Scroller is still running, moving the view to its
		// current x each time.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Always returning true claims the gesture for this view whatever the children did.
		if (super.dispatchTouchEvent(ev)) {

		} else {
			onSwipe(ev);
		}
		return true;
	}

	public boolean onSwipe(MotionEvent event) {
		int action;
		int x = (int) event.getX();
		scrollX = getScrollX();
		int newScrollX;
		action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Records where the finger went down for the tap and direction tests; stopping any
			// running snap lets the row follow the new touch.
			firstP = readPoint(event);
			Log.i(TAG, "onSwipe down");
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Without a recorded down point, moves are ignored until the next down.
			if (null == firstP) {
				break;
			}
			getParent().requestDisallowInterceptTouchEvent(true);
			// Once the finger has travelled farther vertically than horizontally since the down,
			// the parent may intercept again, letting the list scroll.
			if (judgeVScroll(event)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			int onceDeltaX;
			onceDeltaX = x - mLastX;

			// Subtracting the delta makes leftward movement open the row; with mHolderWidth 120,
			// an offset of 10 and a 25px move right gives -15, clamped to 0.
			newScrollX = scrollX - onceDeltaX;
			Log.i(TAG, "onSwipe move newScrollX =" + newScrollX);
			if (onceDeltaX != 0) {
				newScrollX = newScrollX < 0 ? 0 : (newScrollX > mHolderWidth ? mHolderWidth
						: newScrollX);
				scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:

			Log.i(TAG, "onSwipe up");
			// A release within 10dp on both axes counts as a tap, reported before the snap below.
			if (isClick(event)) {
				if(swipeListener!= null && isMoved){
					swipeListener.click();
					firstP=null;
				}
			}
			// Uses the offset read at the start of this event, before any change.
			handleUpAndCancel(scrollX);
			break;
		case MotionEvent.ACTION_CANCEL:
			Log.i(TAG, "onSwipe cancel");
			firstP = null;
			handleUpAndCancel(scrollX);
			break;
		}

		mLastX = x;
		return true;
	}
	
	public void swipeOpen() {
		scrollTo(mHolderWidth, 0);
	}
	public void swipeClose() {
		scrollTo(0, 0);
		// Also resets the cached offset, though onSwipe reads it again on the next event.
		scrollX=0;
	}

	private void handleUpAndCancel(int scrollX) {
		int nScrollX;
		double SPACE = 0.3;
		// With mHolderWidth 120 the cut-off is 36: an offset of 37 snaps open, and 36 or less
		// snaps closed and reports close.
		nScrollX = (scrollX - mHolderWidth * SPACE) > 0 ? mHolderWidth : 0;
		smoothScrollTo(nScrollX);
		if (nScrollX == 0 && swipeListener != null) {
			swipeListener.close();
		}
		
		 // Gives touch interception back to the parent after release or cancel.
		 getParent().requestDisallowInterceptTouchEvent(false);
	}

	public static interface onSwipeListener {
		public void click();
		public void opened();
		public void close();
	}
	
	public void visDelete(){
		// A zero-width panel pins the drag clamp at 0, so swiping cannot reveal anything.
		mHolderWidth=0;
		swipeLayout.setLayoutParams(new LinearLayout.LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
 		invalidate();
	}

	public void showDelete(){
		swipeLayout.findViewById(R.id.delete_goods).setVisibility(
				View.VISIBLE);
		// After the delete view is made visible, the width becomes twice the first child's last
		// measured width.
		mHolderWidth=swipeLayout.getChildAt(0).getMeasuredWidth()*2;
		swipeLayout.setLayoutParams(new LinearLayout.LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
 		invalidate();
	}
	
	protected Point readPoint(MotionEvent ev) {
		return new Point((int) ev.getX(), (int) ev.getY());
	}

	protected boolean isClick(MotionEvent ev) {
		Point p = readPoint(ev);
		// Measured from firstP, the down point, rather than from the previous move.
		float dx = Math.abs(p.x - firstP.x);
		float dy = Math.abs(p.y - firstP.y);
		return (dx < Displays.dp2px(getContext(), 10) && dy < Displays.dp2px(
				getContext(), 10)) ? true : false;
	}

	protected boolean judgeVScroll(MotionEvent ev) {
		Point p = readPoint(ev);
		float dx = Math.abs(p.x - firstP.x);
		float dy = Math.abs(p.y - firstP.y);
		return dy > dx ? true : false;
	}

}
