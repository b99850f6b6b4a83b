/*
 * Removes every checkpoint row whose area id equals the given value and reports whether at least
 * one row was removed.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.MCHECKPOINT_AREAID;
import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

class DeleteMCheckPointByAreaIdTask extends AbstractDatabaseAgent.SqlTask {

  private final long areaId;

  public DeleteMCheckPointByAreaIdTask(AbstractDatabaseAgent databaseAgent, long areaId) {
    super(databaseAgent);
    this.areaId = areaId;
  }

  @Override
  protected Object doExecute() {
    String where = MCHECKPOINT_AREAID + " = " + areaId;
    // delete returns the number of affected rows, so false means no row matched.
    return db.delete(TABLE_NAME, where, null) > 0 ? true : false;
  }
}
