/*
 * Draws one dot per page reported by the attached ViewFlow, centred in the view, with the current
 * page's dot in the active paint. ViewFlow calls setViewFlow when the indicator is attached,
 * onSwitched when it settles on a page and onScrolled while it scrolls; each only updates
 * mPosition and redraws, and getActiveIndex maps that position into the dot range.
 */
package cn.com.ixrarex.bailianmobile.view.widget.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：每张图一个点（点数取 ViewFlow.getViewsCount），当前图的点实心高亮。
 * 循环播放时位置按点数取余，如 4 张图的第 4001 页对应第 2 个点。
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int ACTIVE_COLOR = 0xFFFFFFFF;
	private static final int INACTIVE_COLOR = 0x80000000;

	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 点的半径与点间距（像素） */
	private float radius;
	private float spacing;
	private ViewFlow viewFlow;
	/** 当前页在 Adapter 中的位置 */
	private int mPosition;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 3.5f * density;
		spacing = 6f * density;
		mPaintActive.setStyle(Paint.Style.FILL);
		mPaintActive.setColor(ACTIVE_COLOR);
		mPaintInactive.setStyle(Paint.Style.FILL);
		mPaintInactive.setColor(INACTIVE_COLOR);
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	/** 当前高亮的点（0 起） */
	public int getActiveIndex() {
		int count = getCount();
		// Adding count before the second modulo keeps the result non-negative even when mPosition
		// is negative; example: -1 with 4 dots gives ((-1 % 4) + 4) % 4 = 3.
		return count <= 0 ? 0 : ((mPosition % count) + count) % count;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		mPosition = view == null ? 0 : view.getSelectedItemPosition();
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		mPosition = position;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		// 滑过一半宽度就把高亮移到将要停下的那一页
		if (viewFlow != null && viewFlow.getWidth() > 0) {
			int width = viewFlow.getWidth();
			// Rounds to the nearest page: with page width 1000, a scroll of 4600 gives (4600 +
			// 500) / 1000 = 5, while 4400 stays at 4.
			mPosition = (h + width / 2) / width;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The trailing +1 covers the fraction lost when the float size is cast to int. Example: 4
		// dots at density 2 (radius 7, spacing 12) give 56 + 36 + 1 = 93 pixels plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * spacing + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// One page or none needs no indicator, so nothing is drawn, although onMeasure still
		// reserves the space.
		if (count <= 1) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * spacing;
		// The row of dots is centred horizontally in the padded area, and cy centres it
		// vertically.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		int active = getActiveIndex();
		for (int i = 0; i < count; i++) {
			float cx = left + radius + i * (2 * radius + spacing);
			canvas.drawCircle(cx, cy, radius, i == active ? mPaintActive : mPaintInactive);
		}
	}
}
