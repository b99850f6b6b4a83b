/*
 * ListView whose height is capped by CommonUtil.dip2px of 210 and that ignores gestures starting
 * right of a width from CommonUtil.dip2px of 60.
 */
package com.qualatra.bl.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.qualatra.bl.common.CommonUtil;

/**
*
* 楼层listview
*
*/
public class FloorListView extends ListView {
	
	int listwidth = 0;
	int listheight = 0;
	
	public FloorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listwidth = (int) CommonUtil.dip2px(context, 60f);
		listheight = (int) CommonUtil.dip2px(context, 210f);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// AT_MOST lets the list be shorter than listheight but never taller.
    	int expandSpec = MeasureSpec.makeMeasureSpec(listheight, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Returning false for the down event means no later events of that gesture come
				// here; inside the width the case falls through to default.
				if (ev.getX() > listwidth) {
					return false;
				}
			}
			default:
				return super.onTouchEvent(ev);
		}
	}
	
}
