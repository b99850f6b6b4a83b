/*
 * Stand-in for the indoor map engine "nimapapi" (not served): one category of the opened building,
 * its class code (type), its name and the kind of feature it classifies ("POI" or "SPACE").
 */
package com.qualatra.nimapapi.geometry;

public class CodeNamePair {
	private final String type;
	private final String name;
	private final String dataType;

	public CodeNamePair(String type, String name, String dataType) {
		this.type = type;
		this.name = name;
		this.dataType = dataType;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDataType() {
		return dataType;
	}
}
