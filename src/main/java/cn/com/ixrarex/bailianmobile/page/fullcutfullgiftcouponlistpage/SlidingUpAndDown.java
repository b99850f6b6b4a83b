/*
 * A menu panel that slides in from the top or bottom of an Activity, with a transparent mask that
 * catches taps outside it. Construction runs init(), which reads the screen height and inserts the
 * hidden mask into the first child of android.R.id.content; the context must be an Activity
 * because init() casts it. setMenuView() then adds the menu view, attaches this panel to the
 * content FrameLayout and positions it. show() and dismiss() start a Scroller animation on
 * scrollY, which computeScroll() advances frame by frame. mShow and mIsMoving together decide
 * whether each call runs.
 */
package cn.com.ixrarex.bailianmobile.page.fullcutfullgiftcouponlistpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.com.ixrarex.bailianmobile.page.productshowlist.SidesUtiles;

/**
 * 筛选商品的下拉菜单
 */
public class SlidingUpAndDown extends RelativeLayout {

	private Context mContext;
	private Activity mActivity;

	private Scroller mScroller = null;// 这是一个专门用于处理滚动效果的工具类
	private int mMenuHigh = 0;// 菜单显示的高度
	private int mScreenHigh = 0;// 屏幕高度
	/**
	 * Set by startScroll() and cleared by computeScroll() once the Scroller finishes, so show()
	 * and dismiss() still run while an animation is in progress.
	 */
	private boolean mIsMoving = false;
	private boolean mShow = false;// 菜单是否正在显示
	private int mDuration = 600;// 移动的时间,毫秒

	private View mMenuView;// 菜单布局
	private View mMaskView;// 用于遮罩主内容部分

	/**
	 * init() runs inside the constructor and so always sees DOWN; create(activity, positon,
	 * column) assigns the real side only after construction, in time for setMenuView(), show() and
	 * dismiss().
	 */
	private PositonD mPositonD = PositonD.DOWN;
	private OnCallbackSetting onCallbackSetting;

	/**
	 * Bar whose measured height is added to the bottom margin in DOWN mode; it stays null when the
	 * one-argument create() is used.
	 */
	private RelativeLayout column;

	public enum PositonD {
		UP, DOWN
	}

	// --------------------------------------------------------------------------创建方法
	public SlidingUpAndDown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SlidingUpAndDown(Context context) {
		this(context, null);
	}

