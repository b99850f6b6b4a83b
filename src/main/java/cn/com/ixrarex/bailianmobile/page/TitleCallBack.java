/*
 * Callback with two methods, each given a text string.
 */
package cn.com.ixrarex.bailianmobile.page;

public interface TitleCallBack {
	public void handle(String txt);
	public void call(String txt);
	
}
