/*
 * A single static lookup helper for adapter row views.
 */
package cn.com.ixrarex.bailianmobile.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的 ViewHolder: 子控件按 id 缓存在 convertView 的 tag 中(SparseArray), 只查找一次.
 */
public class ViewHolderUtil {

	/**
	 * convertView 中 id 对应的控件, 没有时为 null.
	 */
	public static View getAdapterView(View convertView, int id) {
		// Assumes the tag is either unset or a SparseArray stored here. A row whose tag holds
		// another object makes this cast throw ClassCastException.
		@SuppressWarnings("unchecked")
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			// A missing child is cached as null, so the next call searches for it again.
			holder.put(id, child);
		}
		return child;
	}
}
