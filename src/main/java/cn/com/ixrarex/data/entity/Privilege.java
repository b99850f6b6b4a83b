/*
 * Gives one privilege entry as three strings that Gson fills through @Expose. The accessors store
 * and return them as they are, so an entry without an icon address keeps mobileIco null.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 会员特权 (请求142 返回数组的一项): 特权id、手机端图标地址、标题.
 */
public class Privilege extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private String id;
	@Expose
	private String mobileIco;
	@Expose
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobileIco() {
		return mobileIco;
	}

	public void setMobileIco(String mobileIco) {
		this.mobileIco = mobileIco;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
