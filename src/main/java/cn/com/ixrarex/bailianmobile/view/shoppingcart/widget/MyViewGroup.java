/*
 * Root layout that, while setCanTouch(true) is in effect, claims the first finger-down landing
 * outside the currently focused child and reports it through CanTouchLister.onCanNotTouch()
 * instead of passing the gesture to the children. Nothing here clears the flag again, so the
 * caller must reset it with setCanTouch(false).
 */
package cn.com.ixrarex.bailianmobile.view.shoppingcart.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 购物车的根布局. 输入数量时 setCanTouch(true): 之后按在输入框以外的第一下被拦截,
 * 交给 CanTouchLister.onCanNotTouch() 结束输入(收起键盘并提交数量), 不再传给下面的控件.
 */
public class MyViewGroup extends RelativeLayout {

	private boolean canTouch = false;
	private CanTouchLister lister;

	public MyViewGroup(Context context) {
		super(context);
	}

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isCanTouch() {
		return canTouch;
	}

	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	public void setLister(CanTouchLister lister) {
		this.lister = lister;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is tested, but returning true claims the whole gesture, so the later
		// move and up events of that press go to this view's own onTouchEvent and never reach the
		// child under the finger.
		if (canTouch && ev.getActionMasked() == MotionEvent.ACTION_DOWN && !inFocusedView(ev)) {
			if (lister != null) {
				lister.onCanNotTouch();
			}
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	// 按在正在输入的控件上时照常传递
	private boolean inFocusedView(MotionEvent ev) {
		View focused = findFocus();
		if (focused == null) {
			return false;
		}
		// Both rectangles are in screen coordinates while the event's x and y are relative to this
		// view, so this view's visible top-left is added before the test; with no focused child
		// every press counts as outside.
		Rect rect = new Rect();
		focused.getGlobalVisibleRect(rect);
		Rect self = new Rect();
		getGlobalVisibleRect(self);
		return rect.contains((int) ev.getX() + self.left, (int) ev.getY() + self.top);
	}

	public interface CanTouchLister {
		void onCanNotTouch();
	}
}
