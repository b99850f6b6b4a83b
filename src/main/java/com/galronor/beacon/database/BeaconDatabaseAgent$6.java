package com.galronor.beacon.database;

import android.database.Cursor;

import com.galronor.beacon.model.Beacon;

/**
 * find Beacon by BeaconId If not found return null
 */

class BeaconDatabaseAgent$6 extends AbstractDatabaseAgent.SqlTask {
  final BeaconDatabaseAgent agent;
  private final long beaconId;
  
  BeaconDatabaseAgent$6(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, long beaconId){
    super(parentAgent);
    this.agent = agent;
    this.beaconId = beaconId;
  }
  
  private Beacon findByBeaconId()
  {
    Cursor cursor = null;
    try
    {
      // The id is quoted, as in id = '42'. It still matches the number because the LONG column has
      // numeric affinity, so SQLite converts the text before comparing.
      String str = "id" + " = '" + this.beaconId + "'";
      // Only the first matching row is read. The result is null when no row matches or when the
      // query fails.
      cursor = this.db.query("beacons", BeaconDatabaseAgent.READ_COUMNS, str, null, null, null, null, "0,1");
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        cursor.moveToFirst();
        Beacon beacon = this.agent.readBeaconToCursor(cursor);
        return beacon;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return null;
  }
  
  @Override
  protected Object doExecute()
  {
    return findByBeaconId();
  }
}
