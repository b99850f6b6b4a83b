/*
 * Maps a comment reply into a list of Rows, each with its text, author fields, a score and
 * attached pictures. Every field has @Expose and a @SerializedName equal to its own name. All
 * nested types extend BLEntity, so a single row or picture can be handled as a BLEntity.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品评论列表（请求 2 的 resultInfo）。
 */
public class BLGoodsComDetails extends BLEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the reply has no rows key; an empty JSON array gives an empty list.
	 */
	@Expose
	@SerializedName("rows")
	private List<Rows> rows;

	public List<Rows> getRows() {
		return rows;
	}

	public void setRows(List<Rows> rows) {
		this.rows = rows;
	}

	/**
	 * 一条评论。isAnony、isAuto 为 "01" 表示匿名、系统默认好评。
	 */
	public static class Rows extends BLEntity {

		private static final long serialVersionUID = 1L;

		@Expose
		@SerializedName("comments")
		private String comments;

		/** 头像地址 */
		@Expose
		@SerializedName("headPic")
		private Object headPic;

		/**
		 * The flags stay raw strings, so they are compared as exact text, not parsed as numbers.
		 */
		@Expose
		@SerializedName("isAnony")
		private String isAnony;

		@Expose
		@SerializedName("isAuto")
		private String isAuto;

		/**
		 * Author identity fields; each is null when its key is absent.
		 */
		@Expose
		@SerializedName("mobile")
		private String mobile;

		@Expose
		@SerializedName("nickName")
		private String nickName;

		@Expose
		@SerializedName("username")
		private String username;

		/** 评分（星数） */
		@Expose
		@SerializedName("score")
		private float score;

		/** 晒单图片 */
		@Expose
		@SerializedName("pictures")
		private List<Pictures> pictures;

		public String getComments() {
			return comments;
		}

		public void setComments(String comments) {
			this.comments = comments;
		}

		/**
		 * Declared Object, so Gson yields a String for text, null for JSON null, or a map for an
		 * object, and callers must check the type.
		 */
		public Object getHeadPic() {
			return headPic;
		}

		public void setHeadPic(Object headPic) {
			this.headPic = headPic;
		}

		public String getIsAnony() {
			return isAnony;
		}

		public void setIsAnony(String isAnony) {
			this.isAnony = isAnony;
		}

		public String getIsAuto() {
			return isAuto;
		}

		public void setIsAuto(String isAuto) {
			this.isAuto = isAuto;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		/**
		 * A float, so fractional scores survive parsing; a missing key reads as 0.
		 */
		public float getScore() {
			return score;
		}

		public void setScore(float score) {
			this.score = score;
		}

		public List<Pictures> getPictures() {
			return pictures;
		}

		public void setPictures(List<Pictures> pictures) {
			this.pictures = pictures;
		}

		/**
		 * Each picture holds only its url.
		 */
		public static class Pictures extends BLEntity {

			private static final long serialVersionUID = 1L;

			@Expose
			@SerializedName("url")
			private String url;

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}
		}
	}
}
