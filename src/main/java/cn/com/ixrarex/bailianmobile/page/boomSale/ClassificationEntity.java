package cn.com.ixrarex.bailianmobile.page.boomSale;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 活动商品分类(请求251 "resultInfo.searchCategory"), 省钱攻略的分类弹窗用.
 * code 为空表示"全部商品", 否则作为 categorySearchIds 过滤商品.
 */
public class ClassificationEntity extends BLEntity {

	private static final long serialVersionUID = 1L;

	//分类名称
	@Expose
	private String name;
	//分类编码
	@Expose
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}
}
