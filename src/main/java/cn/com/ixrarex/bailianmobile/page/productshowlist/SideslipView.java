/*
 * Slides a filter menu in from the left or right edge over the current activity. The view is added
 * to the activity's content frame with edge gravity, and it hides its menu by scrolling its own
 * content sideways by the menu width; a Scroller animates that offset and computeScroll applies it
 * each frame. A dimming mask added beneath the menu closes it on tap. Expected order: create with
 * an Activity, setMenuView, optionally setMenuWidth, then show and dismiss.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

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

/**
 * 从屏幕左侧或右侧滑出的筛选菜单（SlidingUpAndDown 的横向版本）。
 * 菜单视图加在 android.R.id.content 上；打开时主内容上盖一层透明遮罩，点遮罩即关闭。
 */
public class SideslipView extends RelativeLayout {

	private Context mContext;
	private Activity mActivity;

	private Scroller mScroller = null;
	/**
	 * Starts at the full screen width until setMenuWidth changes it.
	 */
	private int mMenuWidth = 0;// 菜单显示的宽度
	private int mScreenWidth = 0;// 屏幕宽度
	/**
	 * True while the Scroller is animating; show and dismiss use it to reverse a slide that is
	 * still running.
	 */
	private boolean mIsMoving = false;
	private boolean mShow = false;// 菜单是否正在显示
	private int mDuration = 600;// 移动的时间,毫秒

	private View mMenuView;// 菜单布局
	private View mMaskView;// 用于遮罩主内容部分

	private Positon mPositon = Positon.RIGHT;
	private OnCallbackSettings onCallbackSettings;

	public enum Positon {
		LEFT, RIGHT
	}

	public SideslipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SideslipView(Context context) {
		this(context, null);
	}

	public SideslipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public static SideslipView create(Activity activity) {
		return new SideslipView(activity);
	}

	public static SideslipView create(Activity activity, Positon positon) {
		SideslipView view = new SideslipView(activity);
		view.mPositon = positon;
		return view;
	}

	private void init(Context context) {
		this.mContext = context;
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		mScroller = new Scroller(context);
		mScreenWidth = SidesUtiles.getScreenWidthAndHeight(context)[0];
		mMenuWidth = mScreenWidth;
		// The context is cast to Activity here, so a non-Activity context throws
		// ClassCastException.
		attachToContentView((Activity) context);
	}

	/**
	 * 遮罩加在 android.R.id.content 的第一个子布局上
	 */
	private void attachToContentView(Activity activity) {
		ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		// The mask goes into the first child of the content frame, which must be a ViewGroup; the
		// menu is added to the content frame itself later, so it draws above the mask.
		contentView = (ViewGroup) contentView.getChildAt(0);
		mMaskView = new View(activity);
		// Semi-transparent black, so the content stays visible but dimmed.
		mMaskView.setBackgroundColor(Color.parseColor("#55000000"));
		contentView.addView(mMaskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mMaskView.setVisibility(View.GONE);
		// Being clickable, the mask takes all taps while visible, so the content below cannot be
		// used with the menu open.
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

	/** 菜单收起时的横向滚动位置：右侧菜单向右移出，左侧菜单向左移出 */
	private int hiddenScrollX() {
		// A positive scrollX moves drawn content to the left. With a 600 px menu on the right,
		// scrollX -600 pushes it fully out to the right and 0 shows it; a left menu hides at +600.
		return mPositon == Positon.RIGHT ? -mMenuWidth : mMenuWidth;
	}

	/**
	 * 设置菜单宽度；须在 setMenuView 之后调用。
	 */
	public void setMenuWidth(int width) {
		// getLayoutParams is null until setMenuView has added this view to the content frame, so
		// calling this earlier fails.
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		layoutParams.width = width;
		this.mMenuWidth = width;
		this.setLayoutParams(layoutParams);
		// While hidden, the offset is updated to the new width so the menu stays fully out of
		// view.
		if (!mShow) {
			scrollTo(hiddenScrollX(), 0);
		}
	}

	public void setMenuView(Activity activity, View mMenuView) {
		this.mActivity = activity;
		this.mMenuView = mMenuView;

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addView(mMenuView, params);
		this.setBackgroundColor(Color.WHITE);

		ViewGroup mDecorView = (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
		// Window.ID_ANDROID_CONTENT is the same frame as android.R.id.content; the menu is placed
		// at the chosen edge with the current menu width.
		mDecorView.addView(this, new FrameLayout.LayoutParams(mMenuWidth, FrameLayout.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		layoutParams.gravity = (mPositon == Positon.RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
		int flags = mActivity.getWindow().getAttributes().flags;
		// With a translucent status bar the content extends under it, so the menu is pushed down
		// by the bar height.
		if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
			layoutParams.topMargin = SidesUtiles.getStatusBarHeight(mContext);
		}
		setLayoutParams(layoutParams);
		// The menu starts scrolled out of view.
		scrollTo(hiddenScrollX(), 0);
	}

	/**
	 * 菜单显示时消费按下事件，其余交给父类处理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming the down event while shown keeps taps on empty parts of the menu from reaching
		// views behind it.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isShow()) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 打开菜单
	 */
	public void show() {
		// Scrolling by -getScrollX() always ends at 0: from -600 the slide is +600. The moving
		// check lets show reverse a dismiss that is still running.
		if (!isShow() || mIsMoving) {
			startScroll(getScrollX(), -getScrollX(), mDuration);
			switchMaskView(true);
			mShow = true;
		}
	}

	private void switchMaskView(boolean bShow) {
		if (bShow) {
			mMaskView.setVisibility(View.VISIBLE);
			// The mask fades in over the same time the menu slides; hiding it is immediate.
			AlphaAnimation mOpenMaskViewAnim = new AlphaAnimation(0, 1);
			mOpenMaskViewAnim.setDuration(mDuration);
			mMaskView.startAnimation(mOpenMaskViewAnim);
		} else {
			mMaskView.setVisibility(View.GONE);
		}
	}

	/**
	 * 关闭菜单；关闭后回调 OnCallbackSettings。
	 */
	public void dismiss() {
		if (isShow() || mIsMoving) {
			// The slide ends at the hidden offset, e.g. from 0 to -600 for a 600 px right menu.
			startScroll(getScrollX(), hiddenScrollX() - getScrollX(), mDuration);
			switchMaskView(false);
			mShow = false;
			// The soft keyboard is closed in case a field inside the menu had focus.
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
			}
			// The callback fires as soon as closing starts, before the slide has finished.
			if (onCallbackSettings != null) {
				onCallbackSettings.setOnCallbackSettings();
			}
		}
	}

	/**
	 * 菜单是否正在显示着 return true为显示，false未显示
	 */
	public boolean isShow() {
		return mShow;
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each frame moves to the Scroller's current position and asks for
		// another frame until the animation ends, then clears the moving flag.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			mIsMoving = true;
		} else {
			mIsMoving = false;
		}
		super.computeScroll();
	}

	/**
	 * 模拟手指横向移动
	 */
	public void startScroll(int startX, int dx, int duration) {
		// Only the horizontal offset moves; invalidate starts the drawing pass that leads to
		// computeScroll.
		mIsMoving = true;
		mScroller.startScroll(startX, 0, dx, 0, duration);
		invalidate();
	}

	public interface OnCallbackSettings {
		void setOnCallbackSettings();
	}

	public OnCallbackSettings getOnCallbackSettings() {
		return onCallbackSettings;
	}

	public void setOnCallbackSettings(OnCallbackSettings onCallbackSettings) {
		this.onCallbackSettings = onCallbackSettings;
	}
}
