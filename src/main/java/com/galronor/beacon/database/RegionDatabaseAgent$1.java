package com.galronor.beacon.database;

import android.content.ContentValues;

import com.galronor.beacon.Region;

class RegionDatabaseAgent$1 extends AbstractDatabaseAgent.SqlTask
{

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    @Override
    protected Object doExecute()
    {
        ContentValues value = RegionDatabaseAgent.createContentValues(region);
        return Long.valueOf(db.insert("region", null, value));
    }

    final RegionDatabaseAgent owner;
    private final Region region;

    RegionDatabaseAgent$1(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent, Region region1)
    {
        super(abstractdatabaseagent);
        owner = regiondatabaseagent;
        region = region1;
    }
}
