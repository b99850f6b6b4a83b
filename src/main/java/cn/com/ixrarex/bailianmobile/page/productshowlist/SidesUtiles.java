/*
 * Small static helpers for the product list and its filter drawer: a reusable short toast, screen
 * size, dp to pixel conversion and status bar height, all read from the given context's resources.
 */
package cn.com.ixrarex.bailianmobile.page.productshowlist;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * 商品列表及筛选侧栏用到的小工具：提示、屏幕尺寸、dp 换算和状态栏高度。
 */
public class SidesUtiles {

	/**
	 * One shared toast for the process, so rapid calls update the visible message instead of
	 * queueing several toasts.
	 */
	private static Toast toast;

	/**
	 * 显示一条短提示；连续调用时复用同一个 Toast，只替换文字。
	 */
	public static void showToast(Context context, String msg) {
		if (toast == null) {
			// The application context is used so the cached toast does not keep an activity alive.
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * 屏幕宽高（像素）：[0] 宽，[1] 高。
	 */
	public static int[] getScreenWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
		// 15.5 and becomes 15, while 11 dp gives 17.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 状态栏高度（像素），取系统资源 status_bar_height；取不到时为 0。
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, which falls back to 0 pixels.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
