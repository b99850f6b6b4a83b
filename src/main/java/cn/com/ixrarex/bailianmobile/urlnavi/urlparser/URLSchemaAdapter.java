/*
 * Contract for one URL kind: a type name, a recognizer, and a parser that returns the target page
 * or null.
 */
package cn.com.ixrarex.bailianmobile.urlnavi.urlparser;

/**
 * 将自定义schema URL（形如BLApp的schema）解析为APP内相应页面的适配器
 */
public interface URLSchemaAdapter {
    String getAdapterType();
    InnerComponentDesc parseURL(String url);
    boolean isRecognized(String url);
}
