/*
 * One name/value pair of a cart item's spec; both fields carry @Expose, so a Gson that reads only
 * exposed fields still fills them, and each stays null if its key is absent.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 购物车商品的一个规格属性, 如 颜色 : 红色.
 */
public class Attr extends BLEntity {

	private static final long serialVersionUID = 1L;

	/** 属性名 */
	@Expose
	private String name;
	/** 属性值 */
	@Expose
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
