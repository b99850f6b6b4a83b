/*
 * Draws a track ring and a progress arc inside the view's padding; the setters only store a value
 * and call invalidate, and onDraw derives the sweep from both values on every draw, so they may be
 * set in any order.
 */
package cn.com.ixrarex.bailianmobile.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: 灰色底环上从12点方向顺时针画出 progress/maxProgress 的弧.
 * 用于"我的"页面显示会员等级成长进度.
 */
public class CircleProgressBar extends View {

	private int maxProgress = 100;
	private int progress = 0;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The stroke is 4 dp converted to pixels, so the ring looks equally thick at every screen
		// density.
		float stroke = 4 * context.getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(Color.parseColor("#33FFFFFF"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#FFD700"));
	}

	/** 进度最大值; 小于等于0时不画进度弧 */
	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	/** 当前进度, 画弧时限制在 0..maxProgress */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so the oval is inset by half the stroke width;
		// otherwise the outer half of the ring would be clipped at the view edges.
		float half = trackPaint.getStrokeWidth() / 2;
		oval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(oval, 0, 360, false, trackPaint);
		if (maxProgress > 0 && progress > 0) {
			// Example: progress 30 with max 120 gives 360 * 30 / 120 = 90 degrees, a quarter ring
			// starting at -90 (the top); progress above max is capped at a full circle.
			float sweep = 360f * Math.min(progress, maxProgress) / maxProgress;
			canvas.drawArc(oval, -90, sweep, false, progressPaint);
		}
	}
}
