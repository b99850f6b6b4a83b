/*
 * Empties the upload table in one task, returning true when the delete completes and false after
 * logging an exception.
 */
package com.galronor.beacon.database;

/**
 * 删除所有
 */
class UploadCheckedDeleteAllTask extends AbstractDatabaseAgent.SqlTask {
	final UploadCheckedDatabaseAgent agent;
	UploadCheckedDeleteAllTask(UploadCheckedDatabaseAgent agent,AbstractDatabaseAgent agent2) {
		super(agent2);
		this.agent=agent;
	}

	@Override
	protected Object doExecute() {
		return deleteAll();
	}
	
	private Boolean deleteAll(){
		try {
			// A null where clause deletes every row.
			db.delete(UploadCheckedDatabaseAgent.TABLE_NAME, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
