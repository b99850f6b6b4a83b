/*
 * Reads only the area id and main beacon id of every checkpoint row into a list of three-element
 * Long arrays, in whatever order the query yields them.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_AREAID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_MAINBEACONID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

import android.database.Cursor;

import java.util.ArrayList;

class QueryAreaIdsAndBeaconIdsTask extends AbstractDatabaseAgent.SqlTask {
  public QueryAreaIdsAndBeaconIdsTask(AbstractDatabaseAgent databaseAgent) {
    super(databaseAgent);
  }

  private ArrayList queryAreaIdsAndBeaconIds() {
    ArrayList result = new ArrayList();
    try {
      String[] cloumnsStrings = {MCHECKPOINT_AREAID, MCHECKPOINT_MAINBEACONID};
      Cursor cursor = db.query(TABLE_NAME, cloumnsStrings, null, null, null, null, null, null);
      // A null or empty cursor leaves the list empty.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
          // Slots 0 and 1 follow the two requested columns, and slot 2 always starts at 0.
          Long longs[] = {cursor.getLong(0), cursor.getLong(1), 0L};
          result.add(longs);
          cursor.moveToNext();
        }
      }
      if (cursor != null) {
        cursor.close();
      }
    } catch (Exception ex) {
      // A failure is only printed, leaving the list with whatever rows were collected before it.
      ex.printStackTrace();
    }

    return result;
  }

  @Override
  protected Object doExecute() {
    return queryAreaIdsAndBeaconIds();
  }
}
