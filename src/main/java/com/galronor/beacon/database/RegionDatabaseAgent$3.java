package com.galronor.beacon.database;

import android.database.Cursor;

import java.util.ArrayList;

class RegionDatabaseAgent$3 extends AbstractDatabaseAgent.SqlTask
{

    /**
     * Rows come back in no guaranteed order, since no ORDER BY is given. An exception is printed
     * and ends the scan, so the caller gets the regions read so far. The finally block closes the
     * cursor on every path.
     */
    private ArrayList findAllRegions()
    {
        ArrayList list = new ArrayList();
        Cursor cursor;
        cursor = null;
        try
        {
            cursor = db.query("region", RegionDatabaseAgent.READ_COLUMNS, null, null, null, null, null);
            
            if(cursor != null)
            {
            	if(cursor.getCount() > 0)
                {
	    			cursor.moveToFirst();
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
            if(cursor != null)
                cursor.close();
        }
        return list;
    }

    @Override
    protected Object doExecute()
    {
        return ((Object) (findAllRegions()));
    }

    final RegionDatabaseAgent owner;

    RegionDatabaseAgent$3(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent)
    {
        super(abstractdatabaseagent);
        owner = regiondatabaseagent;
    }
}
