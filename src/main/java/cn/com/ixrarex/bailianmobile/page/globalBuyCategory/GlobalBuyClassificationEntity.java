package cn.com.ixrarex.bailianmobile.page.globalBuyCategory;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 环球购一级分类 (请求 15 的 resultInfo.categorys 元素): id 带 "9999" 前缀, 与 GlobalBuyUtil 中的目录 id 比较.
 */
public class GlobalBuyClassificationEntity extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private String categoryId;
	@Expose
	private String categoryName;
	@Expose
	private String categoryPicture;
	@Expose
	private List<Categorys> categorys;

	public GlobalBuyClassificationEntity() {
	}

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryPicture() {
		return categoryPicture;
	}

	public List<Categorys> getCategorys() {
		return categorys;
	}
}
