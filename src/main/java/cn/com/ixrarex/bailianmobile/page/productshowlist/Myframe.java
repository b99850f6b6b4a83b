/*
 * FrameLayout whose touch interception is decided by an optional IsClick callback; when one is
 * set, its getIsClick result replaces the default decision.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class Myframe extends FrameLayout {

    private IsClick mIsClick;
    public Myframe(Context context) {
        super(context);
    }

    public Myframe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Myframe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsClick(IsClick IsClick) {
        this.mIsClick = IsClick;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(mIsClick == null){
            return super.onInterceptTouchEvent(ev);
        }
        // Returning true makes this frame take over the touch stream, so children receive a cancel
        // and no further events; false lets events through to them.
        return mIsClick.getIsClick();
    }

}
