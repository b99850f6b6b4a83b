/*
 * Stores app registration records in the SQLite table appmanager and maps them to and from
 * AppManager objects. A single shared agent comes from getInstance, which also records the Context
 * that openSQLiteDatabase later hands to CacheDbOpenHelper. Each public operation wraps its SQL in
 * an anonymous SqlTask. That task's doExecute works on the db field, and the result of execute is
 * cast back to the method's return type. Reads always request READ_COLUMNS, so cursorToAppManager
 * can pick each value by its fixed position.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.model.AppManager;
import com.galronor.beacon.util.PublicMethod;

import java.util.ArrayList;

public class AppManagerDatabaseAgent extends AbstractDatabaseAgent {

	protected static final String TABLE_NAME = "appmanager";
	protected static final String APPMANAGER_INDEX = "indexId";
	/**
	 * Each _INDEX value is that column's position in READ_COLUMNS; changing the order of one
	 * without the other makes cursorToAppManager read the wrong columns.
	 */
	protected static final int APPMANAGER_INDEX_INDEX = 0;
	protected static final String APPMANAGER_APPNAME = "appname";
	protected static final int APPMANAGER_APPNAME_INDEX = 1;
	protected static final String APPMANAGER_APPID = "appid";
	protected static final int APPMANAGER_APPID_INDEX = 2;
	protected static final String APPMANAGER_UID = "uid";
	protected static final int APPMANAGER_UID_INDEX = 3;
	protected static final String APPMANAGER_DEVACCOUNT = "account";
	protected static final int APPMANAGER_DEVACCOUNT_INDEX = 4;
	protected static final String APPMANAGER_DEVKEY = "key";
	protected static final int APPMANAGER_DEVKEY_INDEX = 5;
	protected static final String APPMANAGER_SDKVERSION = "sdkversion";
	protected static final int APPMANAGER_SDKVERSION_INDEX = 6;
	protected static final String APPMANAGER_ISPUSH = "ispush";
	protected static final int APPMANAGER_ISPUSH_INDEX = 7;
	
	protected static String[] READ_COLUMNS = new String[] {
		APPMANAGER_INDEX,
		APPMANAGER_APPNAME,
		APPMANAGER_APPID,
		APPMANAGER_UID,
		APPMANAGER_DEVACCOUNT,
		APPMANAGER_DEVKEY,
		APPMANAGER_SDKVERSION,
		APPMANAGER_ISPUSH
	};
	
	/**
	 * The uid type LONG contains none of SQLite's affinity keywords, so that column gets NUMERIC
	 * affinity, while sdkversion and ispush are declared TEXT yet are read back with getInt.
	 */
	protected static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
					APPMANAGER_INDEX + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," + 
					APPMANAGER_APPNAME + " TEXT" + "," + 
					APPMANAGER_APPID + " TEXT" + "," + 
					APPMANAGER_UID + " LONG" + "," + 
					APPMANAGER_DEVACCOUNT + " TEXT" + "," + 
					APPMANAGER_DEVKEY + " TEXT" + "," + 
					APPMANAGER_SDKVERSION + " TEXT" + "," + 
					APPMANAGER_ISPUSH + " TEXT" +
					");";
	protected static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	private static Context mContext = null;
	private static AppManagerDatabaseAgent instance = null;
	private AppManagerDatabaseAgent() {

	}
	
	/**
	 * Every call replaces the shared Context, but the agent itself is created only on the first
	 * call, so later database opens use whichever Context was passed most recently.
	 */
	public static AppManagerDatabaseAgent getInstance(Context context) {
		mContext = context;
		if (instance == null) {
			instance = new AppManagerDatabaseAgent();
		}
		
		return instance;
	}
	
	@Override
	protected SQLiteDatabase openSQLiteDatabase(){
		SQLiteDatabase db = null;
		CacheDbOpenHelper dbOpenHelper = 
				 CacheDbOpenHelper.getDbOpenHelper(mContext);
		try {
			// If opening for writing throws, a readable handle is tried instead, and it may not
			// accept the insert, update and delete calls below.
			db = dbOpenHelper.getWritableDatabase();
		} catch (Exception e) {
			db = dbOpenHelper.getReadableDatabase();
		}
		return db;
	}
	
	public boolean updateAppManager(final AppManager appManager) {
		return (Boolean) new SqlTask(this) {
			@Override
			protected Object doExecute() {
				ContentValues values = new ContentValues();
				
				values.put(APPMANAGER_APPID, appManager.getAppId());
				values.put(APPMANAGER_APPNAME, appManager.getAppName());
				values.put(APPMANAGER_UID, appManager.getuId());
				values.put(APPMANAGER_DEVACCOUNT, appManager.getDevAccount());
				values.put(APPMANAGER_DEVKEY, appManager.getDevKey());
				values.put(APPMANAGER_SDKVERSION, appManager.getSdkVersion());
				values.put(APPMANAGER_ISPUSH, appManager.getIsPush());
				
				// Rows are matched by the primary key from getIndexId, not by app id, so the
				// object should come from a read such as findAppManagerByAppId. An index of 0
				// matches no row because AUTOINCREMENT keys start at 1, and the method then
				// returns false.
				String whereClause = APPMANAGER_INDEX + " = " + 
						appManager.getIndexId();
				int count = db.update(TABLE_NAME, values, whereClause, null);
				
				return count > 0 ? true : false;
			}
			
		}.execute();
	}
	
	public long addAppManager(final AppManager appManager) {
		return (Long) new SqlTask(this) {
			@Override
			protected Object doExecute() {
				ContentValues values = new ContentValues();
				
				values.put(APPMANAGER_APPID, appManager.getAppId());
				values.put(APPMANAGER_APPNAME, appManager.getAppName());
				values.put(APPMANAGER_UID, appManager.getuId());
				values.put(APPMANAGER_DEVACCOUNT, appManager.getDevAccount());
				values.put(APPMANAGER_DEVKEY, appManager.getDevKey());
				values.put(APPMANAGER_SDKVERSION, appManager.getSdkVersion());
				values.put(APPMANAGER_ISPUSH, appManager.getIsPush());
				
				// indexId is left out so AUTOINCREMENT assigns it; insert returns the new row id,
				// or -1 when the row could not be inserted.
				long row = db.insert(TABLE_NAME, null, values);
				
				return row;
			}
			
		}.execute();
	}
	
	public AppManager findAppManagerByAppId(final String appId) {
		return (AppManager) new SqlTask(this) {
			@Override
			protected Object doExecute() {
				Cursor cursor = null;
				try {
					String where = "appid = '"
							+ PublicMethod.toSqlParam(appId)
							+ "'";
					cursor = db.query(TABLE_NAME, READ_COLUMNS,
							where, null, null, null, null);
					// When several rows share the app id, only the first is used; no match or any
					// exception yields null.
					if (null != cursor && cursor.getCount() > 0) {
						cursor.moveToFirst();
						if (!cursor.isAfterLast()) {
							return AppManagerDatabaseAgent.this.cursorToAppManager(cursor);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
				return null;
			}
			
		}.execute();
	}

	public boolean removeAppManager(final String appId) {
		return (Boolean) new SqlTask(this) {
			@Override
			protected Object doExecute() {
				String where = "appid = '"
						+ PublicMethod.toSqlParam(appId)
						+ "'";
				// Every row with this app id is deleted; true means at least one row was removed.
				int count = db.delete(TABLE_NAME, where, null);
				return count > 0 ? true : false;
			}
			
		}.execute();
	}
	
	public ArrayList findAppManagerByAll() {
		return (ArrayList) new SqlTask(this) {
			@Override
			protected Object doExecute() {
				ArrayList result = new ArrayList();
				Cursor cursor = null;
				try {
					// With no selection every row is read. An empty table gives an empty list, and
					// an exception part-way through still returns the rows gathered before it.
					cursor = db.query(TABLE_NAME, READ_COLUMNS,
							null, null, null, null, null);
					if (null != cursor && cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							AppManager appManager = 
									AppManagerDatabaseAgent.this.cursorToAppManager(cursor);
							result.add(appManager);
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
					}
				}
				return result;
			}
			
		}.execute();
	}
	
	/**
	 * Values are taken by position rather than by name, so the cursor must come from a query on
	 * READ_COLUMNS; sdkversion and ispush are converted to int here.
	 */
	private static AppManager cursorToAppManager(Cursor cursor) {
		AppManager appManager = new AppManager();
		appManager.setAppId(cursor.getString(APPMANAGER_APPID_INDEX));
		appManager.setAppName(cursor.getString(APPMANAGER_APPNAME_INDEX));
		appManager.setIndexId(cursor.getInt(APPMANAGER_INDEX_INDEX));
		appManager.setuId(cursor.getLong(APPMANAGER_UID_INDEX));
		appManager.setDevAccount(cursor.getString(APPMANAGER_DEVACCOUNT_INDEX));
		appManager.setDevKey(cursor.getString(APPMANAGER_DEVKEY_INDEX));
		appManager.setSdkVersion(cursor.getInt(APPMANAGER_SDKVERSION_INDEX));
		appManager.setIsPush(cursor.getInt(APPMANAGER_ISPUSH_INDEX));
		
		return appManager;
	}
}
