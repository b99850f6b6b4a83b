package com.galronor.beacon.database;

import android.content.ContentValues;

import com.galronor.beacon.model.Beacon;

class BeaconDatabaseAgent$1 extends AbstractDatabaseAgent.SqlTask {
  final BeaconDatabaseAgent agent;
  private final Beacon beacon;
  BeaconDatabaseAgent$1(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, Beacon beacon)
  {
    super(parentAgent);
    this.agent = agent;
    this.beacon = beacon;
  }
  
  @Override
  protected Object doExecute()
  {
    ContentValues values = this.agent.toContentValues(this.beacon);
    // insert returns the new row id, or -1 on failure. Any row id above zero counts as success.
    if (this.db.insert("beacons", null, values) > 0L) {
      return Boolean.valueOf(true);
    }
    return Boolean.valueOf(false);
  }
}
