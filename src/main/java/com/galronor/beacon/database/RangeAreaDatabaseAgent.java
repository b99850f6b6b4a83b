/*
 * Stores RangeArea records in the rangearea table by flattening each record's nested Area and that
 * Area's Shops into one row, and rebuilds that nesting when reading. As in
 * MoveTrackPointsDatabaseAgent, each data method runs its SQL in an anonymous SqlTask using the
 * inherited db handle and casts what execute returns. readRangeAreaToCursor and toContentValues
 * depend on the shared column constants. Lookups and deletes match on the id column rather than
 * the autoincrement indexId. The singleton and the statically stored Context behave as in that
 * agent.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.model.Area;
import com.galronor.beacon.model.RangeArea;
import com.galronor.beacon.model.Shops;
import com.galronor.beacon.util.LogUtil;

public class RangeAreaDatabaseAgent extends AbstractDatabaseAgent {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static RangeAreaDatabaseAgent instance = null;
    /*
     * Context
     */
    private static Context mContext = null;
    public static final String TABLE_NAME = "rangearea";

    public static final String RANGEAREA_INDEX = "indexId";
    /**
     * Each *_INDEX constant is its column's position in READ_COUMNS; readRangeAreaToCursor reads
     * by these positions, not by name.
     */
    public static final int RANGEAREA_INDEX_INDEX = 0;
    public static final String RANGEAREA_ID = "id";
    public static final int RANGEAREA_ID_INDEX = 1;
    public static final String RANGEAREA_INFOS = "infos";
    public static final int RANGEAREA_INFOS_INDEX = 2;
    public static final String RANGEAREA_VALIDATETIME = "validatetime";
    public static final int RANGEAREA_VALIDATETIME_INDEX = 3;
    public static final String RANGEAREA_AREAID = "areaid";
    public static final int RANGEAREA_AREAID_INDEX = 4;
    public static final String RANGEAREA_SHOPID = "shopid";
    public static final int RANGEAREA_SHOPID_INDEX = 5;
    public static final String RANGEAREA_SHOPLOGO = "shoplogo";
    public static final int RANGEAREA_SHOPLOGO_INDEX = 6;
    public static final String RANGEAREA_SHOPACTIVITIES = "shopactivites";
    public static final int RANGEAREA_SHOPACTIVITIES_INDEX = 7;
    public static final String RANGEAREA_SHOPADDRESS = "shopaddress";
    public static final int RANGEAREA_SHOPADDRESS_INDEX = 8;
    public static final String RANGEAREA_SHOPNAME = "shopname";
    public static final int RANGEAREA_SHOPNAME_INDEX = 9;
    public static final String RANGEAREA_DETAILID = "detailid";
    public static final int RANGEAREA_DETAILID_INDEX = 10;
    public static final String RANGEAREA_AREATYPE = "areatype";
    public static final int RANGEAREA_AREATYPE_INDEX = 11;
    public static final String RANGEAREA_AREANAME = "areaname";
    public static final int RANGEAREA_AREANAME_INDEX = 12;

    /**
     * This order must match the *_INDEX constants, because queries request exactly these columns.
     */
    public static final String[] READ_COUMNS = new String[]{
            RANGEAREA_INDEX,
            RANGEAREA_ID,
            RANGEAREA_INFOS,
            RANGEAREA_VALIDATETIME,
            RANGEAREA_AREAID,
            RANGEAREA_SHOPID,
            RANGEAREA_SHOPLOGO,
            RANGEAREA_SHOPACTIVITIES,
            RANGEAREA_SHOPADDRESS,
            RANGEAREA_SHOPNAME,
            RANGEAREA_DETAILID,
            RANGEAREA_AREATYPE,
            RANGEAREA_AREANAME};

    /**
     * Declared types are SQLite affinities; each value is read back with the cursor getter chosen
     * in readRangeAreaToCursor, which converts between storage classes where they differ. indexId
     * is assigned by SQLite on insert.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + "(" + RANGEAREA_INDEX
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + RANGEAREA_ID + " TEXT,"
            + RANGEAREA_INFOS + " TEXT,"
            + RANGEAREA_VALIDATETIME + " LONG,"
            + RANGEAREA_AREAID + " FLOAT,"
            + RANGEAREA_SHOPID + " TEXT,"
            + RANGEAREA_SHOPLOGO + " INTEGER,"
            + RANGEAREA_SHOPACTIVITIES + " INTEGER,"
            + RANGEAREA_SHOPADDRESS + " INTEGER,"
            + RANGEAREA_SHOPNAME + " INTEGER,"
            + RANGEAREA_DETAILID + " INTEGER,"
            + RANGEAREA_AREATYPE + " TEXT,"
            + RANGEAREA_AREANAME + " TEXT)";

    /*
     * SQL DROP TABLE statement.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "
            + TABLE_NAME;

    /**
     * Private, so instances come only from getInstance.
     */
    private RangeAreaDatabaseAgent() {
    }

    /**
     * Replaces the stored Context on every call, including when the instance already exists.
     */
    public static RangeAreaDatabaseAgent getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new RangeAreaDatabaseAgent();
        }
        return instance;
    }

    /**
     * Prefers a writable handle and falls back to a readable one if opening for write throws.
     */
    @Override
    protected SQLiteDatabase openSQLiteDatabase() {
        CacheDbOpenHelper mDbHelper = CacheDbOpenHelper.getDbOpenHelper(mContext);
        SQLiteDatabase db;
        try {
            db = mDbHelper.getWritableDatabase();
        } catch (Exception e) {
            db = mDbHelper.getReadableDatabase();
        }
        return db;
    }

    /**
     * Builds a RangeArea, an Area and that Area's Shops from the current row; the cursor must
     * already be on a valid row with columns in READ_COUMNS order, and it is not moved.
     */
    public RangeArea readRangeAreaToCursor(Cursor cursor) {
        RangeArea rangeArea = new RangeArea();
        rangeArea.setIndex(cursor.getLong(RANGEAREA_INDEX_INDEX));
        rangeArea.setId(cursor.getLong(RANGEAREA_ID_INDEX));
        rangeArea.setInfos(cursor.getString(RANGEAREA_INFOS_INDEX));
        rangeArea.setValiddatetime(cursor.getLong(RANGEAREA_VALIDATETIME_INDEX));
        Area area = new Area();
        area.setId(cursor.getLong(RANGEAREA_AREAID_INDEX));
        area.setDetailId(cursor.getLong(RANGEAREA_DETAILID_INDEX));
        area.setType(cursor.getInt(RANGEAREA_AREATYPE_INDEX));
        area.setName(cursor.getString(RANGEAREA_AREANAME_INDEX));
        Shops shop = new Shops();
        shop.setId(cursor.getInt(RANGEAREA_SHOPID_INDEX));
        shop.setLogo(cursor.getString(RANGEAREA_SHOPLOGO_INDEX));
        shop.setActivities(cursor.getString(RANGEAREA_SHOPACTIVITIES_INDEX));
        shop.setAddress(cursor.getString(RANGEAREA_SHOPADDRESS_INDEX));
        shop.setName(cursor.getString(RANGEAREA_SHOPNAME_INDEX));
        // The Shops is attached to the Area and the Area to the RangeArea, restoring the nesting
        // that toContentValues flattens.
        area.setShop(shop);
        rangeArea.setArea(area);
        return rangeArea;
    }

    /**
     * Dereferences getArea() and getArea().getShop() without checks, so a RangeArea missing either
     * throws NullPointerException. indexId is omitted so SQLite assigns it.
     */
    public ContentValues toContentValues(RangeArea rangeArea) {
        ContentValues values = new ContentValues();
        values.put(RANGEAREA_ID, rangeArea.getId());
        values.put(RANGEAREA_INFOS, rangeArea.getInfos());
        values.put(RANGEAREA_VALIDATETIME, rangeArea.getValiddatetime());
        values.put(RANGEAREA_AREAID, rangeArea.getArea().getId());
        values.put(RANGEAREA_SHOPID, rangeArea.getArea().getShop().getId());
        values.put(RANGEAREA_SHOPLOGO, rangeArea.getArea().getShop().getLogo());
        values.put(RANGEAREA_SHOPACTIVITIES, rangeArea.getArea().getShop().getActivities());
        values.put(RANGEAREA_SHOPADDRESS, rangeArea.getArea().getShop().getAddress());
        values.put(RANGEAREA_SHOPNAME, rangeArea.getArea().getShop().getName());
        values.put(RANGEAREA_DETAILID, rangeArea.getArea().getDetailId());
        values.put(RANGEAREA_AREATYPE, rangeArea.getArea().getType());
        values.put(RANGEAREA_AREANAME, rangeArea.getArea().getName());

        return values;
    }

    public Boolean addRangeArea(final RangeArea area) {
        return (Boolean) new AbstractDatabaseAgent.SqlTask(this) {
            @Override
            protected Object doExecute() {
                ContentValues values = toContentValues(area);
                // Logs whether db is null, and the full values, before inserting.
                LogUtil.v("SynchronizedBeacon", "Add RangeArea db is null " + (db == null) + ",Value=" + values.toString());
                long id = db.insert(TABLE_NAME, null, values);
                // insert returns the new row id, or -1 on failure, so only a positive id counts as
                // success.
                return id > 0 ? true : false;
            }
        }.execute();
    }

    /**
     * Returns the first row whose id matches, or null when none matches or the query throws.
     */
    public RangeArea findRangeAreaByRangeAreaId(final long id) {
        return (RangeArea) new AbstractDatabaseAgent.SqlTask(
                this) {

            private RangeArea findById() {
                RangeArea result = null;
                Cursor cursor = null;
                try {
                    // The id is joined into the SQL as a number, e.g. 42 gives "id = 42".
                    String whereClause = RANGEAREA_ID +  " = " + id;
                    try {
                        // Limit "0,1" returns at most one row; no order is given, so with
                        // duplicate ids which row comes first is not fixed.
                        cursor = db.query(TABLE_NAME, READ_COUMNS, whereClause,
                                null, null, null, null, "0,1");
                    } finally {
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                if (!cursor.isAfterLast()) {
                                    result = readRangeAreaToCursor(cursor);
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    // Closes the cursor on both the success and error paths.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            }

            @Override
            protected Object doExecute() {
                return findById();
            }
        }.execute();
    }

    /**
     * Deletes every row with the given id. Returns true whenever delete does not throw, even if no
     * row matched, because the deleted count is ignored; it returns false only after a printed
     * exception.
     */
    public boolean deleteRangeAreaById(final long id) {
        return (Boolean) new AbstractDatabaseAgent.SqlTask(this) {
            private Boolean deleteById() {
                try {
                    String whereClause =  RANGEAREA_ID + " = " + id;
                    db.delete(TABLE_NAME, whereClause, null);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected Object doExecute() {
                return deleteById();
            }
        }.execute();
    }
}
