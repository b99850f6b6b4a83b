package com.cooldraganddrop;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the CoolDragAndDrop library's grid (not served): an AdapterView that lays its
 * items out row by row, each item taking LayoutParams.span columns, and that measures to the
 * full height of its content (it is meant to sit in a ScrollView). Taps call the item click
 * listener, long presses the item long click listener.
 */
public class SpanVariableGridView extends AdapterView<BaseAdapter> {

	/** Told the row and column each item is laid out at. */
	public interface CalculateChildrenPosition {
		void onCalculatePosition(View view, int position, int row, int column);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** Number of columns the item takes, at least 1. */
		public int span = 1;

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			if (source instanceof LayoutParams) {
				span = ((LayoutParams) source).span;
			}
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private static final int DEFAULT_COLUMNS = 4;

	private BaseAdapter mAdapter;
	private boolean mDataChanged;
	private int mColumnCount = DEFAULT_COLUMNS;
	/** Child index shown in each slot; the identity unless an item is being dragged. */
	protected final List<Integer> mOrder = new ArrayList<Integer>();
	private int[] mLeft = new int[0];
	private int[] mTop = new int[0];
	private final GestureDetector mGestureDetector;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public SpanVariableGridView(Context context) {
		this(context, null);
	}

	public SpanVariableGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpanVariableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			mColumnCount = Math.max(1, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", DEFAULT_COLUMNS));
		}
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = pointToPosition((int) e.getX(), (int) e.getY());
				if (position != INVALID_POSITION) {
					performItemClick(getChildAt(position), position, mAdapter.getItemId(position));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int position = pointToPosition((int) e.getX(), (int) e.getY());
				if (position != INVALID_POSITION) {
					onItemLongPress(position, e);
				}
			}
		});
		setClickable(true);
		setLongClickable(true);
	}

	@Override
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	public int getColumnCount() {
		return mColumnCount;
	}

	/** The position of the item under (x, y), or INVALID_POSITION. */
	public int pointToPosition(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	/** A long press on an item: by default the item long click listener. */
	protected void onItemLongPress(int position, MotionEvent e) {
		if (getOnItemLongClickListener() != null) {
			getOnItemLongClickListener().onItemLongClick(this, getChildAt(position), position, mAdapter.getItemId(position));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mOrder.clear();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (!(lp instanceof LayoutParams)) {
				lp = lp == null ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) : new LayoutParams(lp);
			}
			addViewInLayout(child, -1, lp, true);
			mOrder.add(i);
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			populate();
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		int columnWidth = inner / mColumnCount;
		int count = getChildCount();
		mLeft = new int[count];
		mTop = new int[count];
		int column = 0;
		int row = 0;
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int slot = 0; slot < mOrder.size(); slot++) {
			int index = mOrder.get(slot);
			View child = getChildAt(index);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int span = Math.min(Math.max(1, lp.span), mColumnCount);
			if (column + span > mColumnCount) {
				column = 0;
				row++;
				y += rowHeight;
				rowHeight = 0;
			}
			int childWidth = columnWidth * span;
			int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), heightSpec);
			mLeft[index] = getPaddingLeft() + column * columnWidth;
			mTop[index] = y;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (mAdapter instanceof CalculateChildrenPosition) {
				((CalculateChildrenPosition) mAdapter).onCalculatePosition(child, index, row, column);
			}
			column += span;
		}
		int height = y + rowHeight + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount() && i < mLeft.length; i++) {
			View child = getChildAt(i);
			child.layout(mLeft[i], mTop[i], mLeft[i] + child.getMeasuredWidth(), mTop[i] + child.getMeasuredHeight());
		}
	}
}
