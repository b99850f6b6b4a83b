/*
 * A GridView that places a group header row before each group of items. setAdapter wraps a simple
 * adapter in SimpleAdapterWrapper, which groups runs of equal titles, and then wraps any headers
 * adapter in HeadersAdapterWrapper. The GridView only sees HeadersAdapterWrapper, whose translate
 * maps each grid position to a header cell, header filler, item or filler. The column count flows
 * from setNumColumns, or for auto-fit from onMeasure, into that wrapper, because every mapping
 * depends on it. dispatchDraw paints the current group's header over the top of the grid.
 */
package cn.com.ixrarex.bailianmobile.view.widget.stickyheadergridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带分组标题的 GridView (StickyGridHeaders 的做法): 每组先占一整行放标题, 再排该组的格子, 最后一行
 * 不满时用空格子补齐. 标题放在该行第一格, 宽度撑满整个网格. setAreHeadersSticky(true) 时当前组的
 * 标题固定在顶部, 直到下一组的标题把它顶上去.
 * <p>
 * 适配器可以是 StickyGridHeadersSimpleAdapter (相邻且 getHeaderTitle 相同的位置属于同一组) 或
 * StickyGridHeadersBaseAdapter (按组给出数量); 其它 ListAdapter 按普通 GridView 显示.
 */
public class StickyGridHeadersGridView extends GridView {

	private boolean areHeadersSticky = true;
	/** 布局里设置的列数 (没有初始值: 父类构造函数里就会调用 setNumColumns) */
	private int requestedNumColumns;
	private HeadersAdapterWrapper wrapper;
	private SimpleAdapterWrapper simpleWrapper;
	/**
	 * Passed back to getHeaderView as convertView on each draw. It is cleared on an adapter change
	 * because it came from the old adapter.
	 */
	private View stickyHeader;

	public StickyGridHeadersGridView(Context context) {
		super(context);
		init();
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 标题格比所在的列宽, 不能被裁到一列的宽度
		setClipChildren(false);
	}

	public void setAreHeadersSticky(boolean useStickyHeaders) {
		if (areHeadersSticky != useStickyHeaders) {
			areHeadersSticky = useStickyHeaders;
			// The sticky header is drawn only in dispatchDraw, so a redraw is enough.
			invalidate();
		}
	}

	public boolean areHeadersSticky() {
		return areHeadersSticky;
	}

