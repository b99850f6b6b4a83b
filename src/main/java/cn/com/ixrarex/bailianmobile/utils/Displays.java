/*
 * Converts between dp, sp and pixels using the display density, and reads the screen size and a
 * view's unconstrained height.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 * 屏幕尺寸与单位换算.
 */
public class Displays {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to nearest. At density 1.5, 10 dp gives 15.5, cast
		// to 15, and 3 dp gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 测量 view 在不受限制时的高度.
	 */
	public static int getViewHight(View view) {
		// Both specs are UNSPECIFIED, so the view reports its full desired height. This also
		// overwrites its measured size until the next layout pass.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public static void showScreenInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Log.d("Displays", "screen " + dm.widthPixels + "x" + dm.heightPixels + " density " + dm.density);
	}
}
