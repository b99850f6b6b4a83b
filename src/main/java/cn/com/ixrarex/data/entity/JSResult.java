/*
 * Carries the header content a page hands to the native title bar, plus its right-hand menu as
 * BackItem entries. Only BackItem.param has a setter, so every other value is set by
 * reflection-based parsing and is read-only afterwards.
 */
package cn.com.ixrarex.data.entity;

import java.util.List;

/**
 * H5 页面通过 _pageNative.getPageContent 传给原生标题栏的内容: 标题、副标题、标题点击的JS方法、右上角菜单(backs).
 */
public class JSResult {

	private String title;
	private String pageId;
	private String subtitle;
	private String titleClick;
	/**
	 * The getter returns this list itself, or null when the page sent no menu.
	 */
	private List<BackItem> backs;

	public String getTitle() {
		return title;
	}

	public String getPageId() {
		return pageId;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getTitleClick() {
		return titleClick;
	}

	public List<BackItem> getBacks() {
		return backs;
	}

	/**
	 * 右上角菜单的一项: 显示名、是否需要登录("1")、点击时调用的JS方法或跳转的页面ID与参数.
	 */
	public static class BackItem {

		private String itemDisplayName;
		private String isNeedLogin;
		private String itemClick;
		private String itemJumpId;
		private String param;

		public String getItemDisplayName() {
			return itemDisplayName;
		}

		public String getIsNeedLogin() {
			return isNeedLogin;
		}

		public String getItemClick() {
			return itemClick;
		}

		public String getItemJumpId() {
			return itemJumpId;
		}

		public String getParam() {
			return param;
		}

		/**
		 * This is the only value a caller can change after parsing, for example to replace the
		 * parameter before the jump.
		 */
		public void setParam(String param) {
			this.param = param;
		}
	}
}
