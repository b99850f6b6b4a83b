/*
 * Looks up the single checkpoint tied to a beacon id, either as its main beacon or inside its
 * comma-separated auxiliary id list, and returns null when none matches.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_AUXBEACON_IDS;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_MAINBEACONID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.READ_COUMNS;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

import android.database.Cursor;

import com.galronor.beacon.model.MCheckPoint;

class QueryByBeaconIdTask extends AbstractDatabaseAgent.SqlTask {
  private final MCheckPointDatabaseAgent databaseAgent;
  private final long beaconId;

  public QueryByBeaconIdTask(MCheckPointDatabaseAgent databaseAgent, long beaconId) {
    super(databaseAgent);
    this.databaseAgent = databaseAgent;
    this.beaconId = beaconId;
  }

  private MCheckPoint queryByBeaconId() {

    Cursor cursor = null;
    try {
      String where =
          MCHECKPOINT_AUXBEACON_IDS + " like '%," + beaconId + ",%' or " + MCHECKPOINT_MAINBEACONID + " = " + beaconId;
      cursor = db.query(TABLE_NAME, READ_COUMNS, where, null, null, null, null, null);

      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();

        // Only the first matching row is read, and any further matches are ignored.
        if (!cursor.isAfterLast()) {
          return databaseAgent.readMainCheckPoint(cursor);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return null;
  }

  @Override
  protected Object doExecute() {
    return queryByBeaconId();
  }
}
