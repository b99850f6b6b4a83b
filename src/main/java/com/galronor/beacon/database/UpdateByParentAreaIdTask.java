/*
 * Sets the checked status of every checkpoint whose parent area id equals the given value and
 * reports whether any row changed.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_CHECKEDSTATUS;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_PARENTAREAID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

import android.content.ContentValues;

class UpdateByParentAreaIdTask extends AbstractDatabaseAgent.SqlTask {
  private final long areaId;
  private final int checkedStatus;

  public UpdateByParentAreaIdTask(AbstractDatabaseAgent databaseAgent, long areaId, int checkedStatus) {
    super(databaseAgent);
    this.areaId = areaId;
    this.checkedStatus = checkedStatus;
  }

  @Override
  protected Object doExecute() {
    // Matches on parent_areaid, unlike UpdateCheckedStatusByAreaIdTask, which matches on areaid.
    String where = MCHECKPOINT_PARENTAREAID + " = " + areaId;
    ContentValues values = new ContentValues();
    values.put(MCHECKPOINT_CHECKEDSTATUS, Integer.valueOf(checkedStatus));

    // update returns the number of affected rows, so false means no row has that parent.
    return db.update(TABLE_NAME, values, where, null) > 0 ? true : false;
  }
}
