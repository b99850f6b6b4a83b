/*
 * An ImageView measured normally, then forced square with its height set equal to its measured
 * width.
 */
package cn.com.ixrarex.bailianmobile.view.widget.stickyheadergridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 网格中的图片: 高度等于宽度, 使每个格子的图片都是正方形.
 */
public class GridViewImageView extends ImageView {

	public GridViewImageView(Context context) {
		super(context);
	}

	public GridViewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = getMeasuredWidth();
		// The parent's height constraint is ignored, so every grid cell image is square.
		setMeasuredDimension(size, size);
	}
}
