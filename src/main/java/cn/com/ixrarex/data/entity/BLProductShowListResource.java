/*
 * Holds one display resource record: a name, a jump id, type and URL, a media URL and an int
 * priority, each marked with Gson's @Expose so a Gson built with
 * excludeFieldsWithoutExposeAnnotation reads and writes them. The fields are public as well as
 * having accessors, so direct field writes and setters change the same state.
 */
package cn.com.ixrarex.data.entity;

import com.google.gson.annotations.Expose;

public class BLProductShowListResource {
    @Expose
    public String deployName;
    @Expose
    public String jumpId;
    @Expose
    public String jumpType;
    @Expose
    public String jumpUrl;
    @Expose
    public String mediaUrl;
    /**
     * An int, so it is 0 when absent from the input or never set; nothing here sorts records by
     * it.
     */
    @Expose
    public int priority;

    public String getDeployName() {
        return deployName;
    }

    public void setDeployName(String deployName) {
        this.deployName = deployName;
    }

    public String getJumpId() {
        return jumpId;
    }

    public void setJumpId(String jumpId) {
        this.jumpId = jumpId;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
