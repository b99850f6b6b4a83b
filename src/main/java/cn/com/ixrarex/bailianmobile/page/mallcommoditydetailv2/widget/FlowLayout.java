package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：子视图从左到右排列，一行放不下时换到下一行。
 * 换行时把上一行的最后一个视图交给 WarpListener（例如隐藏它后面的分隔线）。
 */
public class FlowLayout extends ViewGroup {

	/** 每一行的视图 */
	protected List<List<View>> mAllViews = new ArrayList<List<View>>();
	/** 每一行的高度 */
	protected List<Integer> mLineHeight = new ArrayList<Integer>();

	private WarpListener mWarpListener;

	/**
	 * 换行监听：view 为换行前那一行的最后一个视图。
	 */
	public interface WarpListener {
		void onWarp(View view);
	}

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setWarpListener(WarpListener warpListener) {
		this.mWarpListener = warpListener;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

		int maxLineWidth = modeWidth == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: sizeWidth - getPaddingLeft() - getPaddingRight();
		int width = 0;
		int height = 0;
		int lineWidth = 0;
		int lineHeight = 0;

		int cCount = getChildCount();
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		width = Math.max(width, lineWidth);
		height += lineHeight;

		setMeasuredDimension(
				modeWidth == MeasureSpec.EXACTLY ? sizeWidth : resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				modeHeight == MeasureSpec.EXACTLY ? sizeHeight : resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mAllViews.clear();
		mLineHeight.clear();

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		List<View> lineViews = new ArrayList<View>();

		int cCount = getChildCount();
		for (int i = 0; i < cCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

			if (!lineViews.isEmpty() && lineWidth + childWidth > width) {
				mLineHeight.add(lineHeight);
				mAllViews.add(lineViews);
				lineViews = new ArrayList<View>();
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			lineViews.add(child);
		}
		mLineHeight.add(lineHeight);
		mAllViews.add(lineViews);

		int top = getPaddingTop();
		int lineNums = mAllViews.size();
		for (int i = 0; i < lineNums; i++) {
			lineViews = mAllViews.get(i);
			lineHeight = mLineHeight.get(i);
			int left = getPaddingLeft();
			for (int j = 0; j < lineViews.size(); j++) {
				View child = lineViews.get(j);
				MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int lc = left + lp.leftMargin;
				int tc = top + lp.topMargin;
				child.layout(lc, tc, lc + child.getMeasuredWidth(), tc + child.getMeasuredHeight());
				left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			}
			// 除最后一行外，每行的最后一个视图后面发生了换行
			if (mWarpListener != null && i < lineNums - 1 && !lineViews.isEmpty()) {
				mWarpListener.onWarp(lineViews.get(lineViews.size() - 1));
			}
			top += lineHeight;
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
