/*
 * Sets one checked status on all checkpoints whose area id appears in a list, using a single
 * update.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_AREAID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_CHECKEDSTATUS;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

import android.content.ContentValues;

import java.util.ArrayList;

class UpdateCheckedStatusByAreaIdsTask extends AbstractDatabaseAgent.SqlTask {
  private final ArrayList areaIds;
  private final int checkedStatus;

  public UpdateCheckedStatusByAreaIdsTask(AbstractDatabaseAgent databaseAgent, ArrayList areaIds, int checkedStatus) {
    super(databaseAgent);
    this.areaIds = areaIds;
    this.checkedStatus = checkedStatus;
  }

  @Override
  protected Object doExecute() {
    // For ids [3, 8] the loop builds "areaid = 3 or areaid = 8", appending each element through
    // its string form.
    if (areaIds != null && areaIds.size() > 0) {
      StringBuffer where = new StringBuffer();
      for (int i = 0; i < areaIds.size(); i++) {
        if (i > 0) {
          where.append(" or ");
        }
        where.append(MCHECKPOINT_AREAID + " = " + areaIds.get(i));
      }
      ContentValues values = new ContentValues();
      values.put(MCHECKPOINT_CHECKEDSTATUS, Integer.valueOf(checkedStatus));
      // Returns true only when at least one row changed.
      if (db.update(TABLE_NAME, values, where.toString(), null) > 0) {
        return true;
      }
    } else if (areaIds != null && areaIds.size() <= 0) {
      return true;
    }
    return false;
  }
}
