package com.cooldraganddrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the CoolDragAndDrop library's grid (not served): a SpanVariableGridView whose
 * items can be reordered by long-pressing and dragging them once startDragAndDrop has been
 * called. The dragged item follows the finger, the others move to show where it would land, and
 * on release the listener gets onDropItem(from, to); the adapter's data is the listener's to
 * change.
 */
public class CoolDragAndDropGridView extends SpanVariableGridView {

	public interface DragAndDropListener {
		void onDragItem(int from);

		void onDraggingItem(int from, int to);

		void onDropItem(int from, int to);

		boolean isDragAndDropEnabled(int position);
	}

	private DragAndDropListener mDragAndDropListener;
	private ScrollingStrategy mScrollingStrategy;
	private boolean mDragAndDropStarted;
	private int mDragPosition = INVALID_POSITION;
	private int mDropPosition = INVALID_POSITION;
	private float mTouchOffsetX;
	private float mTouchOffsetY;

	public CoolDragAndDropGridView(Context context) {
		this(context, null);
	}

	public CoolDragAndDropGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CoolDragAndDropGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	/** The dragged item is drawn last, over the others; child indexes stay the positions. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (!isDragging() || mDragPosition >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return mDragPosition;
		}
		return i >= mDragPosition ? i + 1 : i;
	}

	public void setDragAndDropListener(DragAndDropListener listener) {
		mDragAndDropListener = listener;
	}

	public void setScrollingStrategy(ScrollingStrategy scrollingStrategy) {
		mScrollingStrategy = scrollingStrategy;
	}

	/** Lets a long press start dragging an item (for items the listener enables). */
	public void startDragAndDrop() {
		mDragAndDropStarted = true;
	}

	public boolean isDragging() {
		return mDragPosition != INVALID_POSITION;
	}

	@Override
	protected void onItemLongPress(int position, MotionEvent e) {
		if (mDragAndDropStarted && mDragAndDropListener != null && mDragAndDropListener.isDragAndDropEnabled(position)) {
			View child = getChildAt(position);
			mDragPosition = position;
			mDropPosition = position;
			mTouchOffsetX = e.getX() - child.getLeft();
			mTouchOffsetY = e.getY() - child.getTop();
			child.setAlpha(0.7f);
			invalidate();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mDragAndDropListener.onDragItem(position);
		} else {
			super.onItemLongPress(position, e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDragging()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				dragTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				drop();
				break;
			default:
				break;
		}
		return true;
	}

	/** The slot that the child at index now takes in the layout order. */
	private int slotOf(int index) {
		return mOrder.indexOf(index);
	}

	private void dragTo(float x, float y) {
		View dragged = findChildByIndex(mDragPosition);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != dragged && x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int to = slotOf(indexOfChild(child));
				if (to != mDropPosition) {
					mOrder.remove(Integer.valueOf(mDragPosition));
					mOrder.add(to, mDragPosition);
					mDropPosition = to;
					mDragAndDropListener.onDraggingItem(mDragPosition, to);
					requestLayout();
				}
				break;
			}
		}
		if (dragged != null) {
			dragged.setTranslationX(x - mTouchOffsetX - dragged.getLeft());
			dragged.setTranslationY(y - mTouchOffsetY - dragged.getTop());
		}
		if (mScrollingStrategy != null) {
			mScrollingStrategy.performScrolling((int) x, (int) y, this);
		}
	}

	private View findChildByIndex(int index) {
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	private void drop() {
		int from = mDragPosition;
		int to = mDropPosition;
		View dragged = findChildByIndex(from);
		if (dragged != null) {
			dragged.setTranslationX(0);
			dragged.setTranslationY(0);
			dragged.setAlpha(1f);
		}
		mDragPosition = INVALID_POSITION;
		mDropPosition = INVALID_POSITION;
		// Back to the adapter's order: the listener reorders the data and notifies the adapter.
		mOrder.clear();
		for (int i = 0; i < getChildCount(); i++) {
			mOrder.add(i);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		requestLayout();
		mDragAndDropListener.onDropItem(from, to);
	}
}
