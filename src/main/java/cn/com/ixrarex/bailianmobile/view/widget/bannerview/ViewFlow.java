/*
 * Horizontal pager that keeps only a window of adapter pages as children, lays them side by side
 * one view-width apart, and shows a page by scrolling this view. Touch handling decides when a
 * horizontal drag starts, follows the finger, and on release snaps to a page with the Scroller;
 * when the scroll ends, computeScroll (called from drawing or by mScrollTask) runs
 * afterScreenChanged, which moves the window through fillBuffer and notifies the indicator and the
 * listener. The auto-flow task and the frame-stepping task share one main-thread Handler, and
 * mLoadedViews, mCurrentBufferIndex, mCurrentAdapterIndex and mCurrentScreen must always change
 * together.
 */
package cn.com.ixrarex.bailianmobile.view.widget.bannerview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 横向翻页的广告视图（android-viewflow 的自动播放版本）：各页由 Adapter 提供，左右滑动翻页，
 * 松手后停在最近的一页；startAutoFlowTimer 之后每 timeSpan 毫秒自动翻到下一页。
 * 只保留当前页及其左右各 mSideBuffer 页的视图。循环播放由 Adapter 报告极大的数量实现，
 * 起始位置设为数量的整数倍（如 4 张图从 4000 开始）。
 * 指示器（FlowIndicator）要画的点数取 setViewCount 设的实际张数，未设时取 mSideBuffer。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * 翻页监听：停到新的一页时调用。
	 */
	public interface ViewSwitchListener {
		/**
		 * @param view 当前页的视图
		 * @param position 当前页在 Adapter 中的位置
		 */
		void onSwitched(View view, int position);
	}

	/**
	 * Horizontal release speed in pixels per second above which a release moves one page in the
	 * fling direction instead of to the nearest page.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int INVALID_SCREEN = -1;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/** 已加载的页，依 Adapter 位置由小到大 */
	private final LinkedList<View> mLoadedViews = new LinkedList<View>();
	/** 移出缓冲的页，下次取页时交给 Adapter 复用 */
	private final ArrayList<View> mRecycledViews = new ArrayList<View>();
	/** 当前页在 mLoadedViews 中的下标 */
	private int mCurrentBufferIndex;
	/** 当前页在 Adapter 中的位置 */
	private int mCurrentAdapterIndex;
	/**
	 * Example: with 3, selecting position 10 of 100 loads pages 7 to 13, seven children in all.
	 */
	private int mSideBuffer = 3;
	private int mViewCount;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/** 正显示的页在子视图中的下标 */
	private int mCurrentScreen;
	/**
	 * Child index a pending snap is heading for, or INVALID_SCREEN when there is none; while it is
	 * set, onLayout leaves the scroll position alone and mScrollTask keeps stepping.
	 */
	private int mNextScreen = INVALID_SCREEN;
	private Adapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private FlowIndicator mIndicator;
	private ViewSwitchListener mViewSwitchListener;

	/** 自动翻页的间隔（毫秒） */
	private long timeSpan = 3000;
	private boolean mAutoFlow;
	/**
	 * Bound to the main looper, so both runnables move the scroll and change children on the UI
	 * thread.
	 */
	private final Handler mAutoHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAutoFlowTask = new Runnable() {
		@Override
		public void run() {
			showNext();
			// Posting again only while mAutoFlow is true lets stopAutoFlowTimer end the chain even
			// if this run had already been taken off the queue.
			if (mAutoFlow) {
				mAutoHandler.postDelayed(this, timeSpan);
			}
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mScroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 当前页左右各缓冲几页（至少 1）。
	 */
	public void setmSideBuffer(int sideBuffer) {
		// Changing the window size reloads the current page through setSelection, so the buffer
		// matches the new size at once.
		mSideBuffer = Math.max(1, sideBuffer);
		if (mAdapter != null && mAdapter.getCount() > 0) {
			setSelection(mCurrentAdapterIndex);
		}
	}

	/**
	 * 实际的图片张数，供指示器画点。
	 */
	public void setViewCount(int count) {
		mViewCount = count;
		if (mIndicator instanceof View) {
			((View) mIndicator).requestLayout();
		}
	}

	/**
	 * 指示器要画的点数：setViewCount 设的张数，未设时为 mSideBuffer。
	 */
	public int getViewsCount() {
		return mViewCount > 0 ? mViewCount : mSideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/**
	 * 开始自动翻页，直到 stopAutoFlowTimer 或 clear；手指拖动时暂停。
	 */
	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing first keeps repeated starts from queueing several chains that would flip pages
		// faster than timeSpan.
		mAutoHandler.removeCallbacks(mAutoFlowTask);
		mAutoHandler.postDelayed(mAutoFlowTask, timeSpan);
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		mAutoHandler.removeCallbacks(mAutoFlowTask);
		// Also cancels the frame-stepping task, so a snap already under way then advances only
		// when computeScroll is called from drawing.
		mAutoHandler.removeCallbacks(mScrollTask);
	}

	/**
	 * 释放：停止自动翻页，解除与 Adapter 的关联并移除所有页。
	 */
	public void clear() {
		stopAutoFlowTimer();
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = null;
		mDataSetObserver = null;
		mLoadedViews.clear();
		mRecycledViews.clear();
		// Removes the children without a layout request of its own; one is requested explicitly at
		// the end.
		removeAllViewsInLayout();
		mCurrentAdapterIndex = 0;
		mCurrentBufferIndex = 0;
		mCurrentScreen = 0;
		mNextScreen = INVALID_SCREEN;
		requestLayout();
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
		if (mIndicator != null) {
			// The indicator reads the current position back through setViewFlow at this moment;
			// later page changes reach it through notifySwitched.
			mIndicator.setViewFlow(this);
		}
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// The observer is detached from the old adapter before it is replaced, so changes in that
		// adapter no longer reach this view.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mDataSetObserver = null;
		// Pages of the old adapter go into mRecycledViews and may be offered to the new adapter as
		// convertView.
		recycleAll();
		if (mAdapter != null) {
			mDataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					// A change reloads the current position, which setSelection clamps if the data
					// shrank; an empty adapter removes every page.
					if (mAdapter != null && mAdapter.getCount() > 0) {
						setSelection(mCurrentAdapterIndex);
					} else {
						recycleAll();
						requestLayout();
					}
				}

				@Override
				public void onInvalidated() {
					onChanged();
				}
			};
			mAdapter.registerDataSetObserver(mDataSetObserver);
			if (mAdapter.getCount() > 0) {
				setSelection(0);
			}
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Null when no pages are loaded, for example before an adapter is set or after clear.
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrentAdapterIndex;
	}

	/**
	 * 直接显示 Adapter 中的某一页（越界时取最近的一页）。
	 */
	@Override
	public void setSelection(int position) {
		mNextScreen = INVALID_SCREEN;
		mScroller.forceFinished(true);
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Example: with 5 pages, position 9 becomes 4 and -2 becomes 0.
		position = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		// Everything is recycled first, so fillBuffer rebuilds the whole window instead of keeping
		// pages already in place.
		recycleAll();
		fillBuffer(position);
		notifySwitched();
	}

	/**
	 * 自动翻页：翻到下一页；已是最后一页时回到第一页。
	 */
	private void showNext() {
		// Nothing flips while the user is dragging or when there are fewer than two pages.
		if (mAdapter == null || mAdapter.getCount() <= 1 || mTouchState == TOUCH_STATE_SCROLLING) {
			return;
		}
		if (mCurrentAdapterIndex + 1 < mAdapter.getCount()) {
			// The next page is already a child, because fillBuffer always loads at least one page
			// after the current one unless that one is the last.
			snapToScreen(mCurrentScreen + 1);
		} else {
			// From the last page it jumps back to page 0 without animation, since page 0 is
			// usually not in the window.
			setSelection(0);
		}
	}

	private void recycleAll() {
		for (View v : mLoadedViews) {
			mRecycledViews.add(v);
		}
		mLoadedViews.clear();
		removeAllViewsInLayout();
	}

	/**
	 * 让缓冲正好是 position 及其左右各 mSideBuffer 页：保留已在其中的页，移出其外的页，补上缺的页。
	 */
	private void fillBuffer(int position) {
		int count = mAdapter.getCount();
		// Example: count 10, mSideBuffer 3, pages 4 to 9 loaded with page 7 current at buffer
		// index 3, moving to 8: the new window is 5 to 9, page 4 is recycled and nothing new is
		// loaded, leaving page 8 at buffer index 3.
		int from = Math.max(0, position - mSideBuffer);
		int to = Math.min(count - 1, position + mSideBuffer);
		// Adapter position of the head of mLoadedViews, taken from the old current page and its
		// buffer index; those two fields must still describe the old window at this point.
		int first = mCurrentAdapterIndex - mCurrentBufferIndex;
		if (mLoadedViews.isEmpty()) {
			first = from;
		}
		// Pages are dropped from the front until the head lies inside the new window; if the whole
		// old window lies outside, the list ends up empty.
		while (!mLoadedViews.isEmpty() && (first < from || first > to)) {
			recycle(mLoadedViews.removeFirst());
			first++;
		}
		int last = first + mLoadedViews.size() - 1;
		// Then pages past the end of the new window are trimmed from the tail.
		while (!mLoadedViews.isEmpty() && last > to) {
			recycle(mLoadedViews.removeLast());
			last--;
		}
		// After a full reset, first is from and last is from - 1, so the first loop below adds
		// nothing and the second loads the whole range.
		if (mLoadedViews.isEmpty()) {
			first = from;
			last = from - 1;
		}
		// Earlier pages are added at child index 0 in descending order, so the children stay in
		// adapter order.
		for (int p = first - 1; p >= from; p--) {
			mLoadedViews.addFirst(makeAndAddView(p, false));
		}
		for (int p = last + 1; p <= to; p++) {
			mLoadedViews.addLast(makeAndAddView(p, true));
		}
		mCurrentAdapterIndex = position;
		mCurrentBufferIndex = position - from;
		// Children are in adapter order starting at from, so the current page's child index equals
		// its buffer index, and its left edge is mCurrentScreen times the width.
		mCurrentScreen = mCurrentBufferIndex;
		requestLayout();
		// Dropping pages at the front moves every remaining child one width to the left, so the
		// scroll is reset to keep the same page on screen.
		scrollTo(mCurrentScreen * getWidth(), 0);
		invalidate();
	}

	private void recycle(View v) {
		removeViewInLayout(v);
		mRecycledViews.add(v);
	}

	private View makeAndAddView(int position, boolean addToEnd) {
		// The most recently recycled view is offered as convertView; the adapter may reuse it or
		// return a new view.
		View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
		View child = mAdapter.getView(position, convertView, this);
		// A returned view still attached to another parent is detached first, since
		// addViewInLayout accepts only a child without a parent.
		if (child.getParent() instanceof ViewGroup && child.getParent() != this) {
			((ViewGroup) child.getParent()).removeView(child);
		}
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Index -1 appends and 0 prepends; true suppresses the layout request, because fillBuffer
		// requests one itself after all additions.
		addViewInLayout(child, addToEnd ? -1 : 0, lp, true);
		return child;
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (mIndicator != null) {
			// Both receive the adapter position, not the child index; the indicator maps it onto a
			// dot.
			mIndicator.onSwitched(view, mCurrentAdapterIndex);
		}
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(view, mCurrentAdapterIndex);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int count = getChildCount();
		// Every child is measured at exactly the full width, which is what lets onLayout place
		// pages one width apart.
		if (heightMode == MeasureSpec.EXACTLY) {
			int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			for (int i = 0; i < count; i++) {
				getChildAt(i).measure(childWidthSpec, childHeightSpec);
			}
		} else {
			// 高度不定时取最高一页的高度
			int max = 0;
			int childHeightSpec = heightMode == MeasureSpec.AT_MOST
					? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, childHeightSpec);
				max = Math.max(max, child.getMeasuredHeight());
			}
			// Example: pages 300 and 420 tall under an AT_MOST limit of 400 give 400; with
			// UNSPECIFIED the result is 420.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(max, height) : max;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		int width = r - l;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Child i starts at i times the width, so scrolling by whole widths shows whole
				// pages; GONE children get no slot.
				child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
				childLeft += width;
			}
		}
		// The scroll is reset to the current page only when no snap is running or pending, so a
		// layout pass during a snap does not cut it short.
		if (mScroller.isFinished() && mNextScreen == INVALID_SCREEN) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Pixel offsets change with the width, so a running snap is stopped and completed at its
		// target, and the scroll is set to the current page for the new width.
		mScroller.forceFinished(true);
		if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			afterScreenChanged();
		}
		scrollTo(mCurrentScreen * w, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A finger landing during a snap animation claims the gesture at once; the events then
			// come to onTouchEvent, which aborts the animation on ACTION_DOWN.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			// A drag begins only when the horizontal distance passes the touch slop and exceeds
			// the vertical distance, so vertical swipes stay with children and enclosing lists.
			if (dx > mTouchSlop && dx > dy) {
				startDrag(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	/** 开始横向拖动：暂停自动翻页，不让外层的列表或下拉刷新抢走手势 */
	private void startDrag(float x) {
		mTouchState = TOUCH_STATE_SCROLLING;
		mLastMotionX = x;
		mAutoHandler.removeCallbacks(mAutoFlowTask);
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		// One tracker per gesture, obtained lazily and recycled in endTouch.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mLastMotionY = ev.getY();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached when no child handled ACTION_DOWN, so the drag can start here instead of in
			// onInterceptTouchEvent; the slop is measured from the down position.
			if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mLastMotionX) > mTouchSlop) {
				startDrag(x);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				// deltaX is positive when the finger moves left, which scrolls toward later pages.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int scrollX = getScrollX();
				if (deltaX < 0 && scrollX > 0) {
					// Clamped so the scroll cannot go left of the first child, which sits at 0.
					scrollBy(Math.max(-scrollX, deltaX), 0);
				} else if (deltaX > 0) {
					// Distance left before the last child's right edge reaches this view's right
					// edge; example: 7 children of width 1000 with scrollX 5800 leave 7000 - 5800
					// - 1000 = 200.
					int available = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
					if (available > 0) {
						scrollBy(Math.min(available, deltaX), 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// Positive velocity means the finger moved right, toward the previous page.
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToDestination();
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mTouchState = TOUCH_STATE_REST;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		// Auto-flow was paused in startDrag; the full timeSpan starts again here, so a page does
		// not flip right after the finger lifts.
		if (mAutoFlow) {
			mAutoHandler.removeCallbacks(mAutoFlowTask);
			mAutoHandler.postDelayed(mAutoFlowTask, timeSpan);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// 缓冲里第一页的位置不是 0，换算成从 Adapter 第 0 页算起的滚动量
			int hPerceived = h + (mCurrentAdapterIndex - mCurrentBufferIndex) * getWidth();
			// Example: adapter page 4000 at buffer index 3, width 1000 and scroll 3000 report 3000
			// + 3997 * 1000 = 4000000, which the indicator maps to page 4000.
			mIndicator.onScrolled(hPerceived, v, oldh, oldv);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width <= 0) {
			// Without a width every page's offset is 0, so the current screen is the target.
			snapToScreen(mCurrentScreen);
			return;
		}
		// Rounds to the nearest page: with width 1000, a scroll of 2600 gives (2600 + 500) / 1000
		// = 3.
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		if (!mScroller.isFinished()) {
			// A new snap is ignored while one is still animating, and the pending target stays as
			// it is.
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int newX = whichScreen * getWidth();
		int delta = newX - getScrollX();
		if (delta == 0) {
			// 已在目标位置（或尚未布局）：直接完成翻页
			computeScroll();
			return;
		}
		// Duration in milliseconds is twice the distance in pixels, capped at 600; example: 200
		// pixels take 400 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		invalidate();
		// 绘制时 computeScroll 推进滚动；没有绘制（如不在屏幕上）时由这里逐帧推进
		mAutoHandler.removeCallbacks(mScrollTask);
		mAutoHandler.postDelayed(mScrollTask, FRAME_DELAY);
	}

	private static final long FRAME_DELAY = 16;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			computeScroll();
			// Stops posting itself once computeScroll has used up mNextScreen, that is, once the
			// snap has finished.
			if (mNextScreen != INVALID_SCREEN) {
				mAutoHandler.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	@Override
	public void computeScroll() {
		// While the Scroller runs, the scroll follows it; once it has finished, the pending target
		// becomes the current screen exactly once, because mNextScreen is reset before
		// afterScreenChanged runs.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != INVALID_SCREEN) {
			mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
			mNextScreen = INVALID_SCREEN;
			afterScreenChanged();
		}
	}

	/**
	 * 停到 mCurrentScreen 之后：换算出 Adapter 位置，重排缓冲并通知指示器和监听者。
	 */
	private void afterScreenChanged() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Example: current page 4000 at buffer index 3; settling on child 4 gives 4000 + (4 - 3) =
		// 4001.
		int position = mCurrentAdapterIndex + (mCurrentScreen - mCurrentBufferIndex);
		// Snapping back to the same page causes no refill and no notification.
		if (position == mCurrentAdapterIndex) {
			return;
		}
		fillBuffer(position);
		notifySwitched();
	}
}
