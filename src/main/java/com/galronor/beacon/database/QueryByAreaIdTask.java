/*
 * Fetches every checkpoint whose area id equals the given value and turns each row into an
 * MCheckPoint through the agent's readMainCheckPoint.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_AREAID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.READ_COUMNS;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

import android.database.Cursor;

import com.galronor.beacon.model.MCheckPoint;

import java.util.ArrayList;

class QueryByAreaIdTask extends AbstractDatabaseAgent.SqlTask {
  private final MCheckPointDatabaseAgent databaseAgent;
  private final long areaId;

  public QueryByAreaIdTask(MCheckPointDatabaseAgent databaseAgent, long areaId) {
    super(databaseAgent);
    this.databaseAgent = databaseAgent;
    this.areaId = areaId;
  }

  private ArrayList queryByAreaId() {
    ArrayList result = new ArrayList();
    MCheckPoint mainCheckPoint = null;
    try {
      // The id is placed directly into the WHERE text, so for areaId 12 the clause reads "areaid =
      // 12".
      String where = MCHECKPOINT_AREAID + " = " + areaId;

      // READ_COUMNS keeps the column order that readMainCheckPoint depends on.
      Cursor cursor = db.query(TABLE_NAME, READ_COUMNS, where, null, null, null, null, null);

      // No match yields an empty list, never null.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          mainCheckPoint = databaseAgent.readMainCheckPoint(cursor);
          result.add(mainCheckPoint);
          cursor.moveToNext();
        }
      }
      if (cursor != null) {
        cursor.close();
      }

    } catch (Exception ex) {
      // Errors are printed and swallowed, so an empty result can also mean the query failed.
      ex.printStackTrace();
    }

    return result;
  }

  @Override
  protected Object doExecute() {
    return queryByAreaId();
  }
}
