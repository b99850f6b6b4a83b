/*
 * Tells whether a value counts as absent; whitespace-only text and non-text objects count as
 * present.
 */
package org.apache.cordova.utils;

/**
 * 字符串/对象判空工具
 */
public class StringUtil {

	/** true when the object is null, or a CharSequence that is empty */
	public static boolean checkNull(Object obj) {
		return obj == null || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
	}
}
