/*
 * A mutable message holding display text (title, content, icon) and an action part made of a
 * PushType plus url type, url and parameter strings. PushModel reuses PushType, so changing or
 * reordering its constants affects both classes.
 */
package com.galronor.beacon.model;

public class Push {
    /**
     * The constants carry no explicit values; a Push whose type was never set returns null from
     * getType.
     */
    public enum PushType {
        WK_PUSH_COMMON, WK_PUSH_WELCOME, WK_PUSH_BYE,
    }

    private String title;

    private String content;

    private String icon;

    // 下面是推送过来的动作内容
    private PushType type;

    private String urlType;

    private String url;

    private String parameter;

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getParameter() {
        return parameter;
    }

    public String getTitle() {
        return title;
    }

    public PushType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(PushType type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

}
