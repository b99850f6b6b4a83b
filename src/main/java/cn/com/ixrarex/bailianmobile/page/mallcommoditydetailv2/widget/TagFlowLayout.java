package cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.com.ixrarex.bailianmobile.page.mallcommoditydetailv2.widget.adapter.TagAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 可选择的标签流式布局：标签由 TagAdapter 生成，每个标签包在一个 TagView 里（子视图的位置即数据位置）。
 * 点击时先问 adapter.isTagable，可选的标签切换选中状态（最多 setMaxSelectCount 个，-1 不限），
 * 再回调 OnTagClickListener。
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

	private TagAdapter mTagAdapter;
	/** -1 为不限制数量 */
	private int mSelectedMax = -1;
	private Set<Integer> mSelectedView = new HashSet<Integer>();
	private OnSelectListener mOnSelectListener;
	private OnTagClickListener mOnTagClickListener;

	public interface OnSelectListener {
		void onSelected(Set<Integer> selectPosSet);
	}

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 标签视图隐藏时，它的容器也不占位置
		for (int i = 0; i < getChildCount(); i++) {
			TagView tagView = (TagView) getChildAt(i);
			View inner = tagView.getTagView();
			int visibility = inner != null && inner.getVisibility() == View.GONE ? View.GONE : View.VISIBLE;
			if (tagView.getVisibility() != visibility) {
				tagView.setVisibility(visibility);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
		mOnTagClickListener = onTagClickListener;
	}

	public void setAdapter(TagAdapter adapter) {
		mTagAdapter = adapter;
		mTagAdapter.setOnDataChangedListener(this);
		mSelectedView.clear();
		// 新的 adapter 不复用旧 adapter 的视图
		removeAllViews();
		changeAdapter();
	}

	public TagAdapter getAdapter() {
		return mTagAdapter;
	}

	public void setMaxSelectCount(int count) {
		if (mSelectedView.size() > count && count >= 0) {
			mSelectedView.clear();
		}
		mSelectedMax = count;
	}

	/** 当前选中的位置（副本，可修改） */
	public Set<Integer> getSelectedList() {
		return new HashSet<Integer>(mSelectedView);
	}

	@SuppressWarnings("unchecked")
	private void changeAdapter() {
		TagAdapter adapter = mTagAdapter;
		// 同一 adapter 刷新时，把同一位置原来的标签视图交给 getView 复用
		List<TagView> oldContainers = new ArrayList<TagView>();
		for (int i = 0; i < getChildCount(); i++) {
			oldContainers.add((TagView) getChildAt(i));
		}
		removeAllViews();
		Set<Integer> preCheckedList = adapter.getPreCheckedList();
		for (int i = 0; i < adapter.getCount(); i++) {
			TagView oldContainer = i < oldContainers.size() ? oldContainers.get(i) : null;
			View convertView = oldContainer != null ? oldContainer.getTagView() : null;
			View tagView = adapter.getView(this, i, adapter.getItem(i), convertView);
			final TagView tagViewContainer = new TagView(getContext());
			tagView.setDuplicateParentStateEnabled(true);
			if (tagView == convertView && tagView.getLayoutParams() instanceof android.widget.FrameLayout.LayoutParams) {
				// 复用的视图仍带着容器内的参数，容器沿用原来容器的参数
				tagViewContainer.setLayoutParams(oldContainer.getLayoutParams());
			} else if (tagView.getLayoutParams() != null) {
				tagViewContainer.setLayoutParams(generateLayoutParams(tagView.getLayoutParams()));
			} else {
				MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				int margin = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
				lp.setMargins(margin, margin, margin, margin);
				tagViewContainer.setLayoutParams(lp);
			}
			if (tagView.getParent() != null) {
				((TagView) tagView.getParent()).removeView(tagView);
			}
			tagViewContainer.addView(tagView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addView(tagViewContainer);

			if (preCheckedList.contains(i)) {
				tagViewContainer.setChecked(true);
			}
			if (adapter.setSelected(i, adapter.getItem(i))) {
				mSelectedView.add(i);
				tagViewContainer.setChecked(true);
			}
			tagViewContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = indexOfChild(tagViewContainer);
					if (position < 0 || !mTagAdapter.isTagable(position)) {
						return;
					}
					doSelect(tagViewContainer, position);
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(tagViewContainer.getTagView(), position, TagFlowLayout.this);
					}
				}
			});
		}
		mSelectedView.addAll(preCheckedList);
	}

	private void doSelect(TagView child, int position) {
		if (!child.isChecked()) {
			if (mSelectedMax == 1 && mSelectedView.size() == 1) {
				// 单选：换掉原来选中的那个
				Integer preIndex = mSelectedView.iterator().next();
				TagView pre = (TagView) getChildAt(preIndex);
				if (pre != null) {
					pre.setChecked(false);
				}
				mSelectedView.remove(preIndex);
			} else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
				return;
			}
			child.setChecked(true);
			mSelectedView.add(position);
		} else {
			child.setChecked(false);
			mSelectedView.remove(position);
		}
		if (mOnSelectListener != null) {
			mOnSelectListener.onSelected(new HashSet<Integer>(mSelectedView));
		}
	}

	@Override
	public void onChanged() {
		mSelectedView.clear();
		changeAdapter();
	}
}
