/*
 * Holds the four review counts of one product as Gson reads them from the reply. Each field is
 * tied by @SerializedName to a JSON key of the same spelling, so renaming a Java field keeps the
 * mapping. A missing key leaves its count at 0.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 商品评论数量（请求 1 的 resultInfo）：总数、有图评论数、四星和五星评论数。
 */
public class BLGoodsComNum extends BLEntity {

	private static final long serialVersionUID = 1L;

	/** 评论总数 */
	@Expose
	@SerializedName("t_num")
	private int t_num;

	/** 有图评论数 */
	@Expose
	@SerializedName("s_num")
	private int s_num;

	/** 四星评论数 */
	@Expose
	@SerializedName("star_4")
	private int star_4;

	/** 五星评论数 */
	@Expose
	@SerializedName("star_5")
	private int star_5;

	public int getT_num() {
		return t_num;
	}

	public void setT_num(int t_num) {
		this.t_num = t_num;
	}

	public int getS_num() {
		return s_num;
	}

	public void setS_num(int s_num) {
		this.s_num = s_num;
	}

	public int getStar_4() {
		return star_4;
	}

	public void setStar_4(int star_4) {
		this.star_4 = star_4;
	}

	public int getStar_5() {
		return star_5;
	}

	public void setStar_5(int star_5) {
		this.star_5 = star_5;
	}
}
