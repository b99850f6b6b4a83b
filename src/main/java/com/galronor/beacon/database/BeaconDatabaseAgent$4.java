package com.galronor.beacon.database;

import android.database.Cursor;

class BeaconDatabaseAgent$4 extends AbstractDatabaseAgent.SqlTask {
    final BeaconDatabaseAgent agent;
    private final String appId;

    BeaconDatabaseAgent$4(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, String appId) {
        super(parentAgent);
        this.agent = agent;
        this.appId = appId;
    }

    private Boolean containsAppId() {
        Cursor cursor = null;
        try {
            // Limit "0,1" fetches at most one row, which is enough to answer yes or no. A null
            // appId makes the argument binding throw, which yields false.
            cursor = this.db.query("beacons", new String[]{"appid"}, "appid = ?", new String[]{this.appId}, null, null, null, "0,1");
            if ((cursor != null) && (cursor.getCount() > 0)) {
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.valueOf(false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected Object doExecute() {
        return containsAppId();
    }
}
