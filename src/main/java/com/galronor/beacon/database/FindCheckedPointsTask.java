/*
 * Loads all checkpoints whose checked status is 1, meaning checked in, and maps each row into an
 * ArrayList through the agent's readMainCheckPoint.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_CHECKEDSTATUS;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.READ_COUMNS;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

import android.database.Cursor;

import com.galronor.beacon.model.MCheckPoint;

import java.util.ArrayList;

class FindCheckedPointsTask extends AbstractDatabaseAgent.SqlTask {
  private final MCheckPointDatabaseAgent databaseAgent;

  public FindCheckedPointsTask(MCheckPointDatabaseAgent databaseAgent) {
    super(databaseAgent);
    this.databaseAgent = databaseAgent;
  }

  private ArrayList findCheckedPoints() {
    ArrayList results = new ArrayList();
    MCheckPoint mCheckPoint = null;
    try {
      // Selecting READ_COUMNS keeps the column order that readMainCheckPoint reads by index, and
      // rows stored with status 2 are left out.
      Cursor cursor =
          db.query(TABLE_NAME, READ_COUMNS, MCHECKPOINT_CHECKEDSTATUS + " = 1", null,
                   null, null, null);

      // An empty or null cursor yields an empty list rather than null.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          mCheckPoint = databaseAgent.readMainCheckPoint(cursor);

          results.add(mCheckPoint);
          cursor.moveToNext();
        }
      }
      if (cursor != null) {
        cursor.close();
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return results;
  }

  @Override
  protected Object doExecute() {
    return findCheckedPoints();
  }
}
