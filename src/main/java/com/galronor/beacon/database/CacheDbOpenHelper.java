/*
 * Creates, versions and upgrades the shared galronor_beacon.db3 SQLite file, which holds ten cache
 * tables, including beacon_show, whose statements come from BeaconShowDatabaseAgent. Callers share
 * one synchronized singleton. SQLiteOpenHelper calls onCreate on the first open and onUpgrade when
 * the stored version is lower than 5. Upgrading drops every table, rebuilds the schema with all
 * cached rows discarded, and then resets a stored preference flag.
 */
package com.galronor.beacon.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galronor.beacon.util.LogUtil;
import com.galronor.beacon.util.PreferenceUtil;

/**
 * One shared helper for galronor_beacon.db3 that owns the schema of every table in it.
 */
public class CacheDbOpenHelper extends SQLiteOpenHelper {

	private static CacheDbOpenHelper instance;

	private static String TAG = "CacheDbOpenHelper";
	
	/**
	 * Set from the context of the single construction and used only by onUpgrade to write the
	 * preference.
	 */
	private static Context mContext = null;
	
	private CacheDbOpenHelper(Context context) {
		// Version 5; raising it makes the next open run onUpgrade, which wipes and recreates every
		// table.
		super(context, "galronor_beacon.db3", null, 5);
		mContext = context;
	}

	/**
	 * Synchronized so concurrent first calls build only one helper; the context from the first
	 * call is kept, and later contexts are ignored.
	 */
	public static synchronized CacheDbOpenHelper getDbOpenHelper(
			Context context) {
		if (instance == null) {
			instance = new CacheDbOpenHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d(TAG, "Create Table");
		db.execSQL("CREATE TABLE IF NOT EXISTS beacons(indexId INTEGER PRIMARY KEY AUTOINCREMENT,id LONG,shopid TEXT,buildingid TEXT,height FLOAT,floor TEXT,minor INTEGER,major INTEGER,dampfactor INTEGER,areaid INTEGER,rxp INTEGER,uuid TEXT,geopointx DOUBLE,geopointy DOUBLE,rangeareaid INTEGER,last_update LONG,vendorareaid LONG,vendorshopid LONG,positionId TEXT,appid TEXT,range DOUBLE);");
		db.execSQL("CREATE TABLE IF NOT EXISTS checkpoint(indexId INTEGER PRIMARY KEY AUTOINCREMENT,rssi_compensate TEXT,areatype TEXT,areaid TEXT,areaname FLOAT,ref2pos TEXT,ref1pos INTEGER,cp INTEGER,range INTEGER,ref2 INTEGER,ref1 INTEGER,rangeareaid TEXT,ref3 INTEGER,ref3pos TEXT,ischeckin TEXT,parentareaid LONG,detailid LONG)");
		db.execSQL("CREATE TABLE IF NOT EXISTS rangearea(indexId INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,infos TEXT,validatetime LONG,areaid FLOAT,shopid TEXT,shoplogo INTEGER,shopactivites INTEGER,shopaddress INTEGER,shopname INTEGER,detailid INTEGER,areatype TEXT,areaname TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS region(id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,uuid TEXT,major INTEGER,minor INTEGER,appid TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS movetrackpoints(indexId INTEGER PRIMARY KEY AUTOINCREMENT,beaconid LONG,uuid TEXT,major INTEGER,minor INTEGER,rssi FLOAT,rxp FLOAT,time LONG)");
		db.execSQL("CREATE TABLE IF NOT EXISTS appmanager(indexId INTEGER PRIMARY KEY AUTOINCREMENT,appname TEXT,appid TEXT,uid LONG,account TEXT,key TEXT,sdkversion TEXT,ispush TEXT);");
		db.execSQL("CREATE TABLE IF NOT EXISTS uploadchecked(indexId INTEGER PRIMARY KEY AUTOINCREMENT,beaconid LONG,appid TEXT,appuid LONG,entry TEXT,appname TEXT,requeststring TEXT,positions TEXT,date TEXT,status INTEGER,appuser TEXT,checkinouts TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS mcheckpoint(indexId INTEGER PRIMARY KEY AUTOINCREMENT,mainbeaconid TEXT,aux_beaconids TEXT,areaid TEXT,areaname TEXT,checkedstatus INTEGER,mcp_id LONG,near_mcp_beacon_ids TEXT,areatype LONG,detailid LONG,parent_areaid LONG,range FLOAT)");
		db.execSQL(BeaconShowDatabaseAgent.CREATE_TABLE);
		db.execSQL("CREATE TABLE IF NOT EXISTS checked_state(indexId INTEGER PRIMARY KEY AUTOINCREMENT,beaconkey TEXT,state INTEGER,checkintime LONG);");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change takes the same drop-and-recreate path, and no rows are migrated.
		if (oldVersion != newVersion) {
			LogUtil.d(TAG, "Drop Table");
			db.execSQL("DROP TABLE IF EXISTS beacons");
			db.execSQL("DROP TABLE IF EXISTS checkpoint");
			db.execSQL("DROP TABLE IF EXISTS rangearea");
			db.execSQL("DROP TABLE IF EXISTS region");
			db.execSQL("DROP TABLE IF EXISTS movetrackpoints");
			db.execSQL("DROP TABLE IF EXISTS appmanager");
			db.execSQL("DROP TABLE IF EXISTS uploadchecked");
			db.execSQL("DROP TABLE IF EXISTS mcheckpoint");
			// The drop list must cover the same tables as onCreate. A table left out would keep
			// its old schema, because CREATE TABLE IF NOT EXISTS skips a table that already
			// exists.
			db.execSQL(BeaconShowDatabaseAgent.DROP_TABLE);
			db.execSQL("DROP TABLE IF EXISTS checked_state");

			onCreate(db);
			
			// Cleared after the rebuild, since the region table and all the other tables are now
			// empty.
			PreferenceUtil.setBooleanValue("is_initregion", false, mContext);
		}

	}
}
