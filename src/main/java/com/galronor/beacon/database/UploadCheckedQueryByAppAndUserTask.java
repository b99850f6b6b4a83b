/*
 * Fetches the rows for one app id and user id as UpLoadChecked models, with the same cursor walk
 * and error handling as the query-all task.
 */
package com.galronor.beacon.database;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * 根据APPId和用户查询
 */
class UploadCheckedQueryByAppAndUserTask extends AbstractDatabaseAgent.SqlTask {
	final UploadCheckedDatabaseAgent agent;
	private final String appId;
	private final long appUid;

	UploadCheckedQueryByAppAndUserTask(UploadCheckedDatabaseAgent agent,AbstractDatabaseAgent agent2, String appId,long appUid) {
		super(agent2);
		this.agent=agent;
		this.appId = appId;
		this.appUid = appUid;
	}

	@Override
	protected Object doExecute() {
		return queryByAppAndUser();
	}
	
	private ArrayList queryByAppAndUser(){
		ArrayList list=new ArrayList();
		Cursor cur=null;
		try{
			// Same filter as the delete task: appId goes through the ? placeholder and appUid is
			// concatenated, so appUid 7 gives "appuid = 7".
			String where=UploadCheckedDatabaseAgent.UPLOAD_CHECKED_APPID+"=? and "+UploadCheckedDatabaseAgent.UPLOAD_CHECKED_UID+" = "+appUid;
			// String.valueOf turns a null appId into the text "null", so the placeholder never
			// receives null.
			cur=db.query(UploadCheckedDatabaseAgent.TABLE_NAME,UploadCheckedDatabaseAgent.READ_COUMN, where, new String[]{String.valueOf(appId)}, null, null, null, null);
			if(cur!=null){
				if(cur.getCount()>0){
					cur.moveToFirst();
					while(!cur.isAfterLast()){
						list.add(agent.readUpLoadChecked(cur));
						cur.moveToNext();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur!=null){
				cur.close();
				cur=null;
			}
		}
		// The list is empty when nothing matched or the query failed.
		return list;
	}
	
}