	@Override
	public void setNumColumns(int numColumns) {
		requestedNumColumns = numColumns;
		super.setNumColumns(numColumns);
		// This also runs from the super constructor before wrapper exists. A non-positive count
		// such as AUTO_FIT is left to onMeasure.
		if (wrapper != null && numColumns > 0) {
			wrapper.setNumColumns(numColumns);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters the old wrappers, so the old adapters no longer notify this grid.
		if (wrapper != null) {
			wrapper.release();
			wrapper = null;
		}
		if (simpleWrapper != null) {
			simpleWrapper.release();
			simpleWrapper = null;
		}
		stickyHeader = null;
		StickyGridHeadersBaseAdapter base = null;
		if (adapter instanceof StickyGridHeadersBaseAdapter) {
			base = (StickyGridHeadersBaseAdapter) adapter;
		} else if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			simpleWrapper = new SimpleAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
			base = simpleWrapper;
		}
		// A plain adapter leaves wrapper null, which turns off sticky drawing and column
		// forwarding.
		if (base == null) {
			super.setAdapter(adapter);
			return;
		}
		// Without an explicit count, the current one is used, floored at 1; onMeasure corrects it
		// once auto-fit is resolved.
		int columns = requestedNumColumns > 0 ? requestedNumColumns : Math.max(getNumColumns(), 1);
		wrapper = new HeadersAdapterWrapper(base, columns);
		super.setAdapter(wrapper);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// AUTO_FIT: the column count is known only after measuring
		int columns = getNumColumns();
		// A changed count renumbers every position, so the wrapper is updated and the grid is
		// measured again against the new mapping.
		if (wrapper != null && columns > 0 && columns != wrapper.numColumns) {
			wrapper.setNumColumns(columns);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!areHeadersSticky || wrapper == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		// -1 when the first visible position is past the end of the mapping.
		int header = wrapper.headerOf(first);
		if (header < 0) {
			return;
		}
		int top = getPaddingTop();
		View firstChild = getChildAt(0);
		// If the first visible cell is a header whose top has not passed the top padding, the real
		// header is fully shown and needs no overlay.
		if (wrapper.kindOf(first) == HeadersAdapterWrapper.HEADER && firstChild.getTop() >= top) {
			// this group's own title is fully visible
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		stickyHeader = wrapper.base.getHeaderView(stickyHeader, this, header);
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = stickyHeader.getMeasuredHeight();
		stickyHeader.layout(0, 0, width, height);
		// the next group's title pushes the sticky one up
		int offset = 0;
		// This finds the first visible header of a later group and relies on child i being
		// position first + i. If that header's top enters the sticky band, the overlay moves up by
		// the overlap. Worked example: height 60, padding 0 and next top 40 give offset -20.
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			if (wrapper.kindOf(position) == HeadersAdapterWrapper.HEADER && wrapper.headerOf(position) > header) {
				int nextTop = getChildAt(i).getTop();
				if (nextTop < top + height) {
					offset = nextTop - (top + height);
				}
				break;
			}
		}
		canvas.save();
		// The clip keeps a pushed-up header from drawing above the top padding.
		canvas.clipRect(getPaddingLeft(), top, getPaddingLeft() + width, top + height);
		canvas.translate(getPaddingLeft(), top + offset);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * Turns a simple adapter (a header title per item position) into header counts: neighbouring
	 * positions with equal titles form one header.
	 */
	static class SimpleAdapterWrapper extends BaseAdapter implements StickyGridHeadersBaseAdapter {
		private final StickyGridHeadersSimpleAdapter delegate;
		private List<Integer> firstPositions = new ArrayList<Integer>();
		private List<Integer> counts = new ArrayList<Integer>();
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				// Recounting before notifying means the outer wrapper already sees the new groups
				// when it recomputes.
				recount();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				recount();
				notifyDataSetInvalidated();
			}
		};

		SimpleAdapterWrapper(StickyGridHeadersSimpleAdapter delegate) {
			this.delegate = delegate;
			delegate.registerDataSetObserver(observer);
			recount();
		}

		void release() {
			delegate.unregisterDataSetObserver(observer);
		}

		/**
		 * Builds runs of equal adjacent titles. Titles A, A, B, A give firstPositions [0, 2, 3]
		 * and counts [2, 1, 1]. The i == 0 test starts the first group even when its title is
		 * null, and TextUtils.equals compares null titles.
		 */
		private void recount() {
			List<Integer> first = new ArrayList<Integer>();
			List<Integer> count = new ArrayList<Integer>();
			String last = null;
			for (int i = 0; i < delegate.getCount(); i++) {
				String title = delegate.getHeaderTitle(i);
				if (i == 0 || !TextUtils.equals(title, last)) {
					first.add(i);
					count.add(0);
				}
				count.set(count.size() - 1, count.get(count.size() - 1) + 1);
				last = title;
			}
			firstPositions = first;
			counts = count;
		}

		@Override
		public int getNumHeaders() {
			return counts.size();
		}

		@Override
		public int getCountForHeader(int header) {
			return counts.get(header);
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent, int header) {
			// Each group's header view is built for the first position of its run.
			return delegate.getHeaderView(convertView, parent, firstPositions.get(header));
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return delegate.getView(position, convertView, parent);
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}
	}

	/**
	 * The adapter the GridView itself sees: per header a full row (the title cell and fillers), then
	 * the header's items, then fillers up to the end of the row.
	 */
	class HeadersAdapterWrapper extends BaseAdapter {
		static final int HEADER = 0;
		static final int HEADER_FILLER = 1;
		static final int ITEM = 2;
		static final int FILLER = 3;

		final StickyGridHeadersBaseAdapter base;
		/**
		 * Must equal the GridView's column count, since every position mapping is computed from
		 * it.
		 */
		int numColumns;
		private final DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		/** Result of translate: kind, header, base position (items), column. */
		private final int[] slot = new int[4];

		HeadersAdapterWrapper(StickyGridHeadersBaseAdapter base, int numColumns) {
			this.base = base;
			this.numColumns = numColumns;
			base.registerDataSetObserver(observer);
		}

		void release() {
			base.unregisterDataSetObserver(observer);
		}

