/*
 * Keeps shop records keyed by telantId in one SQLite database and converts rows to and from
 * IbmStoredInfo. opendatabase must run first, since every query and write uses the database it
 * stores. Callers can use isexistshop to choose between insertshop and updateshop. They can group
 * writes with the three transaction methods, which do nothing while no database is open.
 */
package com.qualatra.bl.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualatra.bl.support.IbmStoredInfo;

public class PromotionManager {
	
	/**
	 * Null until opendatabase runs; only the transaction methods check for that.
	 */
	private SQLiteDatabase database;
	
	public void opendatabase(String dbfile) throws Exception{
		database = openDatabase(dbfile); 
	}
	
	private SQLiteDatabase openDatabase(String dbfile){
		SQLiteDatabase edb = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		return edb;
	}
	
	

	public void closedatabase() throws Exception{
		database.close();
	}
	
	public void beginTransaction(){
	   if(database != null)
	   database.beginTransaction();	
	}
	
	public void setTransactionSuccessful(){
		if(database != null)
		database.setTransactionSuccessful();	
	}
	
	public void endTransaction(){
		if(database != null)
		database.endTransaction();	
	}

	/**
	 * True when any shop row has the record's telantId, duplicates included; a null record or a
	 * query error gives false, and the error is only printed.
	 */
	public boolean isexistshop(IbmStoredInfo storedinfo) {
		boolean flag = false;
		if(null == storedinfo){
			return flag;
		}
		try{
			String sql = "select * from shop where telantId = ?";
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(storedinfo.telantId)});
			while (cursor.moveToNext()) {
				flag = true;
			}
			cursor.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return flag;
	}
	
    /**
     * A null record is skipped; SQL errors propagate to the caller, and columns and values are
     * bound in the same order.
     */
    public void insertshop(IbmStoredInfo storedinfo) throws Exception{
    	if(storedinfo != null){
	    	String shopsql = "insert into shop (telantId, telantName, layerNo, placeNo, createDate, updateDate, state) values (?,?,?,?,?,?,?)";
	    	database.execSQL(shopsql, new Object[]{storedinfo.telantId, storedinfo.telantName,storedinfo.layerNo,storedinfo.placeNo,
    				storedinfo.createDate,storedinfo.updateDate,storedinfo.state});
    	}
    }
    
    public void updateshop(IbmStoredInfo storedinfo) throws Exception{
    	if(storedinfo != null){
	    	// telantId is bound last to fill the where placeholder; with no matching row nothing
	    	// changes and no error is raised.
	    	String shopsql = "update shop set placeNo=?, telantName=?, layerNo=?, createDate=?, updateDate=?, state=? where telantId=?";
	    	database.execSQL(shopsql, new Object[]{storedinfo.placeNo, storedinfo.telantName,storedinfo.layerNo,storedinfo.createDate,
	    			storedinfo.updateDate,storedinfo.state,storedinfo.telantId});
    	}
    }
    
    /**
     * Reads the cursor's current row, so the caller must have moved onto a row first; the cursor
     * is left open.
     */
    public  IbmStoredInfo addItem(Cursor cursor) {
    	IbmStoredInfo storedinfo = new IbmStoredInfo();
    	storedinfo.telantId =  cursor.getString(cursor.getColumnIndex("telantId"));
    	storedinfo.telantName =  cursor.getString(cursor.getColumnIndex("telantName"));
    	storedinfo.layerNo =  cursor.getString(cursor.getColumnIndex("layerNo"));
    	storedinfo.placeNo =  cursor.getString(cursor.getColumnIndex("placeNo"));
    	storedinfo.createDate =  cursor.getString(cursor.getColumnIndex("createDate"));
    	storedinfo.updateDate =  cursor.getString(cursor.getColumnIndex("updateDate"));
    	storedinfo.state =  cursor.getString(cursor.getColumnIndex("state"));
		return storedinfo;
	}
    
    public IbmStoredInfo getStoredInfoFromPlaceNo(String placeNo){
    	IbmStoredInfo storedinfo = null;
		String sql = "select * from shop where placeNo = ?";
		// String.valueOf turns a null placeNo into the text null, which is then searched for like
		// any other value.
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(placeNo)});
		// Each matching row overwrites the last, so the final row is returned; no match leaves
		// null.
		while (cursor.moveToNext()) {
			storedinfo = new IbmStoredInfo();
			storedinfo.telantId = cursor.getString(cursor.getColumnIndex("telantId"));
			storedinfo.telantName = cursor.getString(cursor.getColumnIndex("telantName"));
			storedinfo.layerNo = cursor.getString(cursor.getColumnIndex("layerNo"));
			storedinfo.placeNo = cursor.getString(cursor.getColumnIndex("placeNo"));
			storedinfo.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
			storedinfo.updateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
			storedinfo.state = cursor.getString(cursor.getColumnIndex("state"));
		}
		cursor.close();
		return storedinfo;
    }
	
	public IbmStoredInfo getStoredInfoFromTelantId(String telantId){
		IbmStoredInfo storedinfo = null;
		String sql = "select * from shop where telantId = ?";
		// Same mapping and rules as the placeNo lookup.
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(telantId)});
		while (cursor.moveToNext()) {
			storedinfo = new IbmStoredInfo();
			storedinfo.telantId = cursor.getString(cursor.getColumnIndex("telantId"));
			storedinfo.telantName = cursor.getString(cursor.getColumnIndex("telantName"));
			storedinfo.layerNo = cursor.getString(cursor.getColumnIndex("layerNo"));
			storedinfo.placeNo = cursor.getString(cursor.getColumnIndex("placeNo"));
			storedinfo.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
			storedinfo.updateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
			storedinfo.state = cursor.getString(cursor.getColumnIndex("state"));
		}
		cursor.close();
		return storedinfo;
    }
	
	public String getLastUpdateTime() {
		String time = "";
		// An aggregate without grouping always yields one row, so on an empty table the loop runs
		// once and getString returns null, not the empty default.
		String sql = "select max(updateDate) as updateDate from shop";
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			time = cursor.getString(cursor.getColumnIndex("updateDate"));
		}
		cursor.close();
		return time;
	}
	
}
