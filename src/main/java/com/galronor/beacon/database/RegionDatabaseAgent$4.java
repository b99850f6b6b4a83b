package com.galronor.beacon.database;

import android.database.Cursor;

import com.galronor.beacon.Region;
import com.galronor.beacon.util.PublicMethod;

class RegionDatabaseAgent$4 extends AbstractDatabaseAgent.SqlTask
{

    /**
     * Returns the first row whose key matches, or null when none does or the query throws. The key
     * passes through PublicMethod.toSqlParam before it is quoted into the where clause. The
     * finally block closes the cursor even on these early returns.
     */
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
            
            return region;
        }
        catch(Exception exception)
        {
        	exception.printStackTrace();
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

    RegionDatabaseAgent$4(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent, String s)
    {
        super(abstractdatabaseagent);
        owner = regiondatabaseagent;
        key = s;
    }
}
