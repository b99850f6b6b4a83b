package com.galronor.beacon.database;

import android.content.ContentValues;

import com.galronor.beacon.Region;

class RegionDatabaseAgent$2 extends AbstractDatabaseAgent.SqlTask
{

    @Override
    protected Object doExecute()
    {
        // Matches by id, for example "id = 7". All other columns are overwritten, and the result
        // is false when no row has that id.
        String whereClause = (new StringBuilder("id")).append(" = ").append(region.getId()).toString();
        ContentValues values = RegionDatabaseAgent.createContentValues(region);
        return Boolean.valueOf(db.update("region", values, whereClause, null) > 0);
    }

    final RegionDatabaseAgent owner;
    private final Region region;

    RegionDatabaseAgent$2(RegionDatabaseAgent regiondatabaseagent, AbstractDatabaseAgent abstractdatabaseagent, Region region1)
    {
        super(abstractdatabaseagent);
        owner = regiondatabaseagent;
        region = region1;
    }
}
