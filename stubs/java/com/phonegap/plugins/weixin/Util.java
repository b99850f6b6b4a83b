/*
 * Stand-in for the helper class of the Cordova WeChat plugin (com.phonegap.plugins.weixin.Util),
 * which is not served on Maven Central: the bitmap-to-bytes conversion the share sheet calls.
 */
package com.phonegap.plugins.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/** The bitmap as PNG bytes; the bitmap is recycled afterwards when needRecycle is set. */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
