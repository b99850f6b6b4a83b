/*
 * Bundles the member token, the member id and the cart lines to change into one body. The field
 * names are the JSON keys, so member_token keeps its underscore while memberId is camel case, and
 * renaming either changes the key that is sent.
 */
package cn.com.ixrarex.data.entity;


import java.util.List;

/**
 * 修改数量请求(235)的参数, 经普通 Gson 写出, 字段名即 JSON 键.
 */
public class BLShoppingCartModifyRequset {

	private String member_token;
	private String memberId;
	private List<BLModifyGoods> goodsList;

	public String getMember_token() {
		return member_token;
	}

	public void setMember_token(String member_token) {
		this.member_token = member_token;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public List<BLModifyGoods> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<BLModifyGoods> goodsList) {
		this.goodsList = goodsList;
	}
}
