/*
 * Flows its children left to right and wraps to a new row when the next child does not fit, for at
 * most maxRow rows. onMeasure measures children against the row width and calls place without
 * layout to get its size. onLayout calls place again with the real width to position the children,
 * so both passes break rows by the same rule. Children receive padding and the click listener when
 * added; the setters reapply padding and request a new layout.
 */
package cn.com.ixrarex.bailianmobile.view.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的标签容器: 子 View 从左到右排列, 放不下时换到下一行, 最多 maxRow 行(超出的不显示).
 * 所有尺寸都是像素. 点击某个子 View 时回调 ItemViewClickListener.Click(子 View, 它的序号).
 */
public class WordWrapView extends ViewGroup {
	/** 子 View 的水平内边距 */
	private int PADDING_HOR = 10;
	/** 子 View 的垂直内边距 */
	private int PADDING_VERTICAL = 5;
	/** 左右两侧的留白 */
	private int SIDE_MARGIN = 10;
	/** 子 View 之间(水平和垂直)的间距 */
	private int TEXT_MARGIN = 10;
	/**
	 * Children beyond the last allowed row are laid out at zero size.
	 */
	private int maxRow = Integer.MAX_VALUE;
	private ItemViewClickListener listener;

	private final OnClickListener childClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The position is indexOfChild, which also counts GONE children.
				listener.Click(v, indexOfChild(v));
			}
		}
	};

	public WordWrapView(Context context) {
		super(context);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface ItemViewClickListener {
		void Click(View view, int position);
	}

	public void setListener(ItemViewClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// This replaces any padding the child had before it was added.
		child.setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
		child.setOnClickListener(childClick);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width nothing wraps. MAX_VALUE / 2 leaves room for x + w without int
		// overflow.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		// Row width excludes padding and both side margins. Worked example: width 720, no padding
		// and SIDE_MARGIN 10 give 700.
		int available = unbounded ? Integer.MAX_VALUE / 2 : widthSize - getPaddingLeft() - getPaddingRight() - 2 * SIDE_MARGIN;
		// AT_MOST limits a child wider than a row to the row width; heights are unconstrained.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(available, 0),
				unbounded ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
		int[] size = place(available, false);
		// When bounded, the view takes the whole offered width; when unbounded, it takes the
		// widest row plus padding and margins.
		int width = unbounded ? size[0] + getPaddingLeft() + getPaddingRight() + 2 * SIDE_MARGIN : widthSize;
		int height = size[1] + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the same width formula as the bounded case in onMeasure, so rows break at the same
		// children.
		place(r - l - getPaddingLeft() - getPaddingRight() - 2 * SIDE_MARGIN, true);
	}

	/**
	 * 按行排列子 View; layout 为 true 时放置它们. 返回 {最宽一行的宽度, 总高度}.
	 */
	private int[] place(int available, boolean layout) {
		int left = getPaddingLeft() + SIDE_MARGIN;
		int x = 0;
		int rowTop = getPaddingTop();
		int rowHeight = 0;
		int rows = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A row starts at the first visible child, or when a child that is not first in its
			// row does not fit. The x > 0 test gives an over-wide child its own row. Worked
			// example: available 300, widths 120 and margin 10 place children at 0 and 130; the
			// third child needs 380 and wraps.
			if (rows == 0 || (x > 0 && x + w > available)) {
				// 换行
				if (rows == maxRow) {
					if (layout) {
						child.layout(0, 0, 0, 0);
					}
					continue;
				}
				// The first row starts TEXT_MARGIN below the top padding, and each later row
				// starts previous row height + TEXT_MARGIN lower.
				rowTop += rows == 0 ? TEXT_MARGIN : rowHeight + TEXT_MARGIN;
				rows++;
				x = 0;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(left + x, rowTop, left + x + w, rowTop + h);
			}
			x += w + TEXT_MARGIN;
			// The widest row excludes the trailing margin.
			widest = Math.max(widest, x - TEXT_MARGIN);
			rowHeight = Math.max(rowHeight, h);
		}
		// Two rows of height 40 with margin 10 give 10 + 40 + 10 + 40 = 100. The top margin is
		// included, with none at the bottom.
		int height = rows == 0 ? 0 : rowTop + rowHeight - getPaddingTop();
		return new int[] { widest, height };
	}

	private void applyChildPadding() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setPadding(PADDING_HOR, PADDING_VERTICAL, PADDING_HOR, PADDING_VERTICAL);
		}
		requestLayout();
	}

	public void setPADDING_HOR(int PADDING_HOR) {
		this.PADDING_HOR = PADDING_HOR;
		applyChildPadding();
	}

	public void setPADDING_VERTICAL(int PADDING_VERTICAL) {
		this.PADDING_VERTICAL = PADDING_VERTICAL;
		applyChildPadding();
	}

	public void setSIDE_MARGIN(int SIDE_MARGIN) {
		this.SIDE_MARGIN = SIDE_MARGIN;
		requestLayout();
	}

	public void setTEXT_MARGIN(int TEXT_MARGIN) {
		this.TEXT_MARGIN = TEXT_MARGIN;
		requestLayout();
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
		requestLayout();
	}
}
