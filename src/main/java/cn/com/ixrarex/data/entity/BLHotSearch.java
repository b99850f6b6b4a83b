/*
 * Wraps one hot-search keyword. The setter lets callers build entries locally as well as through
 * Gson.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 热门搜索词: 请求 261 返回的 wordList 中的一项.
 */
public class BLHotSearch extends BLEntity {
	private static final long serialVersionUID = 1L;

	@Expose
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
