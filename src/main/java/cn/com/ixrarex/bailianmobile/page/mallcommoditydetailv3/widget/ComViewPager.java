/*
 * A ViewPager whose paging can be frozen, and whose page-change animation can be given a fixed
 * duration. While setStop(false) is in effect, touches are refused and scroll offsets are ignored.
 * SetViewPagerTime swaps ViewPager's internal scroller for one that uses the given duration for
 * every scroll.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv3.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ComViewPager extends ViewPager {

	/**
	 * true gives normal pager behaviour, and false freezes it. The name is used the opposite way
	 * round from how it reads.
	 */
	private boolean isStop=true;
	

    public ComViewPager(Context context) {
        this(context, null);
    }

    public ComViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setStop(boolean isStop){
    	this.isStop=isStop;
    }
    
    
    @Override
    public void scrollTo( int x, int y) {
        // While frozen, every scrollTo is dropped, so neither dragging nor animated page changes
        // can move the content.
        if (isStop) {
        	super.scrollTo(x, y);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
    	if (isStop) {
    		return super.onTouchEvent(arg0);
    	}else{
    		return false;
    	}
    }
    
    
    /**
     * A scroller that replaces the requested duration with mDuration on every scroll it starts.
     */
    class mScroller extends Scroller {
        private int mDuration = 1000;

        public mScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }
        
        public void setmDuration(int mDuration){
        	this.mDuration=mDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration ViewPager passes is discarded, so all page animations take mDuration
            // ms.
            super.startScroll(startX, startY, dx, dy,mDuration);
        }
    }
    

    /**
     * Uses reflection to overwrite ViewPager's private mScroller field. If the field can't be
     * found or set, the stack trace is printed and the default scroller stays. Each call installs
     * a new scroller.
     */
    public void SetViewPagerTime(int animTime){
    	try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller mScroller1 = new mScroller(getContext(), new AccelerateDecelerateInterpolator());
            mScroller.set(this, mScroller1);
            mScroller1.setmDuration(animTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
    
}
