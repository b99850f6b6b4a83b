package cn.com.ixrarex.bailianmobile.page.globalBuyCategory;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 环球购二级和三级分类: 二级分类的 categorys 是它的三级分类; categoryColor 为 "#rrggbb" 或空.
 */
public class Categorys extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private String categoryId;
	@Expose
	private String categoryName;
	@Expose
	private String categoryColor;
	@Expose
	private String categoryPicture;
	@Expose
	private List<Categorys> categorys;

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getCategoryColor() {
		return categoryColor;
	}

	public String getCategoryPicture() {
		return categoryPicture;
	}

	public List<Categorys> getCategorys() {
		return categorys;
	}
}
