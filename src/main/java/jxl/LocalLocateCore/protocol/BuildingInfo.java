/*
 * Value holder for a building lookup result: a status code plus the name, set once in the
 * constructor.
 */
package jxl.LocalLocateCore.protocol;

/**
 * 建筑识别结果：status 0 表示识别成功，-1 表示未识别（buildingName 为 null）。
 */
public class BuildingInfo {

	private int status;
	private String buildingName;

	public BuildingInfo(int status, String buildingName) {
		this.status = status;
		this.buildingName = buildingName;
	}

	public int getStatus() {
		return status;
	}

	public String getBuildingName() {
		return buildingName;
	}
}
