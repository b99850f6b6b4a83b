/*
 * Mirrors the filter-title reply as a tree of nested Serializable beans that Gson fills by field
 * name, so each field name must match its JSON key exactly. The headings come from propTitles and
 * each heading's selectable values from props, while propsObj separately holds related categories
 * in two levels. Because every bean is Serializable, the whole tree can be passed or stored as one
 * object.
 */
package cn.com.ixrarex.bailianmobile.viewmodel.productlist;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 商品列表的筛选标题数据（请求 255），由 Gson 直接从原始 JSON 解析：
 * {"resultCode":"sucess","resultInfo":{"propTitles":[{code,name}],"props":{"<code>":[{name,code}]},
 * "propsObj":{"categorySearchIds":[{categoryName,props:[{categoryName,categorySid}]}]}}}
 */
public class BLProductShowTilte implements Serializable {

	/**
	 * Fixed at 1 so serialized copies stay readable while the fields stay compatible; every nested
	 * bean uses the same value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Raw status text from the reply; Gson leaves it null when the key is missing, so readers
	 * cannot assume a value.
	 */
	private String resultCode;
	/**
	 * Null when the reply has no resultInfo object; the lists and maps below are likewise null,
	 * not empty, when their keys are absent.
	 */
	private ResultInfoBean resultInfo;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public ResultInfoBean getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(ResultInfoBean resultInfo) {
		this.resultInfo = resultInfo;
	}

	/**
	 * Static, so it can be built and serialized on its own, without a reference to an enclosing
	 * BLProductShowTilte.
	 */
	public static class ResultInfoBean implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 筛选标题，code 为 props 中的键 */
		private List<PropTitlesBean> propTitles;
		/** 每个标题下的可选值，每项含 name 和 code */
		private Map<String, List<Map<String, String>>> props;
		/** 相关分类 */
		private PropsObjBean propsObj;

		public List<PropTitlesBean> getPropTitles() {
			return propTitles;
		}

		public void setPropTitles(List<PropTitlesBean> propTitles) {
			this.propTitles = propTitles;
		}

		/**
		 * Returns the live map, not a copy; each value list holds raw string maps rather than
		 * beans, so entries are read by key and a missing key gives null.
		 */
		public Map<String, List<Map<String, String>>> getProps() {
			return props;
		}

		public void setProps(Map<String, List<Map<String, String>>> props) {
			this.props = props;
		}

		public PropsObjBean getPropsObj() {
			return propsObj;
		}

		public void setPropsObj(PropsObjBean propsObj) {
			this.propsObj = propsObj;
		}

		public static class PropTitlesBean implements Serializable {

			private static final long serialVersionUID = 1L;

			private String code;
			private String name;

			public String getCode() {
				return code;
			}

			public void setCode(String code) {
				this.code = code;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}
		}

		/**
		 * Adds one level of wrapping to match the JSON object under propsObj, which holds the
		 * category groups.
		 */
		public static class PropsObjBean implements Serializable {

			private static final long serialVersionUID = 1L;

			private List<CategorySearchIdsBean> categorySearchIds;

			public List<CategorySearchIdsBean> getCategorySearchIds() {
				return categorySearchIds;
			}

			public void setCategorySearchIds(List<CategorySearchIdsBean> categorySearchIds) {
				this.categorySearchIds = categorySearchIds;
			}

			/** 一级相关分类及其下的二级分类 */
			public static class CategorySearchIdsBean implements Serializable {

				private static final long serialVersionUID = 1L;

				private String categoryName;
				/**
				 * Second-level categories of this group; the name props is reused here for a list
				 * of beans, unlike the map of the same name in ResultInfoBean.
				 */
				private List<PropsBean> props;

				public String getCategoryName() {
					return categoryName;
				}

				public void setCategoryName(String categoryName) {
					this.categoryName = categoryName;
				}

				public List<PropsBean> getProps() {
					return props;
				}

				public void setProps(List<PropsBean> props) {
					this.props = props;
				}

				public static class PropsBean implements Serializable {

					private static final long serialVersionUID = 1L;

					private String categoryName;
					/**
					 * Identifier of the second-level category, kept as text exactly as sent.
					 */
					private String categorySid;

					public String getCategoryName() {
						return categoryName;
					}

					public void setCategoryName(String categoryName) {
						this.categoryName = categoryName;
					}

					public String getCategorySid() {
						return categorySid;
					}

					public void setCategorySid(String categorySid) {
						this.categorySid = categorySid;
					}
				}
			}
		}
	}
}
