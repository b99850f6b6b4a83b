/*
 * ListView that measures to the full height of its content and ignores gestures starting right of
 * a width from CommonUtil.dip2px of 40.
 */
package com.qualatra.bl.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.qualatra.bl.common.CommonUtil;

public class MyListView extends ListView {
	
	int listwidth = 0;
	
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listwidth = (int) CommonUtil.dip2px(context, 40f);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the largest
    	// size it can carry and every row gets measured.
    	int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (ev.getX() > listwidth) {
					return false;
				}
			}
			default:
				return super.onTouchEvent(ev);
		}
	}
	
}
