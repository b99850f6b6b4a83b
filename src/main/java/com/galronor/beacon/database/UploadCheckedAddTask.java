/*
 * Inserts one UpLoadChecked as a new row: the owning agent converts it to column values, and the
 * inherited db inserts them, giving the new row id, or -1 when the insert fails.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;

import com.galronor.beacon.model.UpLoadChecked;

/**
 * 添加
 */
class UploadCheckedAddTask extends AbstractDatabaseAgent.SqlTask {
	final UploadCheckedDatabaseAgent agent;
	private final UpLoadChecked upLoadChecked;

	UploadCheckedAddTask(UploadCheckedDatabaseAgent agent,AbstractDatabaseAgent agent2,final UpLoadChecked upLoadChecked) {
		super(agent2);
		this.agent=agent;
		this.upLoadChecked = upLoadChecked;
	}

	@Override
	protected Object doExecute() {
		ContentValues values=agent.toContentValues(upLoadChecked);
		return db.insert(UploadCheckedDatabaseAgent.TABLE_NAME, null,values);
	}
	
}
