/*
 * Carries the same fields as Push plus a pushid, sound name, action flag, badge number and icon
 * url. It is a separate class, not a subclass, and no method here converts between the two, so
 * values move across only field by field.
 */
package com.galronor.beacon.model;

public class PushModel {
    private String title;

    private String content;

    private String icon;

    /**
     * A boxed Long, so an unset pushid is null rather than 0, and auto-unboxing that null into a
     * long throws NullPointerException.
     */
    private Long pushid;

    private Push.PushType type;

    private String urlType;

    private String url;

    private String parameter;

    private String soundName;

    /**
     * Defaults to false until setAction is called.
     */
    private boolean action;

    /**
     * An int with no range check; it defaults to 0, and negative values are stored as given.
     */
    private int badgeNumber;

    /**
     * Kept apart from icon; nothing here derives one from the other.
     */
    private String iconurl;

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconurl() {
        return iconurl;
    }

    public String getParameter() {
        return parameter;
    }

    public Long getPushid() {
        return pushid;
    }

    public String getSoundName() {
        return soundName;
    }

    public String getTitle() {
        return title;
    }

    public Push.PushType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlType() {
        return urlType;
    }

    public boolean isAction() {
        return action;
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setPushid(Long pushid) {
        this.pushid = pushid;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Push.PushType type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

}
