/*
 * A plain bean with no logic; each getter returns what its setter stored, or null before that.
 * BeaconShowModel extends it, so a model read from the table can be passed on directly as the
 * BeaconShow given to the app.
 */
package com.galronor.beacon.model;

/**
 * Beacon附近展示的内容，通过BeaconCallBack.beaconShowCallBack交给应用。
 * showUrl为http地址时直接打开，否则为"xxx//类型=值"形式的跳转（shopid、coupon、promotion）。
 */
public class BeaconShow {

	private String name;
	private String content;
	private String showIcon;
	/**
	 * Nothing here checks whether the value is a web address or a typed jump; the code that reads
	 * it decides.
	 */
	private String showUrl;
	private String jumpUrlContentType;
	private String parameter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShowIcon() {
		return showIcon;
	}

	public void setShowIcon(String showIcon) {
		this.showIcon = showIcon;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}

	public String getJumpUrlContentType() {
		return jumpUrlContentType;
	}

	public void setJumpUrlContentType(String jumpUrlContentType) {
		this.jumpUrlContentType = jumpUrlContentType;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
}
