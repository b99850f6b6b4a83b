package com.galronor.beacon.database;

import android.database.Cursor;

import com.galronor.beacon.model.Beacon;

import java.util.HashMap;
import java.util.Locale;

/**
 * Reads all beacons into a map keyed by "UUID:major:minor"; the map is empty if nothing could be read.
 */
class BeaconDatabaseAgent$5 extends AbstractDatabaseAgent.SqlTask {
  final BeaconDatabaseAgent agent;
  
  BeaconDatabaseAgent$5(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent){
    super(parentAgent);
    this.agent = agent;
  }
  
  private HashMap findAll()
  {
    HashMap map = new HashMap();
    Cursor cursor = null;
    try
    {
      cursor = this.db.query("beacons", BeaconDatabaseAgent.READ_COUMNS, null, null, null, null, null, null);
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
          Beacon beacon = this.agent.readBeaconToCursor(cursor);
          // For example, uuid "abc" with major 1 and minor 2 gives "ABC:1:2". Rows sharing a key
          // overwrite each other, so the last one read wins.
          String str = beacon.getUuid().toUpperCase(Locale.ENGLISH) + ":" + beacon.getMajor() + ":" + beacon.getMinor();
          map.put(str, beacon);
          cursor.moveToNext();
        }
      }
    }
    catch (Exception e)
    {
      // A failing row, such as one with a null uuid, ends the loop. The beacons read before it are
      // still returned.
      e.printStackTrace();
      return map;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return map;
  }
  
  @Override
  protected Object doExecute()
  {
    return findAll();
  }
}
