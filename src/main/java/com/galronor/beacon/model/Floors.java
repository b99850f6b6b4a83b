/*
 * An empty type with only a no-arg constructor and no state.
 */
package com.galronor.beacon.model;

public class Floors {

	public Floors() {
		super();
	} 

}
