package com.galronor.beacon.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.galronor.beacon.Region;

class RegionDatabaseAgent$5 extends AbstractDatabaseAgent.SqlTask
{

    /**
     * Upsert keyed on region key, not id. If any row already has the key, every row with that key
     * is updated; otherwise one row is inserted. Insert gives -1 on failure, so ret > 0 reports
     * success. Any exception yields false.
     */
    private Boolean saveRegion()
    {
        Cursor cursor;
        cursor = null;
        long ret = 0;
        try
        {
        	String where =  RegionDatabaseAgent.REGION_REGIONKEY + " = ?";
        	String[] whereArgs = { String.valueOf((Object) region.getKey()) };
	    	cursor = db.query(RegionDatabaseAgent.TABLE_NAME, RegionDatabaseAgent.READ_COLUMNS, where, whereArgs,
	    					null, null, null, null);
	    			
	    	ContentValues value = RegionDatabaseAgent.createContentValues(region);
	    			
	    	if((cursor != null) && (cursor.getCount() > 0))
	    	{
    			ret = db.update(RegionDatabaseAgent.TABLE_NAME, value, where, whereArgs);
    			
    			return ret > 0;
	    	} else 
	    	{
		    	ret = db.insert(RegionDatabaseAgent.TABLE_NAME, null, value);
		    	return ret > 0;
	    	}
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return Boolean.valueOf(false);
        } finally {
            if(cursor != null)
                cursor.close();
        }
    }

    @Override
    protected Object doExecute()
    {
        return ((Object) (saveRegion()));
    }

    final RegionDatabaseAgent owner;
    private final Region region;

    RegionDatabaseAgent$5(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent, Region region1)
    {
        super(abstractdatabaseagent);
        owner = regiondatabaseagent;
        region = region1;
    }
}
