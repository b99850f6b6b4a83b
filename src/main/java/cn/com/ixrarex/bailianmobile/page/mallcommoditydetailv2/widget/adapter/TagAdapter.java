/*
 * Supplies the data behind a tag flow layout: getCount and getItem expose the list, a subclass
 * builds each tag with getView, and notifyDataChanged calls the single registered listener so the
 * layout rebuilds. The preset checked positions live in a shared set that setSelectedList replaces
 * and that always triggers a rebuild. setSelected and isTagable are per-position hooks a subclass
 * may override.
 */
package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter;

import android.view.View;

import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * TagFlowLayout 的数据适配器：每个数据项生成一个标签视图。
 * getView 的 convertView 是同一位置上一次生成的视图（notifyDataChanged 后可复用），第一次为 null。
 */
public abstract class TagAdapter<T> {

	private List<T> mTagDatas;
	private OnDataChangedListener mOnDataChangedListener;
	/** 预先选中的位置，TagFlowLayout 每次生成标签时把它们显示为选中 */
	private Set<Integer> mCheckedPosList = new HashSet<Integer>();

	public TagAdapter(List<T> datas) {
		// The caller's list is kept as is, so later edits to it show up after notifyDataChanged.
		mTagDatas = datas;
	}

	public TagAdapter(T[] datas) {
		// The array is copied into a new ArrayList, so the data list can still be changed later.
		mTagDatas = new ArrayList<T>(Arrays.asList(datas));
	}

	/** 数据变化时通知 TagFlowLayout 重新生成标签 */
	public interface OnDataChangedListener {
		void onChanged();
	}

	public void setOnDataChangedListener(OnDataChangedListener listener) {
		mOnDataChangedListener = listener;
	}

	public void setSelectedList(int... poses) {
		Set<Integer> set = new HashSet<Integer>();
		for (int pos : poses) {
			// Duplicate positions collapse in the set, so setSelectedList(1, 1, 3) presets only 1
			// and 3.
			set.add(pos);
		}
		setSelectedList(set);
	}

	public void setSelectedList(Set<Integer> set) {
		// Passing null clears every preset position; the listener is called in both cases.
		mCheckedPosList.clear();
		if (set != null) {
			mCheckedPosList.addAll(set);
		}
		notifyDataChanged();
	}

	/** 预先选中的位置（可修改，下次生成标签时生效） */
	public Set<Integer> getPreCheckedList() {
		return mCheckedPosList;
	}

	public int getCount() {
		// A null list counts as empty, so the layout builds no tags.
		return mTagDatas == null ? 0 : mTagDatas.size();
	}

	public List<T> getmTagDatas() {
		return mTagDatas;
	}

	public T getItem(int position) {
		return mTagDatas.get(position);
	}

	public void notifyDataChanged() {
		// Without a registered listener this does nothing, so changes made before the adapter is
		// attached are picked up only when the layout next builds.
		if (mOnDataChangedListener != null) {
			mOnDataChangedListener.onChanged();
		}
	}

	public abstract View getView(FlowLayout parent, int position, T t, View convertView);

	/** 生成标签时调用：返回 true 的位置显示为选中 */
	public boolean setSelected(int position, T t) {
		return false;
	}

	/** 点击标签时调用：返回 false 的标签不能选中，也不回调 OnTagClickListener */
	public boolean isTagable(int position) {
		return true;
	}
}
