/*
 * Keys for page jump and push-route parameters, kept as public static fields; each value is the
 * literal key string, and since the fields are not final, they can be reassigned.
 */
package cn.com.ixrarex.bailianmobile.page;

public class PageForwardParameters {
	public static String JUMP_TYPE_AD = "jumpType";//类型
	public static String JUMP_ID = "jumpId";//ID
	public static String JUMP_URL = "jumpUrl";//URL
	public static String JUMP_TITLE = "jumpTitle";//标题
	public static String JUMP_HINT = "jumpHint";//描述
	public static String JUMP_RESOURCE_Id = "rescourceID";//图片资源IID
	public static String JUMP_DEPLOY_ID="deployId";

	public static String ROUTE_TYPE_PUSH = "JUMP_TYPE_INNER_PAGE";//推送
	public static String ROUTE_PUSH_PAGE_ID = "JUMP_PAGE_ID";//推送页面ID
	public static String ROUTE_PUSH_PAGE_PARAM = "JUMP_PAGE_PARAM";//推送页参数
}
