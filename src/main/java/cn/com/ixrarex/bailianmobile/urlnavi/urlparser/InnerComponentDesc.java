/*
 * Parse result: the target page id and the parameter that page receives.
 */
package cn.com.ixrarex.bailianmobile.urlnavi.urlparser;

/**
 * 描述一个跳转的目标组件，包含其页面id和参数
 */
public class InnerComponentDesc {
    public String pageId;
    public Object param;
}
