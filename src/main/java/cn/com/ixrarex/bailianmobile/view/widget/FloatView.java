/*
 * Puts a draggable image button in its own application window through the WindowManager, apart
 * from this layout's own view tree. The constructor builds the layout params, adds the inflated
 * layout to the window and measures it, so its size is known while dragging. onTouch then moves
 * the window as the finger drags and reports a tap to this class's own listener. show and hide
 * toggle the window's visibility, and release removes the window.
 */
package cn.com.ixrarex.bailianmobile.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.ixrarex.bailianmobile.R;

/**
 * 悬浮View
 */
public class FloatView extends RelativeLayout implements View.OnTouchListener {

	private View mFloatLayout;

	private WindowManager.LayoutParams wmParams;

	private WindowManager mWindowManager;

	private ImageButton mFloatView;

	private float X, Y, rawX, rawY;

	private boolean isClick;

	public FloatView(Context context) {
		super(context);
		createFloatView();
	}

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createFloatView();
	}

	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wmParams.format = 1;

		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		// 设置悬浮窗口初始位置
		wmParams.x = 0;
		// Starts at the left edge, half way down: a 1920-pixel-high screen gives y = 960.
		wmParams.y = getResources().getDisplayMetrics().heightPixels / 2;

		LayoutInflater inflater = LayoutInflater.from(getContext());

		mFloatLayout = inflater.inflate(R.layout.floatview_layout, null);

		mWindowManager.addView(mFloatLayout, wmParams);

		// Measuring with no constraints fills in the measured sizes that onTouch uses to centre
		// the window on the finger.
		mFloatLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

		mFloatView = (ImageButton) mFloatLayout
				.findViewById(R.id.alert_window_imagebtn);
		mFloatView.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean flag = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFloatView.setBackgroundResource(R.drawable.coupon_float);
			rawX = event.getX();
			rawY = event.getY();
			isClick = false;
			break;
		case MotionEvent.ACTION_MOVE:
			isClick=true;
			flag=true;
			X = event.getX();
			Y = event.getY();
			// Centres the button under the finger in screen coordinates: rawX 500 with a
			// 100-pixel-wide button gives x = 450.
			wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
			wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2;
			// Moves of 20 pixels or less from the down point, measured within the view, are
			// treated as jitter: they neither move the window nor cancel the tap.
			if (Math.abs(X - rawX) > 20 || Math.abs(Y - rawY) > 20) {
				ismove=false;
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
			}
			break;
		case MotionEvent.ACTION_UP:
			mFloatView.setBackgroundResource(R.drawable.coupon_float);
			X = event.getX();
			Y = event.getY();
			// A tap fires only if no move passed the threshold since the last release. ismove is
			// then reset for the next gesture.
			if(ismove&&listener!=null){
				listener.onClick();
			}
			ismove=true;
			// Consumes the up event only when a move event arrived, so a still press is passed on
			// to the button.
			flag=isClick;
			break;
		default:
			break;
		}
		return flag;
	}
	
	private onClickListener listener;
	
	/**
	 * Stays true unless a drag past the threshold happened during the current gesture.
	 */
	private boolean ismove=true;
	
	public FloatView.onClickListener getListener() {
		return listener;
	}

	/**
	 * Takes this class's own listener type, so it overloads View's setOnClickListener rather than
	 * replacing it.
	 */
	public void setOnClickListener(FloatView.onClickListener listener) {
		this.listener = listener;
	}

	public void show(){
		mFloatLayout.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		mFloatLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 销毁悬浮窗
	 */
	public void release(){
		mWindowManager.removeView(mFloatLayout);
	}
	public interface onClickListener{
		public void onClick();
	}
	
}
