/*
 * Reads every row of the upload table into a list of UpLoadChecked models, building each one
 * through the agent's readUpLoadChecked.
 */
package com.galronor.beacon.database;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * 查询所有
 */
class UploadCheckedQueryAllTask extends AbstractDatabaseAgent.SqlTask {
	final UploadCheckedDatabaseAgent agent;
	UploadCheckedQueryAllTask(UploadCheckedDatabaseAgent agent,AbstractDatabaseAgent agent2) {
		super(agent2);
		this.agent=agent;
	}

	@Override
	protected Object doExecute() {
		return queryAll();
	}
	
	private ArrayList queryAll(){
		ArrayList list=new ArrayList();
		Cursor cur=null;
		try{
			cur=db.query(UploadCheckedDatabaseAgent.TABLE_NAME, UploadCheckedDatabaseAgent.READ_COUMN, null, null, null, null, null);
			// An empty table and a query exception both give an empty list rather than null, and
			// rows read before an exception stay in the list.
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
			// Closing in finally releases the cursor on both paths.
			if(cur!=null){
				cur.close();
				cur=null;
			}
		}
		return list;
	}
}
