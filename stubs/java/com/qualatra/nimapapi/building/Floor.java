/*
 * Stand-in for the indoor map engine "nimapapi" (not served): one floor of the opened building,
 * with its display name ("1F", "B1") and its number (1, -1) used by search and routing.
 */
package com.qualatra.nimapapi.building;

public class Floor {
	private final String name;
	private final float number;

	public Floor(String name, float number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public float getNumber() {
		return number;
	}
}
