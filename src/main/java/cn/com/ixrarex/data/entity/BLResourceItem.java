/*
 * Holds one ad or content entry of a resource slot: ids, display texts, a media link and the jump
 * settings that decide what a tap opens. All fields have setters and are filled by Gson, and every
 * value except jumpType is text. jumpType is an int, so a reply without it leaves 0, and code that
 * switches on it must handle 0 as a case of its own.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLEntity;

import com.google.gson.annotations.Expose;

/**
 * 资源位中的一条广告/内容. jumpType 决定点击后的跳转方式 (见 BLResourceItemClickHandler).
 */
public class BLResourceItem extends BLEntity {

	private static final long serialVersionUID = 1L;

	@Expose
	private String deployId;
	@Expose
	private String deployName;
	@Expose
	private String hint;
	@Expose
	private String jumpId;
	@Expose
	private int jumpType;
	@Expose
	private String jumpUrl;
	@Expose
	private String mediaUrl;
	@Expose
	private String picDesc1;
	@Expose
	private String picDesc2;
	@Expose
	private String contentText;
	/**
	 * Text here, while BLResource keeps the slot id as a Long, so matching the two needs a
	 * conversion: Long.valueOf("12") equals 12L.
	 */
	@Expose
	private String resourceId;
	/**
	 * Text, so ordering entries by priority needs numeric parsing. Compared as strings, "10" comes
	 * before "9".
	 */
	@Expose
	private String priority;

	public String getDeployId() {
		return deployId;
	}

	public void setDeployId(String deployId) {
		this.deployId = deployId;
	}

	public String getDeployName() {
		return deployName;
	}

	public void setDeployName(String deployName) {
		this.deployName = deployName;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getJumpId() {
		return jumpId;
	}

	public void setJumpId(String jumpId) {
		this.jumpId = jumpId;
	}

	public int getJumpType() {
		return jumpType;
	}

	public void setJumpType(int jumpType) {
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

	public String getPicDesc1() {
		return picDesc1;
	}

	public void setPicDesc1(String picDesc1) {
		this.picDesc1 = picDesc1;
	}

	public String getPicDesc2() {
		return picDesc2;
	}

	public void setPicDesc2(String picDesc2) {
		this.picDesc2 = picDesc2;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}
}
