package cn.com.ixrarex.bailianmobile;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 通用工具方法.
 */
public class Utils {

	/**
	 * 两个列表逐个元素比较，都为 null 时相等.
	 */
	public static boolean isEquals(List<?> a, List<?> b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEquals(Object[] a, Object[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * 关闭流，忽略异常.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 按比例缩小图片，使其不超过给定的宽高.
	 */
	public static Bitmap optimizeImage(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null || (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight)) {
			return bitmap;
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}
}
