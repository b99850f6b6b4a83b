/*
 * Wraps a Bitmap in a BitmapDrawable, and decodes a drawable resource found by name in this app's
 * package.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具.
 */
public class ImageUtil {

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 按名称加载 drawable 资源中的图片, 没有该资源时返回 null.
	 */
	public static Bitmap loadResBitmapWithName(String name, Context context) {
		// The name is resolved at run time on every call, and getIdentifier gives 0 when no
		// drawable has that name.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
	}
}
