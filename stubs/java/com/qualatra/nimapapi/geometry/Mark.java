/*
 * Stand-in for the indoor map engine "nimapapi" (not served): a marker of the overlay layer. The
 * image is looked up by name in the engine's image folder (mht_bl/image); the mark is drawn at its
 * point on its floor, bottom-centred (align type 1, the default) or centred (align type 0), turned
 * by its angle in degrees. The relative info is the caller's text, handed back when the mark is
 * picked.
 */
package com.qualatra.nimapapi.geometry;

public class Mark {
	private String markType = "";
	private String relativeInfo = "";
	private String floorName = "";
	private String imageName = "";
	private GeoPoint geoPoint;
	private int iconHeight = 32;
	private int iconWidth = 32;
	private int alignType = 1;
	private double angle;

	public Mark() {
	}

	public String getMarkType() {
		return markType;
	}

	public void setMarkType(String markType) {
		this.markType = markType;
	}

	public String getRelativeInfo() {
		return relativeInfo;
	}

	public void setRelativeInfo(String relativeInfo) {
		this.relativeInfo = relativeInfo;
	}

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	/** The mark keeps its own copy of the point. */
	public void setGeoPoint(GeoPoint p) {
		geoPoint = new GeoPoint();
		geoPoint.setGeoPoint(p);
	}

	public int getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(int iconHeight) {
		this.iconHeight = iconHeight;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(int iconWidth) {
		this.iconWidth = iconWidth;
	}

	public int getAlignType() {
		return alignType;
	}

	public void setAlignType(int alignType) {
		this.alignType = alignType;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}
}
