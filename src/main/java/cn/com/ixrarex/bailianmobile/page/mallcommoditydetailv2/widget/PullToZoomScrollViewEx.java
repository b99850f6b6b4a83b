package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 商品详情的滚动视图：顶部是可下拉放大的图片区（zoom view），下面是内容（content view）。
 * 内容滚到底部后继续上拉为“第二次拉动”（second take）：拉动的距离逐次交给 onSecondTakeListener.taking，
 * 松手时拉够距离则回调 takeFinish（进入图文详情），否则把拉动退回。
 */
public class PullToZoomScrollViewEx extends LinearLayout implements IPullToZoom<ScrollView> {

	/** 第二次拉动的回调 */
	public interface onSecondTakeListener {
		/** 松手且拉动足够：进入第二层 */
		void takeFinish();

		/** 拉动中：dy 为本次移动的距离（上拉为负） */
		void taking(int dy);
	}

	/** 内容滚动的回调，参数同 View.onScrollChanged */
	public interface onScrollChangedListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}

	private InternalScrollView mScrollView;
	private LinearLayout mRootContainer;
	private FrameLayout mHeaderContainer;
	private View mZoomView;
	private View mContentView;
	private onSecondTakeListener mSecondTakeListener;
	private onScrollChangedListener mScrollChangedListener;

	private boolean isZoomEnabled = true;
	private boolean isParallax = true;
	private boolean isHideHeader = false;
	private boolean isZooming = false;
	private boolean isTaking = false;
	private boolean isBeingDragged = false;

	private int mTouchSlop;
	private float mLastY;
	private float mDownY;
	/** 第二次拉动累计的距离（上拉为负） */
	private int mTakeDistance;
	private int mHeaderHeight;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScrollView = new InternalScrollView(context);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mRootContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mScrollView.addView(mRootContainer, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setZoomView(View zoomView) {
		mHeaderContainer.removeAllViews();
		mZoomView = zoomView;
		if (zoomView != null) {
			mHeaderContainer.addView(zoomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setScrollContentView(View contentView) {
		if (mContentView != null) {
			mRootContainer.removeView(mContentView);
		}
		mContentView = contentView;
		if (contentView != null) {
			mRootContainer.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setSecondTake(onSecondTakeListener listener) {
		mSecondTakeListener = listener;
	}

	public void setScrollChangedListener(onScrollChangedListener listener) {
		mScrollChangedListener = listener;
	}

	/** 内容滚动 dy（正数向下看更多内容） */
	public void scroll(int dy) {
		mScrollView.scrollBy(0, dy);
	}

	public void setZoomEnabled(boolean isZoomEnabled) {
		this.isZoomEnabled = isZoomEnabled;
	}

	public void setParallax(boolean isParallax) {
		this.isParallax = isParallax;
	}

	public void setHideHeader(boolean isHideHeader) {
		this.isHideHeader = isHideHeader;
		mHeaderContainer.setVisibility(isHideHeader ? GONE : VISIBLE);
	}

	@Override
	public View getHeaderView() {
		return mHeaderContainer;
	}

	@Override
	public ScrollView getPullRootView() {
		return mScrollView;
	}

	@Override
	public View getZoomView() {
		return mZoomView;
	}

	/** 这个变体的视图由 setZoomView、setScrollContentView 设置，样式属性只有两个开关 */
	@Override
	public void handleStyledAttributes(TypedArray typedArray) {
		if (typedArray != null) {
			isParallax = typedArray.getBoolean(0, isParallax);
			isZoomEnabled = typedArray.getBoolean(1, isZoomEnabled);
		}
	}

	@Override
	public boolean isHideHeader() {
		return isHideHeader;
	}

	@Override
	public boolean isParallax() {
		return isParallax;
	}

	@Override
	public boolean isPullToZoomEnabled() {
		return isZoomEnabled;
	}

	@Override
	public boolean isZooming() {
		return isZooming;
	}

	private boolean isAtTop() {
		return mScrollView.getScrollY() <= 0;
	}

	private boolean isAtBottom() {
		View child = mScrollView.getChildAt(0);
		return child == null || mScrollView.getScrollY() + mScrollView.getHeight() >= child.getHeight();
	}

	/**
	 * 所有触摸先经过这里：内容在底部时继续上拉进入第二次拉动，在顶部时下拉放大图片区；
	 * 其余的交给内部的滚动视图。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getRawY();
			isBeingDragged = false;
			isTaking = false;
			isZooming = false;
			mTakeDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (ev.getRawY() - mLastY);
			if (isTaking) {
				mLastY = ev.getRawY();
				mTakeDistance += dy;
				mSecondTakeListener.taking(dy);
				return true;
			}
			if (isZooming) {
				mLastY = ev.getRawY();
				pullHeaderToZoom((int) (ev.getRawY() - mDownY));
				return true;
			}
			if (Math.abs(dy) > mTouchSlop) {
				if (dy < 0 && isAtBottom() && mSecondTakeListener != null) {
					startDrag(ev);
					isTaking = true;
					return true;
				} else if (dy > 0 && isAtTop() && isZoomEnabled && !isHideHeader && mZoomView != null) {
					startDrag(ev);
					mDownY = ev.getRawY();
					isZooming = true;
					return true;
				}
			} else {
				// 未超过滑动阈值的移动不改变起点，交给滚动视图
				return super.dispatchTouchEvent(ev);
			}
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				if (isTaking) {
					finishTake();
				}
				if (isZooming) {
					resetHeader();
				}
				isBeingDragged = false;
				return true;
			}
			break;
		default:
			if (isBeingDragged) {
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 接管手势：内部滚动视图收到取消 */
	private void startDrag(MotionEvent ev) {
		isBeingDragged = true;
		mLastY = ev.getRawY();
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	/** 松手：上拉超过高度的六分之一进入第二层，否则退回拉动 */
	private void finishTake() {
		isTaking = false;
		int distance = mTakeDistance;
		mTakeDistance = 0;
		if (-distance * 0.6f > getHeight() / 6f) {
			mSecondTakeListener.takeFinish();
		} else if (distance != 0) {
			// taking 在累计回到 0 时会把反向的距离当作内容滚动，这里把那段滚动补回
			mSecondTakeListener.taking(-distance);
			scroll(-distance);
		}
	}

	private void pullHeaderToZoom(int pull) {
		if (mHeaderHeight == 0) {
			mHeaderHeight = mHeaderContainer.getHeight();
		}
		if (mHeaderHeight <= 0 || pull < 0) {
			return;
		}
		float scale = 1f + pull / 2f / mHeaderHeight;
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = mHeaderHeight + pull / 2;
		mHeaderContainer.setLayoutParams(lp);
		mZoomView.setPivotX(mZoomView.getWidth() / 2f);
		mZoomView.setPivotY(0);
		mZoomView.setScaleX(scale);
		mZoomView.setScaleY(scale);
	}

	private void resetHeader() {
		isZooming = false;
		if (mHeaderHeight <= 0) {
			return;
		}
		final ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		ValueAnimator animator = ValueAnimator.ofInt(lp.height > 0 ? lp.height : mHeaderHeight, mHeaderHeight);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int h = (Integer) animation.getAnimatedValue();
				lp.height = h;
				mHeaderContainer.setLayoutParams(lp);
				float scale = (float) h / mHeaderHeight;
				mZoomView.setScaleX(scale);
				mZoomView.setScaleY(scale);
			}
		});
		animator.start();
	}

	/** 内部滚动视图：把滚动交给 onScrollChangedListener，图片区随滚动视差移动 */
	private class InternalScrollView extends ScrollView {

		public InternalScrollView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (isParallax && mZoomView != null && !isZooming) {
				mZoomView.setTranslationY(Math.min(t, mHeaderContainer.getHeight()) / 2f);
			}
			if (mScrollChangedListener != null) {
				mScrollChangedListener.onScroll(l, t, oldl, oldt);
			}
		}
	}
}
