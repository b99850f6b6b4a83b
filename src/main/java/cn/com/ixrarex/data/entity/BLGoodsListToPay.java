/*
 * Groups payable orders under one category label. Only categorykey and ordercollection carry
 * @Expose; the limit flag, type and name stay local state.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BLGoodsListToPay {

	private boolean isOutofLimit;
	/**
	 * Each new instance starts with this fixed label. Decoding through the no-argument constructor
	 * keeps the label when the JSON key is absent.
	 */
	@Expose
	private String	categorykey	= "购物车";

	private String	type;
	private String	name;

	public boolean isOutofLimit() {
		return isOutofLimit;
	}

	public void setOutofLimit(boolean isOutofLimit) {
		this.isOutofLimit = isOutofLimit;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategorykey() {
		return categorykey;
	}

	public void setCategorykey(String categorykey) {
		this.categorykey = categorykey;
	}

	@Expose
	private List<BLGoodsToPay>	ordercollection;

	public List<BLGoodsToPay> getOrdercollection() {
		return ordercollection;
	}

	public void setOrdercollection(List<BLGoodsToPay> ordercollection) {
		this.ordercollection = ordercollection;
	}

}
