/*
 * Models the promotion reply as a list of rules, each with a type code, an id, a memo and detail
 * entries. Every field is tied to its JSON key by @SerializedName, so the keys stay fixed if Java
 * names change. PropInfoItem and its Rules are static nested classes, so each can be built and
 * parsed without an outer instance.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品促销信息（请求 90）：每条是一个促销规则，ruletype 为规则类型（1 满减、2 折扣、3 优惠券、
 * 4 返券、6 满赠、11 团购、12 抢购、13 闪购、14 秒杀、15 品牌特卖、19 全球购）。
 */
public class BLGoodsPropInfo extends BLEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Null, not empty, when the reply has no list key.
	 */
	@Expose
	@SerializedName("list")
	private List<PropInfoItem> list;

	public List<PropInfoItem> getList() {
		return list;
	}

	public void setList(List<PropInfoItem> list) {
		this.list = list;
	}

	/**
	 * One promotion rule. ruletype and ruleid are primitive ints, so a missing key reads as 0, and
	 * 0 matches none of the listed rule types.
	 */
	public static class PropInfoItem extends BLEntity {

		private static final long serialVersionUID = 1L;

		/** 规则类型 */
		@Expose
		@SerializedName("ruletype")
		private int ruletype;

		/** 规则 id（优惠券规则的 id 用来查询优惠券，满赠规则的 id 用来归组赠品） */
		@Expose
		@SerializedName("ruleid")
		private int ruleid;

		/** 规则说明 */
		@Expose
		@SerializedName("memo")
		private String memo;

		/** 规则明细（满赠时为赠品：key 商品 id，name 名称，qty 数量） */
		@Expose
		@SerializedName("rules")
		private List<Rules> rules;

		public int getRuletype() {
			return ruletype;
		}

		public void setRuletype(int ruletype) {
			this.ruletype = ruletype;
		}

		public int getRuleid() {
			return ruleid;
		}

		public void setRuleid(int ruleid) {
			this.ruleid = ruleid;
		}

		public String getMemo() {
			return memo;
		}

		public void setMemo(String memo) {
			this.memo = memo;
		}

		public List<Rules> getRules() {
			return rules;
		}

		public void setRules(List<Rules> rules) {
			this.rules = rules;
		}

		/**
		 * One detail entry. qty stays as the received text, so callers must parse it before any
		 * arithmetic and handle a null or non-numeric value.
		 */
		public static class Rules extends BLEntity {

			private static final long serialVersionUID = 1L;

			@Expose
			@SerializedName("key")
			private String key;

			@Expose
			@SerializedName("name")
			private String name;

			@Expose
			@SerializedName("qty")
			private String qty;

			public String getKey() {
				return key;
			}

			public void setKey(String key) {
				this.key = key;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getQty() {
				return qty;
			}

			public void setQty(String qty) {
				this.qty = qty;
			}
		}
	}
}
