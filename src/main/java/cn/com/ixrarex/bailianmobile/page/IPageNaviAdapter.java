/*
 * Supplies a page's id and its raw params string to BLExposeJsApi.
 */
package cn.com.ixrarex.bailianmobile.page;

public interface IPageNaviAdapter {
	public String getPageId();
	public String getParams_2();
}
