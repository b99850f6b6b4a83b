/*
 * Stores UpLoadChecked records in one SQLite table. Each public operation builds a one-shot
 * SqlTask subclass, runs execute() and casts the untyped result to the type it expects. The tasks
 * call back into this agent to turn models into column values and cursor rows into models. Callers
 * can reach the single instance only through getInstance, which also records the context that
 * openSQLiteDatabase later uses to get the database.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.model.UpLoadChecked;

import java.util.ArrayList;

public class UploadCheckedDatabaseAgent extends AbstractDatabaseAgent {

	public static final String TABLE_NAME="uploadchecked";
	
	/**
	 * 映射模型字段
	 */
	public static final String UPLOAD_CHECKED_INDEX="indexId";
	public static final String UPLOAD_CHECKED_BEACONID="beaconid";
	public static final String UPLOAD_CHECKED_APPID="appid";
	public static final String UPLOAD_CHECKED_UID="appuid";
	public static final String UPLOAD_CHECKED_ENTRY="entry";
	public static final String UPLOAD_CHECKED_APPNAME="appname";
	public static final String UPLOAD_CHECKED_REQUESTSTRING="requeststring";
	public static final String UPLOAD_CHECKED_POSITIONS="positions";
	public static final String UPLOAD_CHECKED_DATE="date";
	public static final String UPLOAD_CHECKED_STATUS="status";
	public static final String UPLOAD_CHECKED_APPUSER="appuser";
	public static final String UPLOAD_CHECKED_CHECKINOUTS="checkinouts";

	/**
	 * Projection used by both query tasks. Its order fixes the positions below, so reordering or
	 * inserting a name here means renumbering the *_INDEX constants, or readUpLoadChecked reads
	 * the wrong fields.
	 */
	public static final String[] READ_COUMN=new String[]{
		UPLOAD_CHECKED_INDEX,
		UPLOAD_CHECKED_BEACONID,
		UPLOAD_CHECKED_APPID,
		UPLOAD_CHECKED_UID,
		UPLOAD_CHECKED_ENTRY,
		UPLOAD_CHECKED_APPNAME,
		UPLOAD_CHECKED_REQUESTSTRING,
		UPLOAD_CHECKED_POSITIONS,
		UPLOAD_CHECKED_DATE,
		UPLOAD_CHECKED_STATUS,
		UPLOAD_CHECKED_APPUSER,
		UPLOAD_CHECKED_CHECKINOUTS
		};
	
	/**
	 * Cursor positions into READ_COUMN; for example, 8 is the date column because date is the
	 * ninth name listed.
	 */
	public static final int  UPLOAD_CHECKED_INDEX_INDEX = 0;
	public static final int  UPLOAD_CHECKED_BEACONID_INDEX = 1;
	public static final int  UPLOAD_CHECKED_APPID_INDEX = 2;
	public static final int  UPLOAD_CHECKED_UID_INDEX = 3;
	public static final int  UPLOAD_CHECKED_ENTRY_INDEX = 4;
	public static final int  UPLOAD_CHECKED_APPNAME_INDEX = 5;
	public static final int  UPLOAD_CHECKED_REQUESTSTRING_INDEX = 6;
	public static final int  UPLOAD_CHECKED_POSITIONS_INDEX = 7;
	public static final int  UPLOAD_CHECKED_DATE_INDEX = 8;
	public static final int  UPLOAD_CHECKED_STATUS_INDEX = 9;
	public static final int  UPLOAD_CHECKED_APPUSER_INDEX= 10;
	public static final int  UPLOAD_CHECKED_CHECKINOUTS_INDEX= 11;

	
	/**
	 * SQLite assigns indexId itself, and toContentValues never writes it, so each insert gets a
	 * fresh key.
	 */
	public static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_NAME
			+"("
			+UPLOAD_CHECKED_INDEX+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+UPLOAD_CHECKED_BEACONID+" LONG,"
			+UPLOAD_CHECKED_APPID+" TEXT,"
			+UPLOAD_CHECKED_UID+" LONG,"
			+UPLOAD_CHECKED_ENTRY+" TEXT,"
			+UPLOAD_CHECKED_APPNAME+" TEXT,"
			+UPLOAD_CHECKED_REQUESTSTRING+" TEXT,"
			+UPLOAD_CHECKED_POSITIONS+" TEXT,"
			+UPLOAD_CHECKED_DATE+" TEXT,"
			+UPLOAD_CHECKED_STATUS+ " INTEGER,"
			+UPLOAD_CHECKED_APPUSER+ " TEXT,"
			+UPLOAD_CHECKED_CHECKINOUTS+" TEXT"
			+")";
	
	public static final String DROP_TABLE=	"DROP TABLE IF EXISTS "+TABLE_NAME;
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static UploadCheckedDatabaseAgent instance=null;
	/**
	 * Replaced on every getInstance call, so database opens use the most recently supplied
	 * context.
	 */
	private static Context mContext=null;
	
	
 	private UploadCheckedDatabaseAgent(){
	}
	public static UploadCheckedDatabaseAgent getInstance(Context context){
		mContext=context;
		if(instance==null){
			instance=new UploadCheckedDatabaseAgent();
		}
		return instance;
	}
	
	 /**
	  * 添加
	  */
	 public Long addUpLoadChecked(final UpLoadChecked upLoadChecked){
		// The task returns the row id from SQLiteDatabase.insert, boxed, which is -1 when the
		// insert failed.
		return (Long)new UploadCheckedAddTask(this,this,upLoadChecked).execute();
	 }
	 
	 /**
	  * 根据APPId和用户查询
	  */
	 public ArrayList findUpLoadCheckedByAppAndUser(final String appId,final long uId){
		 // A list comes back even when nothing matched or the query threw, because the task
		 // catches query exceptions.
		 return (ArrayList)new UploadCheckedQueryByAppAndUserTask(this,this,appId,uId).execute();
	 }
	 
	 /**
	  * 查询所有
	  */
	 public ArrayList findUpLoadCheckedByAll(){
		 return (ArrayList)new UploadCheckedQueryAllTask(this,this).execute();
	 }
	 /**
	  * 根据APPId和用户删除
	  */
	 public boolean delUpLoadCheckedByAppAndUser(final String appId,final long uId){
		 // True whenever the delete ran without throwing, even when no row matched.
		 return (Boolean)new UploadCheckedDeleteByAppAndUserTask(this,this,appId,uId).execute();
	 }
	 
	 /**
	  * 删除所有
	  */
	 public boolean delUpLoadCheckByAll(){
		 return (Boolean)new UploadCheckedDeleteAllTask(this,this).execute();
	 }
	 

	@Override
	protected SQLiteDatabase openSQLiteDatabase() {
			// If getWritableDatabase throws, getReadableDatabase is tried instead, and any
			// exception from that second call propagates.
			CacheDbOpenHelper dbOpenHelper=CacheDbOpenHelper.getDbOpenHelper(mContext);
				try{
					return dbOpenHelper.getWritableDatabase();
				}catch(Exception e){
					return dbOpenHelper.getReadableDatabase();
				}
	}
	
	/**
	 * 读取操作实例
	 */
	public UpLoadChecked readUpLoadChecked(Cursor cur){
		// Reads by fixed position rather than by column name, so the cursor must have been
		// produced with READ_COUMN as its projection.
		UpLoadChecked model=new UpLoadChecked();
		model.setIndex(cur.getInt(UPLOAD_CHECKED_INDEX_INDEX));
		model.setAppid(cur.getString(UPLOAD_CHECKED_APPID_INDEX));
		model.setAppname(cur.getString(UPLOAD_CHECKED_APPNAME_INDEX));
		model.setAppuid(cur.getLong(UPLOAD_CHECKED_UID_INDEX));
		model.setBeaconid(cur.getLong(UPLOAD_CHECKED_BEACONID_INDEX));
		model.setEntry(cur.getString(UPLOAD_CHECKED_ENTRY_INDEX));
		model.setPositions(cur.getString(UPLOAD_CHECKED_POSITIONS_INDEX));
		model.setRequeststring(cur.getString(UPLOAD_CHECKED_REQUESTSTRING_INDEX));
		model.setDate(cur.getString(UPLOAD_CHECKED_DATE_INDEX));
		// The status column fills the model's checked value, and toContentValues writes getChecked
		// back to the same column.
		model.setChecked(cur.getInt(UPLOAD_CHECKED_STATUS_INDEX));
		model.setAppUser(cur.getString(UPLOAD_CHECKED_APPUSER_INDEX));
		model.setCheckinouts(cur.getString(UPLOAD_CHECKED_CHECKINOUTS_INDEX));
		return model;
	}
	
	/**
	 * 将数据赋值到ContentValues
	 */
	public ContentValues toContentValues(UpLoadChecked model){
		// Leaves out indexId so SQLite assigns it; otherwise it mirrors readUpLoadChecked field
		// for field.
		ContentValues values=new ContentValues();
		values.put(UPLOAD_CHECKED_BEACONID, model.getBeaconid());
		values.put(UPLOAD_CHECKED_APPID, model.getAppid());
		values.put(UPLOAD_CHECKED_UID, model.getAppuid());
		values.put(UPLOAD_CHECKED_ENTRY, model.getEntry());
		values.put(UPLOAD_CHECKED_APPNAME, model.getAppname());
		values.put(UPLOAD_CHECKED_REQUESTSTRING, model.getRequeststring());
		values.put(UPLOAD_CHECKED_POSITIONS, model.getPositions());
		values.put(UPLOAD_CHECKED_DATE, model.getDate());
		values.put(UPLOAD_CHECKED_STATUS, model.getChecked());
		values.put(UPLOAD_CHECKED_APPUSER, model.getAppUser());
		values.put(UPLOAD_CHECKED_CHECKINOUTS, model.getCheckinouts());
		return values;
	}
}
