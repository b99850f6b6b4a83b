/*
 * Lets the user drag the content view down to refresh or up to load more. dispatchTouchEvent turns
 * finger movement into pullDownY or pullUpY, moves the state through changeState, and on release
 * starts a refresh or load and calls the listener. onLayout shifts the header, content and footer
 * by the pull offset. hideTask then springs that offset back on the main Handler, holding at the
 * header or footer height while work runs. refreshFinish or loadmoreFinish ends the cycle through
 * finish. onFinishInflate must have found the header and footer views before any touch or finish
 * call.
 */
package cn.com.ixrarex.bailianmobile.view.widget.pullableview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.R;

/**
 * 下拉刷新、上拉加载的容器（jingchen PullToRefreshLayout 的写法）。内容视图须实现 {@link Pullable}，
 * 由它判断此刻能否下拉或上拉。布局里只放内容视图即可，头部（下拉刷新）与尾部（上拉加载）由本类加上；
 * 也可按“头部、内容、尾部”三个子视图自己给出。
 * 拉过头部（尾部）的高度后松手即开始刷新（加载），回调 {@link OnRefreshListener}；调用方完成后调
 * {@link #refreshFinish(int)} 或 {@link #loadmoreFinish(int)}（{@link #SUCCEED} / {@link #FAIL}），
 * 结果停留一秒后收回。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** 初始状态 */
	public static final int INIT = 0;
	/** 释放刷新 */
	public static final int RELEASE_TO_REFRESH = 1;
	/** 正在刷新 */
	public static final int REFRESHING = 2;
	/** 释放加载 */
	public static final int RELEASE_TO_LOAD = 3;
	/** 正在加载 */
	public static final int LOADING = 4;
	/** 操作完毕 */
	public static final int DONE = 5;

	/** 刷新（加载）成功 */
	public static final int SUCCEED = 0;
	/** 刷新（加载）失败 */
	public static final int FAIL = 1;

	/** 回弹的步长间隔（毫秒） */
	private static final long FRAME = 5;
	/** 结果停留时间（毫秒） */
	private static final long RESULT_DELAY = 1000;

	/**
	 * 刷新与加载的回调。
	 */
	public interface OnRefreshListener {
		/** 下拉松手后开始刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉松手后开始加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * One of INIT to DONE. A move never starts a pull down while LOADING and never starts a pull
	 * up while REFRESHING.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;

	/** 下拉的距离（正数）与上拉的距离（负数），像素 */
	private float pullDownY;
	/**
	 * The move handling and hideTask both clamp these values, so pullDownY never goes below 0 and
	 * pullUpY never goes above 0.
	 */
	private float pullUpY;
	/** 释放刷新、释放加载所需的距离：头部、尾部的高度 */
	private float refreshDist = 200;
	/**
	 * These 200 px defaults apply until onLayout sees a measured header or footer height above
	 * zero.
	 */
	private float loadmoreDist = 200;

	/**
	 * The Y of the previous event in this view's coordinates; each move applies only the
	 * difference from it.
	 */
	private float lastY;
	/** 手指滑动距离与拉动距离之比，拉得越远越难拉 */
	private float radio = 2;
	/** 多点触控时忽略一次移动 */
	private int mEvents;
	/**
	 * When a pull is pushed back to exactly zero, that direction is locked so the following moves
	 * go to the content or the other direction. releasePull lifts the lock on ACTION_DOWN, or when
	 * a move matches neither direction.
	 */
	private boolean canPullDown = true;
	private boolean canPullUp = true;
	/** 刷新或加载中手指又按下拉动时，松手前不回弹到头部高度 */
	private boolean isTouch;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;
	private View refreshingView;
	private TextView refreshStateTextView;
	private View loadingView;
	private TextView loadStateTextView;

	/**
	 * Main-looper handler, so hideTask and the delayed finish runnable run on the thread that owns
	 * the views.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** 回弹：每帧向目标位置收回一段 */
	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			// Step size grows with the total pull. Worked example: height 1000 and pull 500 give 8
			// + 5·tan(π/4) = 13 px per frame, and a pull near 0 gives about 8 px. max(1, …) avoids
			// dividing by zero before measurement.
			float moveSpeed = (float) (8 + 5 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight())
					* (pullDownY + Math.abs(pullUpY))));
			boolean done = false;
			// With isTouch set this snap is skipped, so the view keeps springing all the way to
			// zero even though the state is still REFRESHING or LOADING.
			if (!isTouch) {
				// 刷新、加载中停在头部、尾部的高度
				if (state == REFRESHING && pullDownY <= refreshDist) {
					pullDownY = refreshDist;
					done = true;
				} else if (state == LOADING && -pullUpY <= loadmoreDist) {
					pullUpY = -loadmoreDist;
					done = true;
				}
			}
			// Pull down is stepped first; the clamps stop a step from overshooting past zero.
			if (!done) {
				if (pullDownY > 0) {
					pullDownY -= moveSpeed;
				} else if (pullUpY < 0) {
					pullUpY += moveSpeed;
				}
				if (pullDownY < 0) {
					pullDownY = 0;
				}
				if (pullUpY > 0) {
					pullUpY = 0;
				}
				// At rest the state returns to INIT unless a refresh or load is still running, so
				// a later finish call still finds REFRESHING or LOADING.
				if (pullDownY == 0 && pullUpY == 0) {
					if (state != REFRESHING && state != LOADING) {
						changeState(INIT);
					}
					done = true;
				}
			}
			// Every frame relayouts so that onLayout applies the new offset.
			requestLayout();
			if (!done) {
				mHandler.postDelayed(this, FRAME);
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 当前状态，见 INIT 等常量 */
	public int getState() {
		return state;
	}

	/** 停止回弹（视图销毁时调用） */
	public void cancelTimer() {
		// A null token removes every pending callback, including a delayed finish runnable and not
		// only hideTask.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With three or more children they are taken as header, content and footer in that order.
		// Otherwise the first child is the content, and the default header is inserted at index 0,
		// so the child order is always header, content, footer.
		if (getChildCount() >= 3) {
			refreshView = getChildAt(0);
			pullableView = getChildAt(1);
			loadmoreView = getChildAt(2);
		} else {
			pullableView = getChildAt(0);
			refreshView = inflater.inflate(R.layout.ptr_refresh_head, this, false);
			loadmoreView = inflater.inflate(R.layout.ptr_load_more, this, false);
			addView(refreshView, 0);
			addView(loadmoreView);
		}
		// Both header and footer layouts must contain these ids, because changeState(INIT) below
		// uses all four views.
		refreshingView = refreshView.findViewById(R.id.ptr_refreshing);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.ptr_refresh_state);
		loadingView = loadmoreView.findViewById(R.id.ptr_loading);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.ptr_load_state);
		changeState(INIT);
	}

	/** 开始回弹 */
	private void hide() {
		// Removing before posting keeps a single spring-back loop; two loops would each step the
		// offset and double the speed.
		mHandler.removeCallbacks(hideTask);
		mHandler.post(hideTask);
	}

	/**
	 * 刷新结束：显示结果，停留一秒（未被拉开时立即）后收回。
	 *
	 * @param refreshResult {@link #SUCCEED} 或 {@link #FAIL}
	 */
	public void refreshFinish(int refreshResult) {
		refreshingView.setVisibility(View.GONE);
		refreshStateTextView.setText(refreshResult == SUCCEED ? R.string.ptr_refresh_succeed : R.string.ptr_refresh_fail);
		// Whether the header or footer is still showing decides if the result text lingers for
		// RESULT_DELAY.
		finish(pullDownY > 0 || pullUpY < 0);
	}

	/**
	 * 加载结束：显示结果，停留一秒（未被拉开时立即）后收回。
	 *
	 * @param refreshResult {@link #SUCCEED} 或 {@link #FAIL}
	 */
	public void loadmoreFinish(int refreshResult) {
		loadingView.setVisibility(View.GONE);
		loadStateTextView.setText(refreshResult == SUCCEED ? R.string.ptr_load_succeed : R.string.ptr_load_fail);
		finish(pullDownY > 0 || pullUpY < 0);
	}

	/**
	 * With no refresh or load running, nothing is switched to DONE. When pulled open, the result
	 * text stays for one second before DONE and the spring-back; when not pulled, both happen at
	 * once. Once hideTask reaches zero in DONE, it resets to INIT.
	 */
	private void finish(boolean pulled) {
		if (state != REFRESHING && state != LOADING) {
			// 没有进行中的刷新或加载：只需收回
			hide();
			return;
		}
		if (pulled) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, RESULT_DELAY);
		} else {
			changeState(DONE);
			hide();
		}
	}

	/**
	 * The state is stored first. The RELEASE states only change the prompt text, and DONE leaves
	 * untouched the result text that the finish methods wrote.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		case INIT:
			refreshingView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.ptr_pull_to_refresh);
			loadingView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.ptr_pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.ptr_release_to_refresh);
			break;
		case REFRESHING:
			refreshingView.setVisibility(View.VISIBLE);
			refreshStateTextView.setText(R.string.ptr_refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.ptr_release_to_load);
			break;
		case LOADING:
			loadingView.setVisibility(View.VISIBLE);
			loadStateTextView.setText(R.string.ptr_loading);
			break;
		case DONE:
			break;
		}
	}

	/** 不再限制拉动方向 */
	private void releasePull() {
		canPullDown = true;
		canPullUp = true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Content that is not Pullable can never start a pull; only an existing offset can be
		// moved.
		Pullable pullable = pullableView instanceof Pullable ? (Pullable) pullableView : null;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			// Stops any spring-back, so the finger grabs the header where it currently is.
			mHandler.removeCallbacks(hideTask);
			mEvents = 0;
			releasePull();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The next MOVE skips its offset change. getY reads pointer index 0, which can belong
			// to a different finger after the pointer count changes.
			mEvents = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mEvents == 0) {
				// Damped finger movement: with radio 2, a 100 px finger move pulls 50 px.
				float dy = (ev.getY() - lastY) / radio;
				if (pullDownY > 0 || (pullable != null && pullable.canPullDown() && canPullDown && state != LOADING)) {
					// 下拉（或收回已拉开的头部）
					pullDownY = Math.max(0, Math.min(pullDownY + dy, getMeasuredHeight()));
					// Pushing back to zero locks pull down and allows pull up, which lets the same
					// gesture continue as a pull up.
					if (pullDownY == 0) {
						canPullDown = false;
						canPullUp = true;
					}
					if (state == REFRESHING) {
						// isTouch is cleared on release only when the pull ends beyond the
						// threshold.
						isTouch = true;
					}
				} else if (pullUpY < 0 || (pullable != null && pullable.canPullUp() && canPullUp && state != REFRESHING)) {
					// 上拉（或收回已拉开的尾部）
					pullUpY = Math.min(0, Math.max(pullUpY + dy, -getMeasuredHeight()));
					if (pullUpY == 0) {
						canPullDown = true;
						canPullUp = false;
					}
					if (state == LOADING) {
						isTouch = true;
					}
				} else {
					// Neither direction applies, so the locks are lifted for the next move.
					releasePull();
				}
			} else {
				mEvents = 0;
			}
			lastY = ev.getY();
			// Resistance grows with the pull. Pull 0 gives radio 2; pull at half the height gives
			// 2 + 2·tan(π/4) = 4, so 100 px of finger then moves 25 px.
			radio = (float) (2 + 2 * Math.tan(Math.PI / 2 / Math.max(1, getMeasuredHeight())
					* (pullDownY + Math.abs(pullUpY))));
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
			}
			if (pullDownY > 0) {
				// Crossing the threshold toggles INIT and RELEASE_TO_REFRESH. DONE also falls back
				// to INIT so a new pull after a finished refresh starts a fresh cycle; REFRESHING
				// is never changed here.
				if (pullDownY <= refreshDist && (state == RELEASE_TO_REFRESH || state == DONE)) {
					changeState(INIT);
				}
				if (pullDownY >= refreshDist && state == INIT) {
					changeState(RELEASE_TO_REFRESH);
				}
			} else if (pullUpY < 0) {
				if (-pullUpY <= loadmoreDist && (state == RELEASE_TO_LOAD || state == DONE)) {
					changeState(INIT);
				}
				if (-pullUpY >= loadmoreDist && state == INIT) {
					changeState(RELEASE_TO_LOAD);
				}
			}
			// 已在拉动：不让内容视图把这次手势当成点击或长按
			if (pullDownY + Math.abs(pullUpY) > 8) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released below the threshold during a refresh or load, isTouch stays set and
			// hideTask collapses the view fully instead of holding at the header height.
			if (pullDownY > refreshDist || -pullUpY > loadmoreDist) {
				isTouch = false;
			}
			// The listener is called synchronously, before the spring-back starts.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			hide();
			break;
		}
		// Always returning true keeps MOVE and UP events coming to this layout even if no child
		// consumed the DOWN.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The thresholds follow the real header and footer heights once they are measured.
		if (refreshView.getMeasuredHeight() > 0) {
			refreshDist = refreshView.getMeasuredHeight();
		}
		if (loadmoreView.getMeasuredHeight() > 0) {
			loadmoreDist = loadmoreView.getMeasuredHeight();
		}
		// A positive offset shifts everything down. At offset 0 the header sits just above the top
		// edge and the footer just below the content. The content takes the full width; the header
		// and footer take their measured widths.
		int offset = (int) (pullDownY + pullUpY);
		int width = r - l;
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, width, offset + pullableView.getMeasuredHeight());
		loadmoreView.layout(0, offset + pullableView.getMeasuredHeight(), loadmoreView.getMeasuredWidth(),
				offset + pullableView.getMeasuredHeight() + loadmoreView.getMeasuredHeight());
	}
}
