/*
 * Callback interface that receives the beacons found in a ranging pass, together with the region
 * they were matched against.
 */
package com.galronor.beacon;

import java.util.Collection;

public abstract interface RangeNotifier
{
  public abstract void didRangeBeaconsInRegion(Collection beacons, Region region);
}
