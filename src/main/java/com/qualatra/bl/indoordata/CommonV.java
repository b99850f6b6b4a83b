/*
 * Declares a single no-argument callback, onNetError, for implementers.
 */
package com.qualatra.bl.indoordata;

public interface CommonV {
	void onNetError();
}