		void setNumColumns(int numColumns) {
			if (this.numColumns != numColumns) {
				this.numColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		private int fillers(int count) {
			// Cells needed to finish a group's last row: 3 columns with count 7 give 2, and with
			// count 6 give 0.
			return (numColumns - count % numColumns) % numColumns;
		}

		/** Fills slot for position; returns false past the end. */
		private boolean translate(int position) {
			int p = position;
			int basePosition = 0;
			for (int h = 0; h < base.getNumHeaders(); h++) {
				int count = base.getCountForHeader(h);
				if (count == 0) {
					continue;
				}
				if (p < numColumns) {
					set(p == 0 ? HEADER : HEADER_FILLER, h, -1, p);
					return true;
				}
				p -= numColumns;
				if (p < count) {
					set(ITEM, h, basePosition + p, p % numColumns);
					return true;
				}
				p -= count;
				if (p < fillers(count)) {
					set(FILLER, h, -1, (count + p) % numColumns);
					return true;
				}
				p -= fillers(count);
				basePosition += count;
			}
			return false;
		}

		private void set(int kind, int header, int basePosition, int column) {
			slot[0] = kind;
			slot[1] = header;
			slot[2] = basePosition;
			slot[3] = column;
		}

		int kindOf(int position) {
			return translate(position) ? slot[0] : -1;
		}

		int headerOf(int position) {
			return translate(position) ? slot[1] : -1;
		}

		@Override
		public int getCount() {
			int total = 0;
			for (int h = 0; h < base.getNumHeaders(); h++) {
				int count = base.getCountForHeader(h);
				if (count > 0) {
					// Uses the same sizes as translate; the worked example above gives 9 + 6 = 15
					// positions.
					total += numColumns + count + fillers(count);
				}
			}
			return total;
		}

		@Override
		public Object getItem(int position) {
			if (translate(position) && slot[0] == ITEM) {
				return base.getItem(slot[2]);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (translate(position) && slot[0] == ITEM) {
				return base.getItemId(slot[2]);
			}
			return -1;
		}

		@Override
		public int getViewTypeCount() {
			// Adds one type for header cells and one shared by both filler kinds, so recycled
			// views usually match HeaderCell or FillerView. getView still checks the class before
			// reusing a view.
			return base.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (!translate(position)) {
				return IGNORE_ITEM_VIEW_TYPE;
			}
			switch (slot[0]) {
			case ITEM:
				return base.getItemViewType(slot[2]);
			case HEADER:
				return base.getViewTypeCount();
			default:
				return base.getViewTypeCount() + 1;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Only item cells are clickable; headers and fillers never are.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return translate(position) && slot[0] == ITEM && base.isEnabled(slot[2]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The result is not checked, because the GridView only asks for positions below
			// getCount.
			translate(position);
			int kind = slot[0];
			int header = slot[1];
			int column = slot[3];
			if (kind == ITEM) {
				return base.getView(slot[2], convertView, parent);
			}
			if (kind == HEADER) {
				// The cell is reused, and its current title is offered to the base adapter as
				// convertView; the child is only swapped when a different view comes back.
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
						: new HeaderCell(getContext());
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View view = base.getHeaderView(old, cell, header);
				if (view != old) {
					cell.removeAllViews();
					cell.addView(view);
				}
				return cell;
			}
			FillerView filler = convertView instanceof FillerView ? (FillerView) convertView
					: new FillerView(getContext());
			// a header filler takes the title cell's height, an item filler the previous item's
			filler.lookBack = kind == HEADER_FILLER ? column : 1;
			filler.forceLayout();
			return filler;
		}
	}

	/** First cell of a header row: lays its title out across the whole grid width. */
	class HeaderCell extends FrameLayout {

		HeaderCell(Context context) {
			super(context);
		}

		/**
		 * Grid width minus its padding, falling back to the measured width before the first layout
		 * and then to the offered spec size.
		 */
		private int titleWidth(int widthMeasureSpec) {
			int width = StickyGridHeadersGridView.this.getWidth();
			if (width == 0) {
				width = StickyGridHeadersGridView.this.getMeasuredWidth();
			}
			if (width == 0) {
				return MeasureSpec.getSize(widthMeasureSpec);
			}
			return width - StickyGridHeadersGridView.this.getPaddingLeft() - StickyGridHeadersGridView.this.getPaddingRight();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getChildCount() > 0) {
				View title = getChildAt(0);
				title.measure(MeasureSpec.makeMeasureSpec(titleWidth(widthMeasureSpec), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = title.getMeasuredHeight();
			}
			// The cell reports only its column width to the grid, but takes the title's height,
			// which the header fillers copy.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			if (getChildCount() > 0) {
				View title = getChildAt(0);
				// The title starts at the cell's left edge, column 0, and extends across the full
				// grid width.
				title.layout(0, 0, title.getMeasuredWidth(), title.getMeasuredHeight());
			}
		}
	}

	/** An empty cell as high as the cell lookBack places before it in the same row. */
	static class FillerView extends View {
		int lookBack = 1;

		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int height = 0;
			if (getParent() instanceof ViewGroup) {
				ViewGroup parent = (ViewGroup) getParent();
				// Indexes the grid's attached children and copies that sibling's current measured
				// height; an index outside them gives height 0.
				int index = parent.indexOfChild(this) - lookBack;
				if (index >= 0 && index < parent.getChildCount()) {
					height = parent.getChildAt(index).getMeasuredHeight();
				}
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}
	}
}
