/*
 * Changes only measurement; scrolling and adapters behave as in ListView.
 */
package cn.com.ixrarex.bailianmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView: 高度按全部内容测量, 不再自己滚动.
 */
public class AutoSizeListView extends ListView {

	public AutoSizeListView(Context context) {
		super(context);
	}

	public AutoSizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSizeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two bits
		// carry the mode. AT_MOST with that size lets the list take its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
