/*
 * Wraps any adapter set on the grid in a HeaderFooterGridAdapter, which maps each grid position
 * onto header rows, the caller's items, padding cells and footer rows, using its current column
 * count. Each header or footer view is moved into a FullWidthFixedViewLayout that stretches across
 * the grid's content width, and the other cells of that row are PlaceholderView instances of the
 * same height. Adding or removing a header or footer notifies the wrapper so the grid queries
 * counts again, and onMeasure keeps the wrapper's column count in step with the columns the grid
 * resolved.
 */
package cn.com.ixrarex.bailianmobile.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * 可以加头部和尾部视图的 GridView（同 ListView.addHeaderView/addFooterView）：头尾视图占满一整行，
 * 同一行的其余格子用不可见的占位视图补齐。适配器被包一层，位置 0 起先是头部各行，再是数据项，
 * 最后一行数据不满时补不可见格子，之后是尾部各行。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/**
	 * One header or footer record: the caller's view, the container it was moved into (the view
	 * actually handed to the grid), the object getItem returns for the row's first cell, and
	 * whether that cell is enabled.
	 */
	private static class FixedViewInfo {
		View view;
		ViewGroup viewContainer;
		Object data;
		boolean isSelectable;
	}

	private final ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
	private final ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();
	private HeaderFooterGridAdapter mWrapper;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		// The wrapper reads these lists live, so headers can be added before or after setAdapter;
		// after it, changed() makes the grid query the wrapper again.
		mHeaderViewInfos.add(makeInfo(v, data, isSelectable));
		changed();
	}

	public void addFooterView(View v) {
		addFooterView(v, null, true);
	}

	public void addFooterView(View v, Object data, boolean isSelectable) {
		mFooterViewInfos.add(makeInfo(v, data, isSelectable));
		changed();
	}

	public int getHeaderViewCount() {
		return mHeaderViewInfos.size();
	}

	public int getFooterViewCount() {
		return mFooterViewInfos.size();
	}

	public boolean removeHeaderView(View v) {
		return remove(mHeaderViewInfos, v);
	}

	public boolean removeFooterView(View v) {
		return remove(mFooterViewInfos, v);
	}

	private boolean remove(ArrayList<FixedViewInfo> infos, View v) {
		for (int i = 0; i < infos.size(); i++) {
			FixedViewInfo info = infos.get(i);
			// Matching is by reference to the caller's view, and only the first match is removed;
			// the view is taken out of its container so it can be added elsewhere.
			if (info.view == v) {
				info.viewContainer.removeView(v);
				infos.remove(i);
				changed();
				return true;
			}
		}
		return false;
	}

	private FixedViewInfo makeInfo(View v, Object data, boolean isSelectable) {
		// A view can belong to only one ViewGroup at a time, so an existing parent must give it up
		// before the container can add it.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		FullWidthFixedViewLayout container = new FullWidthFixedViewLayout(getContext());
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Width is forced to MATCH_PARENT so the view fills the full-width container; only the
		// caller's requested height is kept.
		if (lp != null) {
			container.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lp.height));
		} else {
			container.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		FixedViewInfo info = new FixedViewInfo();
		info.view = v;
		info.viewContainer = container;
		info.data = data;
		info.isSelectable = isSelectable;
		return info;
	}

	private void changed() {
		if (mWrapper != null) {
			mWrapper.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapper != null) {
			mWrapper.release();
		}
		if (adapter == null) {
			mWrapper = null;
			super.setAdapter(null);
			return;
		}
		mWrapper = new HeaderFooterGridAdapter(adapter);
		// getNumColumns may not be positive yet before the first measure; the wrapper then keeps
		// its column count of 1 until onMeasure updates it.
		int columns = getNumColumns();
		if (columns > 0) {
			mWrapper.mNumColumns = columns;
		}
		super.setAdapter(mWrapper);
	}

	/** 包装前的适配器 */
	public ListAdapter getOriginalAdapter() {
		return mWrapper == null ? null : mWrapper.mAdapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int columns = getNumColumns();
		if (mWrapper != null && columns > 0 && mWrapper.mNumColumns != columns) {
			// 列数在测量时才确定；包装适配器的条数随列数变化，所以再测一次
			mWrapper.mNumColumns = columns;
			// The second pass runs only when the column count actually changed. Example: 2 headers
			// and 5 items give 2 + 5 = 7 cells at 1 column but 6 + 6 = 12 at 3 columns.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 头尾视图的容器：宽度为整个 GridView 的内容宽度，并对齐到左内边距 */
	private class FullWidthFixedViewLayout extends FrameLayout {

		FullWidthFixedViewLayout(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// The grid places the container at the left edge of the first column, so it is shifted
			// to the grid's left padding plus its own, letting it start where the first column
			// starts and span all columns.
			int realLeft = GridViewWithHeaderAndFooter.this.getPaddingLeft() + getPaddingLeft();
			if (realLeft != left) {
				offsetLeftAndRight(realLeft - left);
			}
			super.onLayout(changed, left, top, right, bottom);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width is the grid's measured width minus its horizontal padding, replacing the
			// one-column width the grid offers; if the grid has no measured width yet, the offered
			// spec is used unchanged.
			int targetWidth = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
					- GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			if (targetWidth > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 不可见的占位格子，高度同所在行的头/尾视图 */
	private static class PlaceholderView extends View {
		private final View row;

		PlaceholderView(Context context, View row) {
			super(context);
			this.row = row;
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes its height from the header or footer container it pads for, so every cell in
			// that row reports the same height.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
		}
	}

	private class HeaderFooterGridAdapter extends BaseAdapter implements WrapperListAdapter {

		final ListAdapter mAdapter;
		int mNumColumns = 1;
		/**
		 * Forwards change events from the caller's adapter to the grid, so the positions computed
		 * here are refreshed whenever its data changes.
		 */
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		HeaderFooterGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mObserver);
		}

		/**
		 * Called by setAdapter before a new wrapper replaces this one, so the old adapter stops
		 * driving this wrapper.
		 */
		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		private int headerCells() {
			// Each header takes a full row, so it counts as mNumColumns cells.
			return mHeaderViewInfos.size() * mNumColumns;
		}

		/** 数据项加上补齐最后一行的空格子 */
		private int itemCells() {
			int count = mAdapter.getCount();
			// Example: 7 items in 3 columns leave rest 1, so 2 padding cells are added for a total
			// of 9.
			int rest = count % mNumColumns;
			return rest == 0 ? count : count + (mNumColumns - rest);
		}

		@Override
		public int getCount() {
			// Example: 1 header, 7 items and 1 footer in 3 columns give 3 + 9 + 3 = 15 cells.
			return headerCells() + itemCells() + mFooterViewInfos.size() * mNumColumns;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because placeholder and padding cells are disabled, which makes the grid call
			// isEnabled for each position.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int headers = headerCells();
			if (position < headers) {
				// Only the first cell of a header row can be enabled; its neighbours are
				// placeholders. Example with 3 columns: position 3 is header 1's first cell,
				// position 4 its placeholder.
				return position % mNumColumns == 0 && mHeaderViewInfos.get(position / mNumColumns).isSelectable;
			}
			int adjusted = position - headers;
			// Positions inside the caller's count map straight through once the header cells are
			// subtracted.
			if (adjusted < mAdapter.getCount()) {
				return mAdapter.isEnabled(adjusted);
			}
			if (adjusted < itemCells()) {
				return false;
			}
			// Footer rows follow the header rule: the first cell of each row holds the footer and
			// the rest are placeholders.
			int footer = adjusted - itemCells();
			return footer % mNumColumns == 0 && mFooterViewInfos.get(footer / mNumColumns).isSelectable;
		}

		@Override
		public Object getItem(int position) {
			int headers = headerCells();
			if (position < headers) {
				// Same mapping as isEnabled: a row's data object is returned only for its first
				// cell, and placeholders and padding cells return null.
				return position % mNumColumns == 0 ? mHeaderViewInfos.get(position / mNumColumns).data : null;
			}
			int adjusted = position - headers;
			if (adjusted < mAdapter.getCount()) {
				return mAdapter.getItem(adjusted);
			}
			if (adjusted < itemCells()) {
				return null;
			}
			int footer = adjusted - itemCells();
			return footer % mNumColumns == 0 ? mFooterViewInfos.get(footer / mNumColumns).data : null;
		}

		@Override
		public long getItemId(int position) {
			// Only real items keep their ids; headers, footers and padding cells all report -1.
			int adjusted = position - headerCells();
			if (adjusted >= 0 && adjusted < mAdapter.getCount()) {
				return mAdapter.getItemId(adjusted);
			}
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			// Passed through unchanged, because every non-item position returns
			// ITEM_VIEW_TYPE_IGNORE, which needs no type slot of its own.
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int adjusted = position - headerCells();
			if (adjusted >= 0 && adjusted < mAdapter.getCount()) {
				return mAdapter.getItemViewType(adjusted);
			}
			// 头尾和占位格子不参与复用
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headers = headerCells();
			if (position < headers) {
				View container = mHeaderViewInfos.get(position / mNumColumns).viewContainer;
				// A new placeholder is created on every call, as placeholders are never recycled;
				// it keeps a reference to the row's container to copy its height.
				return position % mNumColumns == 0 ? container : new PlaceholderView(parent.getContext(), container);
			}
			int adjusted = position - headers;
			if (adjusted < mAdapter.getCount()) {
				return mAdapter.getView(adjusted, convertView, parent);
			}
			if (adjusted < itemCells()) {
				// 最后一行的空格子：用最后一项的视图占位，保持行高
				View filler = mAdapter.getView(mAdapter.getCount() - 1, null, parent);
				// This branch is reached only when there is at least one item, since itemCells
				// equals the item count when that count is zero. A null convertView asks for a
				// fresh view, so the real last cell keeps its own view, and INVISIBLE hides the
				// content but keeps the cell's size.
				filler.setVisibility(View.INVISIBLE);
				return filler;
			}
			int footer = adjusted - itemCells();
			View container = mFooterViewInfos.get(footer / mNumColumns).viewContainer;
			return footer % mNumColumns == 0 ? container : new PlaceholderView(parent.getContext(), container);
		}
	}
}
