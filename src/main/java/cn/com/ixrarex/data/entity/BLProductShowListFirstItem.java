/*
 * Keeps the selection state of one first-level filter entry and the chosen second-level name. Both
 * fields have setters so the entry can be updated after parsing. A new entry starts unselected,
 * with secondName null.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 商品列表一级筛选（品牌等）的一项：是否已选，以及已选的二级名称（FirstAdapter 显示为红字）。
 */
public class BLProductShowListFirstItem extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private boolean selected;
	@Expose
	private String secondName;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}
}
