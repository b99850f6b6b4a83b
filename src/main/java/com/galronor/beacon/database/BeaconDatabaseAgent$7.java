package com.galronor.beacon.database;

import android.database.Cursor;

import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.util.PublicMethod;

import java.util.Locale;

/**
 * find Beacon by uuid, Major and minor If not found return null
 */
class BeaconDatabaseAgent$7 extends AbstractDatabaseAgent.SqlTask {
  final BeaconDatabaseAgent agent;
  private final int major;
  private final int minor;
  private final String uuid;
  
  BeaconDatabaseAgent$7(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, int major, int minor, String uuid){
    super(parentAgent);
    this.agent = agent;
    this.major = major;
    this.minor = minor;
    this.uuid = uuid;
  }
  
  private Beacon findByMajorAndMinor()
  {
    // The uuid is upper-cased before matching, and SQLite's = on text is case-sensitive, so only
    // rows stored with an upper-case uuid are found. A null uuid throws here, outside the try, so
    // it is not turned into a null result.
    String str = "major" + " = " + this.major + " and " + "minor" + " = " + this.minor + " and " + "uuid" + " = '" + PublicMethod.toSqlParam(this.uuid.toUpperCase(Locale.ENGLISH)) + "'";
    Cursor cursor = null;
    try
    {
      // Only the first matching row is read; the result is null when none matches.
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
    return findByMajorAndMinor();
  }
}
