/*
 * Writes a new checked status to every checkpoint row with the given area id and reports whether
 * at least one row changed.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_AREAID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_CHECKEDSTATUS;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

import android.content.ContentValues;

class UpdateCheckedStatusByAreaIdTask extends AbstractDatabaseAgent.SqlTask {
  private final long areaId;
  private final int checkedStatus;

  public UpdateCheckedStatusByAreaIdTask(AbstractDatabaseAgent databaseAgent, long areaId, int checkedStatus) {
    super(databaseAgent);
    this.areaId = areaId;
    this.checkedStatus = checkedStatus;
  }

  @Override
  protected Object doExecute() {
    String where = MCHECKPOINT_AREAID + " = " + areaId;
    ContentValues values = new ContentValues();
    // Only the status column is set, so every other column keeps its stored value.
    values.put(MCHECKPOINT_CHECKEDSTATUS, Integer.valueOf(checkedStatus));

    // Zero affected rows, for example from an unknown area id, gives false.
    return db.update(TABLE_NAME, values, where, null) > 0 ? true : false;
  }
}
