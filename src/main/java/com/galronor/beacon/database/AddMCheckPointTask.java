/*
 * Inserts one checkpoint row: the agent converts the MCheckPoint into column values, which are
 * written to the mcheckpoint table, and the outcome is reported as a Boolean.
 */
package com.galronor.beacon.database;

import static com.galronor.beacon.database.MCheckPointDatabaseAgent.TABLE_NAME;

import android.content.ContentValues;

import com.galronor.beacon.model.MCheckPoint;

class AddMCheckPointTask extends AbstractDatabaseAgent.SqlTask {
  private final MCheckPointDatabaseAgent databaseAgent;
  private final MCheckPoint mainCheckPoint;

  public AddMCheckPointTask(MCheckPointDatabaseAgent databaseAgent, MCheckPoint mainCheckPoint) {
    super(databaseAgent);
    this.databaseAgent = databaseAgent;
    this.mainCheckPoint = mainCheckPoint;
  }

  @Override
  protected Object doExecute() {
    ContentValues values = databaseAgent.toContentValues(mainCheckPoint);
    // insert returns the new row id, or -1 on failure, so any positive id counts as success.
    return db.insert(TABLE_NAME, null, values) > 0 ? true : false;
  }
}
