/*
 * Deletes the rows matching one app id and user id, returning true unless the delete throws, in
 * which case the trace is logged and false is returned.
 */
package com.galronor.beacon.database;

/**
 * 根据APPId和用户删除
 */
class UploadCheckedDeleteByAppAndUserTask extends AbstractDatabaseAgent.SqlTask {
	final UploadCheckedDatabaseAgent agent;
	private final String appId;
	private final long appUid;

	UploadCheckedDeleteByAppAndUserTask(UploadCheckedDatabaseAgent agent,AbstractDatabaseAgent agent2, String appId,long appUid) {
		super(agent2);
		this.agent=agent;
		this.appId = appId;
		this.appUid = appUid;
	}

	@Override
	protected Object doExecute() {
		return deleteByAppAndUser();
	}
	
	private Boolean deleteByAppAndUser(){
		try {
			// appId is bound as a parameter, while the numeric appUid is written into the text;
			// for example, appUid 42 gives "appid=? and appuid = 42".
			String where=UploadCheckedDatabaseAgent.UPLOAD_CHECKED_APPID+"=? and "+UploadCheckedDatabaseAgent.UPLOAD_CHECKED_UID+" = "+appUid;
			db.delete(UploadCheckedDatabaseAgent.TABLE_NAME, where, new String[]{String.valueOf(appId)});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
