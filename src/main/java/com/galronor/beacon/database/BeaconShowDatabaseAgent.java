/*
 * Stores and reads beacon display records in the beacon_show table of the shared cache database.
 * getInstance hands out a single instance and records the context that openSQLiteDatabase later
 * uses to get a writable database from CacheDbOpenHelper. Each public operation wraps its SQL in
 * an anonymous SqlTask whose doExecute works on db, and the result of execute is cast back to the
 * declared return type. Lookups are keyed by beaconId rather than by the autoincrement indexId.
 * Reads map cursor columns by position in READ_COLUMNS, so that order must stay aligned with the
 * setters in both read methods.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.model.BeaconShowModel;

import java.util.ArrayList;

public class BeaconShowDatabaseAgent extends AbstractDatabaseAgent {
	
	/**
	 * Static and replaced on every getInstance call, so openSQLiteDatabase uses whichever context
	 * was passed most recently.
	 */
	private static Context mContext = null;
	
	/**
	 * Schema for beacon_show, run from CacheDbOpenHelper.onCreate; a change here reaches existing
	 * databases only when the helper's version number is raised.
	 */
	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS beacon_show(indexId INTEGER PRIMARY KEY AUTOINCREMENT,"
													+ "beaconId LONG,"
													+ "urlJump INTEGER,"
													+ "gate LONG,"
													+ "msgTitle TEXT,"
													+ "contentUrl TEXT,"
													+ "msgId TEXT,"
													+ "pushType TEXT,"
													+ "msgContent TEXT,"
													+ "jumpUrlContentType TEXT,"
													+ "parameter TEXT," 
													+ "extramsg TEXT);";

	
	/**
	 * Run by CacheDbOpenHelper.onUpgrade before the schema is rebuilt.
	 */
	protected static final String DROP_TABLE = "DROP TABLE IF EXISTS beacon_show";
	
	/**
	 * Cursor index order used by both read methods, from index 0 for indexId to index 11 for
	 * extramsg; reordering this array shifts every positional getLong, getInt, getFloat and
	 * getString below.
	 */
	protected static String[] READ_COLUMNS = { "indexId","beaconId", "urlJump", "gate", "msgTitle","contentUrl","msgId","pushType","msgContent","jumpUrlContentType","parameter","extramsg" };
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private BeaconShowDatabaseAgent()
	{}
	
	private static BeaconShowDatabaseAgent instance = null;
	
	/**
	 * Creates the agent on the first call and returns the same one afterwards, but the context
	 * argument is stored every time, even when the instance already exists.
	 */
	public static BeaconShowDatabaseAgent getInstance(Context context)
	{
		mContext = context;
		if(instance == null)
		{
			instance = new BeaconShowDatabaseAgent();
		}
		return instance;
	}
	
    /**
     * Always inserts a new row, even if a row with the same beaconId exists; addOrUpdateBeaconShow
     * is the path that reuses existing rows.
     */
    public boolean addBeaconShow(final BeaconShowModel model) {
        return (Boolean) new SqlTask(this) {

            @Override
            protected Boolean doExecute() {

                ContentValues values = new ContentValues();
                values.put("beaconId", model.getBeaconId());
                values.put("urlJump", model.getUrlJump());
                values.put("gate", model.getGate());
                values.put("msgTitle", model.getName());
                values.put("contentUrl",model.getShowUrl());
                values.put("msgId", model.getMsgId());
                values.put("pushType", model.getPushType());
                values.put("msgContent", model.getContent());
                values.put("jumpUrlContentType",model.getJumpUrlContentType());
                values.put("parameter",model.getParameter());
                values.put("extramsg",model.getExtraMsg());
               
                // SQLiteDatabase.insert returns the new row id or -1 on failure, so a positive id
                // means the row was written.
                if (db.insert("beacon_show", null, values) > 0) {
                    return true;
                } else
                    return false;
            }

        }.execute();
    }
    
    public boolean addOrUpdateBeaconShow(final BeaconShowModel model)
    {
        return (Boolean) new SqlTask(this)
        {
            @Override
            protected Boolean doExecute()
            {
                return updateOrInsert();
            }

            // Queries for rows with the model's beaconId first, and whether any exist decides
            // between update and insert. Any exception is printed and leaves success false.
            private Boolean updateOrInsert()
            {
                boolean success = false;
                Cursor cs = null;
                try
                {
                    // The id is concatenated into the WHERE text, e.g. beaconId 42 gives beaconId
                    // = 42, and the same condition then selects the rows to update.
                    String condition = "beaconId = " + model.getBeaconId();
                    cs = db.query("beacon_show", READ_COLUMNS, condition, null, null, null, null, null);
                    ContentValues values = new ContentValues();
                    values.put("beaconId", model.getBeaconId());
                    values.put("urlJump", model.getUrlJump());
                    values.put("gate", model.getGate());
                    values.put("msgTitle", model.getName());
                    values.put("contentUrl",model.getShowUrl());
                    values.put("msgId", model.getMsgId());
                    values.put("pushType", model.getPushType());
                    values.put("msgContent", model.getContent());
                    values.put("jumpUrlContentType",model.getJumpUrlContentType());
                    values.put("parameter",model.getParameter());
                    values.put("extramsg",model.getExtraMsg());
                    
                    // When several rows share the beaconId, all of them are overwritten with the
                    // same values.
                    if (null != cs && cs.getCount() > 0)
                    {
                        // update
                        int rows = db.update("beacon_show", values, condition, null);
                        if (rows > 0)
                        {
                            success = true;
                        }
                    }
                    else
                    {
                        // insert
                        long rawId = db.insert("beacon_show", null, values);
                        if (rawId > 0)
                        {
                            success = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Closed in finally so the cursor is released on both the success and the
                    // exception path.
                    if (cs != null)
                    {
                        cs.close();
                    }
                }
                
                return success;
            }
        }.execute();
    }
    
    
    /**
     * Deletes every row whose beaconId matches and returns false when none matched.
     */
    public boolean deleteBeaconShow(final long beaconid) {
        return (Boolean) new SqlTask(this) {
            @Override
            protected Boolean doExecute() {
                String condition = "beaconId = " + beaconid;
                if (db.delete("beacon_show", condition, null) > 0) {
                    return true;
                } else {
                    return false;
                }
            }

        }.execute();
    }
    
    /**
     * Joins the ids into one OR condition, e.g. [3, 7] gives beaconId = 3 or beaconId = 7, and
     * maps each matching row to a BeaconShowModel. An error is printed, and the rows collected
     * before it are returned.
     */
    public ArrayList  findBeaconShowByBeaconIds(final ArrayList beaconids)
    {
        return (ArrayList) new SqlTask(this)
        {
            @Override
            protected ArrayList doExecute()
            {
                ArrayList bss = new ArrayList();
                Cursor cs = null;
                try
                {
                    StringBuffer sb = new StringBuffer();
                    for(int i=0;i<beaconids.size();i++)
                    {
                        if(i>0)
                        {
                            sb.append(" or ");
                        }
                        sb.append("beaconId = " + beaconids.get(i));
                    }
                    
                    // An empty list leaves the condition blank, which query treats as no filter
                    // and which would return every row, so the method returns the empty list
                    // before querying.
                    if (beaconids.isEmpty())
                    {
                        return bss;
                    }
                    cs = db.query("beacon_show", READ_COLUMNS, sb.toString(), null, null, null,null);
                    // No ORDER BY is given, so the list follows whatever order SQLite returns the
                    // rows in.
                    if (null != cs && cs.getCount() > 0)
                    {
                        cs.moveToFirst();
                        while (!cs.isAfterLast())
                        {
                            BeaconShowModel bs = new BeaconShowModel();
                            bs.setIndex(cs.getLong(0));
                            bs.setBeaconId(cs.getLong(1));
                            bs.setUrlJump(cs.getInt(2));
                            bs.setGate(cs.getFloat(3));
                            bs.setName(cs.getString(4));
                            bs.setShowUrl(cs.getString(5));
                            bs.setMsgId(cs.getLong(6));
                            bs.setPushType(cs.getString(7));
                            bs.setContent(cs.getString(8));
                            bs.setJumpUrlContentType(cs.getString(9));
                            bs.setParameter(cs.getString(10));
                            bs.setExtraMsg(cs.getString(11));
                            bss.add(bs);
                            cs.moveToNext();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    if (cs != null)
                    {
                        cs.close();
                    }
                }
                
                return bss;
            }
        }.execute();
    }
   
    
    
    /**
     * Returns every beacon_show row with the same positional column mapping as
     * findBeaconShowByBeaconIds. An empty table gives an empty list, and an error keeps the rows
     * read before it.
     */
    public ArrayList getBeaconShowByAll() {
        return (ArrayList) new SqlTask(this) {

            @Override
            protected ArrayList doExecute() {
                ArrayList bss = new ArrayList();
                Cursor cs = null;
                try {
                    cs = db.query("beacon_show", READ_COLUMNS, null, null, null, null,
                            null);
                    if (null != cs && cs.getCount() > 0) {
                        cs.moveToFirst();
                        while (!cs.isAfterLast()) {
                            BeaconShowModel bs = new BeaconShowModel();
                            bs.setIndex(cs.getLong(0));
                            bs.setBeaconId(cs.getLong(1));
                            bs.setUrlJump(cs.getInt(2));
                            bs.setGate(cs.getFloat(3));
                            bs.setName(cs.getString(4));
                            bs.setShowUrl(cs.getString(5));
                            bs.setMsgId(cs.getLong(6));
                            bs.setPushType(cs.getString(7));
                            bs.setContent(cs.getString(8));
                            bs.setJumpUrlContentType(cs.getString(9));
                            bs.setParameter(cs.getString(10));
                            bs.setExtraMsg(cs.getString(11));
                            
                            bss.add(bs);
                            cs.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cs != null) {
                        cs.close();
                    }
                }
                
                return bss;
            }

        }.execute();
    }
    
    /**
     * Asks the shared helper for the database using the stored context. If opening fails, the
     * exception is printed and null is returned.
     */
    @Override
    protected SQLiteDatabase openSQLiteDatabase() {
       CacheDbOpenHelper helper=CacheDbOpenHelper.getDbOpenHelper(mContext);
       SQLiteDatabase database = null;
       try {
        database = helper.getWritableDatabase();
    } catch (Exception e) {
        e.printStackTrace();
    }
       return database;
    }

}