	public SlidingUpAndDown(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public static SlidingUpAndDown create(Activity activity) {
		SlidingUpAndDown view = new SlidingUpAndDown(activity);
		return view;
	}

	public static SlidingUpAndDown create(Activity activity, PositonD positon, RelativeLayout column) {
		SlidingUpAndDown view = new SlidingUpAndDown(activity);
		view.mPositonD = positon;
		view.column = column;
		return view;
	}

	private void init(Context context) {
		this.mContext = context;
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		mScroller = new Scroller(context);
		// 获取屏幕高度
		mScreenHigh = SidesUtiles.getScreenWidthAndHeight(context)[1];
		// Placeholder until setMenuView()'s posted runnable or setMenuHeight() stores the real
		// menu height.
		mMenuHigh = mScreenHigh;
		attachToContentView((Activity) context, mPositonD);
	}

	/**
	 * 初始化遮罩窗口，加载到 android.R.id.content 的第一个子布局上
	 */
	private void attachToContentView(Activity activity, PositonD positon) {
		mPositonD = positon;
		ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		// The mask goes inside the first child of the content frame, so it covers the page
		// content; this panel is later added to the content frame itself and therefore draws above
		// the mask.
		contentView = (ViewGroup) contentView.getChildAt(0);
		mMaskView = new View(activity);
		mMaskView.setBackgroundColor(Color.parseColor("#00000000"));
		contentView.addView(mMaskView, contentView.getLayoutParams());
		mMaskView.setVisibility(View.GONE);
		// Clickable so the mask swallows taps meant for the covered content; a tap while the menu
		// is shown closes it.
		mMaskView.setClickable(true);
		mMaskView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShow()) {
					dismiss();
				}
			}
		});
	}

	public void setMenuHeight(int hight) {
		// getLayoutParams() is null until this view has a parent, so this only works after
		// setMenuView() has attached it.
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		layoutParams.height = (int) hight;
		this.mMenuHigh = (int) hight;
		this.setLayoutParams(layoutParams);
	}

	public void setMenuView(Activity activity, View mMenuView) {
		this.mActivity = activity;
		this.mMenuView = mMenuView;

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(mMenuView, params);

		/**
		 * 菜单view绘制完毕后才能取得高度，所以这里用post
		 */
		mMenuView.post(new Runnable() {
			@Override
			public void run() {
				// 在这里获取到视图的高度
				mMenuHigh = mMenuView.getHeight();
				switch (mPositonD) {
				case UP: {
					// Shifts the content sideways by a full screen height to keep it out of sight
					// before the first show(); the Scroller animations always use x = 0, so their
					// first frame restores the horizontal offset.
					scrollTo(mScreenHigh, 0);
				}
					break;
				case DOWN: {
					scrollTo(-mScreenHigh, 0);
				}
					break;
				}
			}
		});
		
		FrameLayout.LayoutParams layoutParams = null;
		ViewGroup mDecorView1 = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
		// The view must be added before getLayoutParams() is read; the parent is a FrameLayout,
		// which is why the cast below holds.
		mDecorView1.addView(this);
		layoutParams = (FrameLayout.LayoutParams) getLayoutParams();

		switch (mPositonD) {
		case UP: {
			layoutParams.gravity = Gravity.TOP;
			layoutParams.topMargin = 0;
		}
			break;
		case DOWN:

			layoutParams.gravity = Gravity.BOTTOM;
				if (column == null){
					layoutParams.bottomMargin = 0;
				} else{
					// For example, a column measured at 120 px with 1 dp converting to 3 px gives
					// a bottom margin of 123, so the menu ends just above the column.
					layoutParams.bottomMargin = (int)((float)column.getMeasuredHeight()+SidesUtiles.dip2px(mContext, 1));
				}

			break;
		}

		TextView mDecorView = (TextView) activity.findViewById(android.R.id.title);
		if (mDecorView != null) {
			layoutParams.topMargin = SidesUtiles.getStatusBarHeight(mContext);
		}
		int i = mActivity.getWindow().getAttributes().flags;
		// With a translucent status bar the content reaches under it, so the status bar height is
		// reserved at the top, the same as when a title view is present.
		if ((i & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
			layoutParams.topMargin = SidesUtiles.getStatusBarHeight(mContext);
		}

		setLayoutParams(layoutParams);
	}

	/**
	 * 菜单显示时消费按下事件，其余交给父类处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		switch (event.getAction()) {
		// When the menu is hidden there is no break, so ACTION_DOWN falls through to the default
		// branch and the parent class handles it.
		case MotionEvent.ACTION_DOWN:
			if (isShow()) {
				result = true;
				break;
			}
		default:
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	// ---------------------------------------------------------------------------------操作方法

	/**
	 * 打开菜单
	 */
	public void show() {
		if (!isShow() || mIsMoving) {
			/** 滑动菜单，显示出来 */
			switch (mPositonD) {
			case UP:
				// With mMenuHigh = 800, scrollY runs from 800 to 0: the content starts shifted up
				// by the menu height and slides down into place.
				startScroll(mMenuHigh, -mMenuHigh, mDuration);
				break;
			case DOWN:
				// With mMenuHigh = 800, scrollY runs from -800 to 0, so the menu rises from below.
				startScroll(-mMenuHigh, mMenuHigh, mDuration);
				break;
			}

			switchMaskView(true);
			mShow = true;
		}
	}

	private void switchMaskView(boolean bShow) {
		if (bShow) {
			mMaskView.setVisibility(View.VISIBLE);
			AlphaAnimation mOpenMaskViewAnim = new AlphaAnimation(0, 1);
			mOpenMaskViewAnim.setDuration(mDuration);
			mMaskView.startAnimation(mOpenMaskViewAnim);
		} else {
			mMaskView.setVisibility(View.GONE);
		}
	}

	/**
	 * 关闭菜单
	 */
	public void dismiss() {
		if (isShow() || mIsMoving) {
			/** 滑动隐藏菜单 */
			switch (mPositonD) {
			case UP:
				// Starting from the current offset, e.g. 0, scrollY moves by +mMenuHigh to 800,
				// pushing the content off the top; DOWN moves it by the negative amount.
				startScroll(getScrollY(), mMenuHigh, mDuration);
				break;
			case DOWN:
				startScroll(getScrollY(), -mMenuHigh, mDuration);
				break;
			}

			switchMaskView(false);
			mShow = false;
			// Closes any soft keyboard opened from inside the menu.
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
			}
			
			// Runs on every dismiss that passes the guard, including the one triggered by a tap on
			// the mask.
			if (onCallbackSetting != null) {
				onCallbackSetting.setOnCallbackSettings();
			}
		}
	}

	/**
	 * 菜单是否正在显示着 return true为显示，false未显示
	 */
	public boolean isShow() {
		return mShow;
	}


	/**
	 * 1、当模拟外部手指调用scrollBy()或scrollTo()的时候，其内部会记录目标位置 2、invalidate()导致UI重绘 3、重绘的过程中会触发computeScroll()的调用
	 * 4、computeScroll()中调用scroller的computeScrollOffset()，他会利用startScroll保留下来的起始位置和偏移量通过时间流逝因子计算出当前的值
	 * 5、根据scroller.getCurrX(),getCurrY()返回的当前值来scrollTo从而达到动画效果 6、重复4.5直至达到最终的位置
	 */
	@Override
	public void computeScroll() {
		// 先判断mScroller滚动是否完成
		if (mScroller.computeScrollOffset()) {
			// getCurrX() stays 0 because startScroll() always passes x = 0, so this also clears
			// the sideways offset set in setMenuView().
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());

			// 必须调用该方法，否则不一定能看到滚动效果
			postInvalidate();
			mIsMoving = true;
		} else {
			mIsMoving = false;
		}
		super.computeScroll();
	}

	/**
	 * 模拟手指移动
	 * 
	 * @param startY
	 * @param dy
	 * @param duration
	 */
	public void startScroll(int startY, int dy, int duration) {
		mIsMoving = true;
		// Only the vertical axis moves; startY is an absolute scrollY and dy is the change in it.
		mScroller.startScroll(0, startY, 0, dy, duration);
		invalidate();
	}

	/**
	 * Receives a call at the end of each dismiss().
	 */
	public interface OnCallbackSetting{
		void setOnCallbackSettings();
	}

	public OnCallbackSetting getOnCallbackSetting() {
		return onCallbackSetting;
	}

	public void setOnCallbackSetting(OnCallbackSetting onCallbackSetting) {
		this.onCallbackSetting = onCallbackSetting;
	}
}
