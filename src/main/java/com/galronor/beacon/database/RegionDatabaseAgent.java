/*
 * Stores Region records in an SQLite table named "region", keyed by an autoincrement id and also
 * looked up by a text key. Each public method on the singleton wraps one operation in a nested
 * SqlTask subclass, calls its execute(), and casts the Object that comes back; each task's
 * doExecute works on the inherited db handle. createContentValues and cursorToRegion convert
 * between a Region and a row, and cursorToRegion relies on every query selecting READ_COLUMNS in
 * order so the index constants line up. getInstance sets the static context that
 * openSQLiteDatabase hands to CacheDbOpenHelper, so the context from the latest call is the one
 * used.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.Region;

import java.util.ArrayList;
import com.galronor.beacon.util.PublicMethod;

public class RegionDatabaseAgent extends AbstractDatabaseAgent{
    /**
     * Database table name
     */
    public static final String TABLE_NAME = "region";

    /**
     * Database table columns
     */
    public static final String REGION_ID = "id";
    /**
     * Column names shared by CREATE_TABLE, READ_COLUMNS, ContentValues keys and the where clauses
     * built below.
     */
    public static final String REGION_REGIONKEY = "key";
    public static final String REGION_UUID = "uuid";
    public static final String REGION_MAJOR = "major";
    public static final String REGION_MINOR = "minor";
    public static final String REGION_APPID = "appid";


    /**
     * Notice: the index must be compatible with READ_COLUMNS field
     */
    public static final int REGION_ID_INDEX = 0 ;
    /**
     * Each index is the position of its column in READ_COLUMNS, e.g. READ_COLUMNS[3] is "major",
     * hence REGION_MAJOR_INDEX = 3; reordering either list alone makes cursorToRegion read the
     * wrong columns.
     */
    public static final int REGION_KEY_INDEX = 1 ;
	public static final int REGION_UUID_INDEX = 2 ;
	public static final int REGION_MAJOR_INDEX = 3;
	public static final int REGION_MINOR_INDEX = 4;
	public static final int REGION_APPID_INDEX = 5;

    public static final String DROP_TABLE = 
    		"DROP TABLE IF EXISTS "+ TABLE_NAME;
    
    /**
     * The id column is the only one with a constraint, so several rows may share the same key,
     * uuid, major and minor.
     */
    public static final String CREATE_TABLE = 
    		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
    		+ REGION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    		+ REGION_REGIONKEY + " TEXT,"
    		+ REGION_UUID + " TEXT,"
    		+ REGION_MAJOR + " INTEGER,"
    		+ REGION_MINOR + " INTEGER,"
    		+ REGION_APPID + " TEXT)";



    public static final String[] READ_COLUMNS = {
    	REGION_ID,
		REGION_REGIONKEY,
        REGION_UUID,
        REGION_MAJOR,
        REGION_MINOR,
        REGION_APPID
    };

    private static RegionDatabaseAgent instance = null;
    private static Context mContext = null;

    private RegionDatabaseAgent(){

    }

    /**
     * Build the column values of a region row
     * @param region    The region to convert
     * @return  Return the values for insert or update
     */
    static ContentValues createContentValues(Region region){
        // The id is deliberately left out, so an insert gets a fresh autoincrement id and an
        // update never changes a row's id.
        ContentValues values = new ContentValues();
        values.put(REGION_REGIONKEY, region.getKey());
        values.put(REGION_UUID, region.getUuid());
        values.put(REGION_MAJOR, Integer.valueOf(region.getMajor()));
        values.put(REGION_MINOR, Integer.valueOf(region.getMinor()));
        values.put(REGION_APPID, region.getAppId());
        return values;
    }

    /**
     * Read a region from the current row of a cursor
     * @param cursor    A cursor queried with READ_COLUMNS
     * @return  Return the region of the current row
     */
    static Region cursorToRegion(Cursor cursor){
        // The constructor arguments are placeholders; every field is overwritten from the cursor
        // by the setters that follow.
        Region region = new Region(null, null, -1, -1, "");
        region.setId(cursor.getInt(REGION_ID_INDEX));
        region.setUuid(cursor.getString(REGION_UUID_INDEX));
        region.setMajor(cursor.getInt(REGION_MAJOR_INDEX));
        region.setMinor(cursor.getInt(REGION_MINOR_INDEX));
        region.setKey(cursor.getString(REGION_KEY_INDEX));
        region.setAppId(cursor.getString(REGION_APPID_INDEX));
        return region;
    }

    /**
     * Single instance
     * @param context
     * @return  Return the RegionDatabaseAgent
     */
    public static RegionDatabaseAgent getInstance(Context context){
        // The static context is replaced on every call, even when the instance already exists.
        mContext = context;
        if(instance == null){
            instance = new RegionDatabaseAgent();
        }
        return instance;
    }

    /**
     * Open a connection to database
     * @return  Return a SQLiteDatabase
     */
    @Override
    protected SQLiteDatabase openSQLiteDatabase() {
        SQLiteDatabase db = null;
        CacheDbOpenHelper dbHelper = CacheDbOpenHelper.getDbOpenHelper(mContext);
        try {

            // If opening for writing throws, getReadableDatabase is tried instead; an exception
            // from that second call is not caught here.
            db = dbHelper.getWritableDatabase();

        } catch (Exception e) {
            db = dbHelper.getReadableDatabase();
        }
        return db;
    }

    /**
     * Add a new region into database
     * @param region    The region which wants to be added
     * @return  Return the id of region
     */
    public long addRegion(Region region){ 
		// Yields the row id returned by SQLiteDatabase.insert, which is -1 when the insert fails.
		return (Long) new AddRegionTask(this, this, region).execute();
    }

    /**
     * Update a region in database
     * @param region    The region which wants to be updated
     * @return  Return the state of executing this operation
     */
    public boolean updateRegion(Region region){ 
		// Matches the row by region.getId(), not by key, so the region must carry the id of an
		// existing row.
		return (Boolean) new UpdateRegionTask(this, this, region).execute();
    }
    
    /**
     * Add or update a region
     * @param region    The region which wants to be operated
     * @return  Return the state of operation
     */
    public boolean addOrUpdateRegion(Region region){
		// Unlike updateRegion, this matches rows by key, so it works for regions whose id is
		// unknown.
		return (Boolean) new AddOrUpdateRegionTask(this, this, region).execute();
    }


    /**
     * Find a region from database by key
     * @param key   The key of region which wants to be queried
     * @return  Return a region whose region key is supposed key
     */
    public Region findRegionByKey(String key){
		// Yields null when no row has the key or when the query throws.
		return (Region) new FindRegionByKeyTask(this, this, key).execute();
    }
    
    /**
     * Return a list of region data which come from database
     * @return Return a list of region data
     */
    public ArrayList findRegionDataByAll(){
		// Yields an empty list rather than null when the table is empty or the query fails.
		return (ArrayList) new FindRegionDataByAllTask(this, this).execute();
    }

	static class AddRegionTask extends AbstractDatabaseAgent.SqlTask
	{

	    @Override
	    protected Object doExecute()
	    {
	        ContentValues value = RegionDatabaseAgent.createContentValues(region);
	        // The Long wraps the new row id, or -1 if SQLiteDatabase.insert reports an error.
	        return Long.valueOf(db.insert("region", null, value));
	    }

	    final RegionDatabaseAgent owner;
	    private final Region region;

	    AddRegionTask(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent, Region region1)
	    {
	        super(abstractdatabaseagent);
	        owner = regiondatabaseagent;
	        region = region1;
	    }
	}

	static class UpdateRegionTask extends AbstractDatabaseAgent.SqlTask
	{

	    @Override
	    protected Object doExecute()
	    {
	        // For a region with id 7 the clause is "id = 7"; the id is appended as a number, so no
	        // quoting is needed.
	        String whereClause = (new StringBuilder("id")).append(" = ").append(region.getId()).toString();
	        ContentValues values = RegionDatabaseAgent.createContentValues(region);
	        // update returns the number of changed rows, so false means no row had that id.
	        return Boolean.valueOf(db.update("region", values, whereClause, null) > 0);
	    }

	    final RegionDatabaseAgent owner;
	    private final Region region;

	    UpdateRegionTask(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent, Region region1)
	    {
	        super(abstractdatabaseagent);
	        owner = regiondatabaseagent;
	        region = region1;
	    }
	}

	static class FindRegionDataByAllTask extends AbstractDatabaseAgent.SqlTask
	{

	    private ArrayList findAllRegions()
	    {
	        ArrayList list = new ArrayList();
	        Cursor cursor;
	        cursor = null;
	        try
	        {
	            // Null selection and limit read every row in table order.
	            cursor = db.query("region", RegionDatabaseAgent.READ_COLUMNS, null, null, null, null, null);

	            if(cursor != null)
	            {
	            	if(cursor.getCount() > 0)
	                {
		    			cursor.moveToFirst();
	                	// Rows are appended one by one; if an exception occurs mid-loop, the rows
	                	// already read stay in the returned list.
	                	while(!cursor.isAfterLast())
	                	{
		    				list.add(RegionDatabaseAgent.cursorToRegion(cursor));
		    				cursor.moveToNext();
	                	}
	                }
	            }
	        }
	        catch(Exception exception)
	        {
	        	exception.printStackTrace();
	        } finally {
	            // Closing in finally releases the cursor on both the normal and the exception
	            // path.
	            if(cursor != null)
	                cursor.close();
	        }
	        return list;
	    }

	    @Override
	    protected Object doExecute()
	    {
	        return findAllRegions();
	    }

	    final RegionDatabaseAgent owner;

	    FindRegionDataByAllTask(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent)
	    {
	        super(abstractdatabaseagent);
	        owner = regiondatabaseagent;
	    }
	}

	static class FindRegionByKeyTask extends AbstractDatabaseAgent.SqlTask
	{

	    private Region queryRegionByKey()
	    {
	        Cursor cursor;
	        cursor = null;
	        try
	        {
	            String where;
	            Region region;
	            where = (new StringBuilder("key")).append(" = '").append(PublicMethod.toSqlParam(key)).append("'").toString();
	            // "0,1" limits the query to the first row
	            cursor = db.query("region", RegionDatabaseAgent.READ_COLUMNS, where, null, null, null, null, "0,1");
	            region = null;
	            if(cursor != null)
	            {
		    		if((cursor != null) && (cursor.getCount() > 0))
			    	{
			    			cursor.moveToFirst();

			    			if(!cursor.isAfterLast())
			    			{
			    				region = RegionDatabaseAgent.cursorToRegion(cursor);
			    			}
			    	}
	            }

	            // Still null here when the cursor is null or has no rows.
	            return region;
	        }
	        catch(Exception exception)
	        {
	        	exception.printStackTrace();
	            // Errors are reported as "not found" by returning null, so callers cannot tell a
	            // failure from a missing key.
	            return null;
	        } finally {
	            if(cursor != null)
	                cursor.close();
	        }
	    }

	    @Override
	    protected Object doExecute()
	    {
	        return queryRegionByKey();
	    }

	    final RegionDatabaseAgent owner;
	    private final String key;

	    FindRegionByKeyTask(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent, String s)
	    {
	        super(abstractdatabaseagent);
	        owner = regiondatabaseagent;
	        key = s;
	    }
	}

	static class AddOrUpdateRegionTask extends AbstractDatabaseAgent.SqlTask
	{

	    private Boolean saveRegion()
	    {
	        Cursor cursor;
	        cursor = null;
	        long ret = 0;
	        try
	        {
	        	String where =  RegionDatabaseAgent.REGION_REGIONKEY + " = ?";
	        	// String.valueOf turns a null key into the text "null", so a null key matches rows
	        	// whose key is that text.
	        	String[] whereArgs = { String.valueOf(region.getKey()) };
		    	cursor = db.query(RegionDatabaseAgent.TABLE_NAME, RegionDatabaseAgent.READ_COLUMNS, where, whereArgs,
		    					null, null, null, null);

		    	ContentValues value = RegionDatabaseAgent.createContentValues(region);

		    	// A count above zero means at least one row already has this key; otherwise a new
		    	// row is inserted.
		    	if((cursor != null) && (cursor.getCount() > 0))
		    	{
	    			// The update uses the same key condition, so every row sharing the key is
	    			// overwritten with this region's values.
	    			ret = db.update(RegionDatabaseAgent.TABLE_NAME, value, where, whereArgs);

	    			return ret > 0;
		    	} else 
		    	{
			    	ret = db.insert(RegionDatabaseAgent.TABLE_NAME, null, value);
			    	// insert returns the new row id, or -1 on error, so a positive value means the
			    	// row was added.
			    	return ret > 0;
		    	}
	        }
	        catch(Exception exception)
	        {
	            exception.printStackTrace();
	            // Any exception from the query, update or insert is reported as false instead of
	            // being thrown.
	            return Boolean.valueOf(false);
	        } finally {
	            if(cursor != null)
	                cursor.close();
	        }
	    }

	    @Override
	    protected Object doExecute()
	    {
	        return saveRegion();
	    }

	    final RegionDatabaseAgent owner;
	    private final Region region;

	    AddOrUpdateRegionTask(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent, Region region1)
	    {
	        super(abstractdatabaseagent);
	        owner = regiondatabaseagent;
	        region = region1;
	    }
	}
}
