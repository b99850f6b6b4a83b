/*
 * Fetches checkpoints matched either on their own area id or on their parent area id, chosen by
 * the byArea flag, and maps each row with readMainCheckPoint.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_AREAID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_PARENTAREAID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.READ_COUMNS;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

import android.database.Cursor;

import com.galronor.beacon.model.MCheckPoint;

import java.util.ArrayList;

class QueryByAreaOrParentIdTask extends AbstractDatabaseAgent.SqlTask {
  private final MCheckPointDatabaseAgent databaseAgent;
  private final long areaId;
  /**
   * true selects the areaid column and false the parent_areaid column.
   */
  private final boolean byArea;

  public QueryByAreaOrParentIdTask(MCheckPointDatabaseAgent databaseAgent, boolean byArea, long areaId) {
    super(databaseAgent);
    this.databaseAgent = databaseAgent;
    this.byArea = byArea;
    this.areaId = areaId;
  }

  private ArrayList queryByAreaOrParentId() {
    ArrayList result = new ArrayList();
    MCheckPoint mainCheckPoint = null;
    try {
      // For areaId 4, byArea true gives "areaid = 4" and false gives "parent_areaid = 4", so the
      // false case returns the checkpoints whose parent area is 4.
      String where =
          byArea ? MCHECKPOINT_AREAID + " = " + areaId : MCHECKPOINT_PARENTAREAID + " = " + areaId;

      Cursor cursor = db.query(TABLE_NAME, READ_COUMNS, where, null, null, null, null, null);

      // A null or empty cursor leaves the list empty.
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
      // Exceptions are only printed, so the returned list may be partial or empty.
      ex.printStackTrace();
    }

    return result;
  }

  @Override
  protected Object doExecute() {
    return queryByAreaOrParentId();
  }
}
