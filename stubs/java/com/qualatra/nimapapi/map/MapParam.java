/*
 * Stand-in for the indoor map engine "nimapapi" (not served): engine-wide state.
 */
package com.qualatra.nimapapi.map;

public class MapParam {
	/** True once the opened map was closed (MapView.closeMap), false while a map is open. */
	public static boolean Map_Destoryed = true;
}
