/*
 * Wraps one tag view inside TagFlowLayout and holds its checked flag. setChecked and toggle change
 * the flag and refresh the drawable state, and onCreateDrawableState adds state_checked, so a
 * state-list background on this view or on a child that copies parent state shows the selection.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * TagFlowLayout 中包住每个标签视图的容器，保存选中状态；
 * 标签视图复制它的状态（state_checked），所以背景选择器能显示选中。
 */
public class TagView extends FrameLayout implements Checkable {

	/**
	 * The single extra state merged into the drawable state while checked.
	 */
	private static final int[] CHECK_STATE = new int[] { android.R.attr.state_checked };

	private boolean isChecked;

	public TagView(Context context) {
		super(context);
	}

	/** 包住的标签视图 */
	public View getTagView() {
		// The wrapped view is always child 0; getChildAt returns null if nothing has been added
		// yet.
		return getChildAt(0);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved because mergeDrawableStates writes into the spare space of
		// this array and needs room for state_checked.
		int[] states = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(states, CHECK_STATE);
		}
		return states;
	}

	@Override
	public void setChecked(boolean checked) {
		// The state is refreshed only on a real change, and refreshDrawableState leads back to
		// onCreateDrawableState.
		if (this.isChecked != checked) {
			this.isChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked);
	}
}
