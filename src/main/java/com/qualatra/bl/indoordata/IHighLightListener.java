/*
 * Declares one callback, highlight, that receives a fid, a name and an integer level.
 */
package com.qualatra.bl.indoordata;

public abstract interface IHighLightListener {
	public abstract void highlight(String fid, String name, int level);
}
