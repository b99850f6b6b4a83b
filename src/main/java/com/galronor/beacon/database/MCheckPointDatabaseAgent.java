/*
 * Owns the mcheckpoint table: its column names, their read positions, the create and drop
 * statements, and the conversion between MCheckPoint objects and rows. Each public operation
 * builds a one-off SqlTask subclass from this package and returns its execute() result cast to the
 * expected type, and those tasks call back into toContentValues and readMainCheckPoint.
 * getInstance hands out a single shared instance, and the context stored there is what
 * openSQLiteDatabase uses to reach CacheDbOpenHelper.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.model.Area;
import com.galronor.beacon.model.MCheckPoint;

import java.util.ArrayList;

public class MCheckPointDatabaseAgent extends AbstractDatabaseAgent {

    /**
     * Each column name is paired with a zero-based index that must equal its position in
     * READ_COUMNS, because readMainCheckPoint reads cursor columns by these numbers rather than by
     * name.
     */
    public static final String MCHECKPOINT_INDEX = "indexId";
    public static final int MCHECKPOINT_INDEX_INDEX = 0;

    public static final String MCHECKPOINT_MAINBEACONID = "mainbeaconid";
    public static final int MCHECKPOINT_MAINBEACONID_INDEX = 1;

    public static final String MCHECKPOINT_AUXBEACON_IDS = "aux_beaconids";
    public static final int MCHECKPOINT_AUXBEACON_IDS_INDEX = 2;

    public static final String MCHECKPOINT_AREAID = "areaid";
    public static final int MCHECKPOINT_AREAID_INDEX = 3;

    public static final String MCHECKPOINT_AREANAME = "areaname";
    public static final int MCHECKPOINT_AREANAME_INDEX = 4;

    public static final String MCHECKPOINT_CHECKEDSTATUS = "checkedstatus";
    public static final int MCHECKPOINT_CHECKEDSTATUS_INDEX = 5;

    public static final String MCHECKPOINT_MCPID = "mcp_id";
    public static final int MCHECKPOINT_MCPID_INDEX = 6;
    public static final String MCHECKPOINT_NEARMCPBEACONIDS = "near_mcp_beacon_ids";
    public static final int MCHECKPOINT_NEARMCPBEACONIDS_INDEX = 7;
    public static final String MCHECKPOINT_AREATYPE = "areatype";
    public static final int MCHECKPOINT_AREATYPE_INDEX = 8;
    public static final String MCHECKPOINT_DETAILID = "detailid";
    public static final int MCHECKPOINT_DETAILID_INDEX = 9;
    public static final String MCHECKPOINT_PARENTAREAID = "parent_areaid";
    public static final int MCHECKPOINT_PARENTAREAID_INDEX = 10;

    public static final String MCHECKPOINT_RANGE = "range";
    public static final int MCHECKPOINT_RANGE_INDEX = 11;

    public static final String TABLE_NAME = "mcheckpoint";

    /**
     * SQLite autoincrement fills indexId, which is why toContentValues never sets it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + MCHECKPOINT_INDEX + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MCHECKPOINT_MAINBEACONID + " TEXT," + MCHECKPOINT_AUXBEACON_IDS + " TEXT," + MCHECKPOINT_AREAID + " TEXT," + MCHECKPOINT_AREANAME + " TEXT,"
            + MCHECKPOINT_CHECKEDSTATUS + " INTEGER," + MCHECKPOINT_MCPID + " LONG," + MCHECKPOINT_NEARMCPBEACONIDS + " TEXT," + MCHECKPOINT_AREATYPE + " LONG"
            + "," + MCHECKPOINT_DETAILID + " LONG," + MCHECKPOINT_PARENTAREAID + " LONG," + MCHECKPOINT_RANGE + " FLOAT)";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Queries that pass this array get columns in exactly the order of the index constants above,
     * so adding a column means extending CREATE_TABLE, this array and an index constant together.
     */
    public static final String[] READ_COUMNS = {MCHECKPOINT_INDEX, MCHECKPOINT_MAINBEACONID, MCHECKPOINT_AUXBEACON_IDS, MCHECKPOINT_AREAID,
            MCHECKPOINT_AREANAME, MCHECKPOINT_CHECKEDSTATUS, MCHECKPOINT_MCPID, MCHECKPOINT_NEARMCPBEACONIDS, MCHECKPOINT_AREATYPE, MCHECKPOINT_DETAILID,
            MCHECKPOINT_PARENTAREAID, MCHECKPOINT_RANGE};

    private static MCheckPointDatabaseAgent instance = null;

    private static Context mContext = null;

    /**
     * The context is replaced on every call, even when the instance already exists, so later
     * database opens use the latest caller's context.
     */
    public static MCheckPointDatabaseAgent getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new MCheckPointDatabaseAgent();
        }
        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to get an agent, and mContext is
     * therefore set before any task opens the database.
     */
    private MCheckPointDatabaseAgent() {
    }

    /**
     * Builds the row for insertion. Area type, detail id and parent area id come from the attached
     * Area, so getArea() must not return null or a NullPointerException follows.
     */
    public ContentValues toContentValues(MCheckPoint mainCheckPoint) {
        ContentValues values = new ContentValues();
        values.put(MCHECKPOINT_AREAID, Long.valueOf(mainCheckPoint.getAreaId()));
        values.put(MCHECKPOINT_AREANAME, mainCheckPoint.getAreaName());
        values.put(MCHECKPOINT_AUXBEACON_IDS, mainCheckPoint.getAuxBeaconIds());
        values.put(MCHECKPOINT_MAINBEACONID, Long.valueOf(mainCheckPoint.getMainBeaconId()));
        values.put(MCHECKPOINT_MCPID, Long.valueOf(mainCheckPoint.getMcpId()));
        values.put(MCHECKPOINT_NEARMCPBEACONIDS, mainCheckPoint.getNearMcpBeaconId());
        values.put(MCHECKPOINT_AREATYPE, mainCheckPoint.getArea().getType());
        values.put(MCHECKPOINT_DETAILID, Long.valueOf(mainCheckPoint.getArea().getDetailId()));
        values.put(MCHECKPOINT_PARENTAREAID, Long.valueOf(mainCheckPoint.getArea().getParentAreaId()));
        // 1 = checked in, 2 = not checked in
        values.put(MCHECKPOINT_CHECKEDSTATUS, Integer.valueOf(mainCheckPoint.isCheckIn() ? 1 : 2));
        values.put(MCHECKPOINT_RANGE, Float.valueOf(mainCheckPoint.getRange()));

        return values;
    }

    public boolean addMCheckPoint(MCheckPoint mainCheckPoint) {
        return (Boolean) new AddMCheckPointTask(this, mainCheckPoint).execute();
    }

    public boolean deleteOMCheckPointByAreaId(long areaId) {
        return (Boolean) new DeleteMCheckPointByAreaIdTask(this, areaId).execute();
    }

    /**
     * Each element is a Long[3] holding area id, main beacon id and 0, as built by
     * QueryAreaIdsAndBeaconIdsTask.
     */
    public ArrayList findAreaIdAndBeaconIdByAll() {
        return (ArrayList) new QueryAreaIdsAndBeaconIdsTask(this).execute();
    }

    /**
     * The cursor must already sit on a row and expose its columns in READ_COUMNS order, because
     * values are pulled by the index constants.
     */
    public MCheckPoint readMainCheckPoint(Cursor cursor) {
        MCheckPoint result = new MCheckPoint();
        result.setAreaId(cursor.getLong(MCHECKPOINT_AREAID_INDEX));
        result.setAreaName(cursor.getString(MCHECKPOINT_AREANAME_INDEX));
        result.setAuxBeaconIds(cursor.getString(MCHECKPOINT_AUXBEACON_IDS_INDEX));
        result.setMainBeaconId(cursor.getLong(MCHECKPOINT_MAINBEACONID_INDEX));
        result.setIndexId(cursor.getInt(MCHECKPOINT_INDEX_INDEX));
        result.setMcpId(cursor.getLong(MCHECKPOINT_MCPID_INDEX));
        result.setNearMcpBeaconId(cursor.getString(MCHECKPOINT_NEARMCPBEACONIDS_INDEX));
        // Any stored status other than 1, including 2, maps to not checked in.
        if (cursor.getInt(MCHECKPOINT_CHECKEDSTATUS_INDEX) == 1) {
            result.setCheckIn(true);
        } else {
            result.setCheckIn(false);
        }

        // The Area is rebuilt from the same row and reuses the checkpoint's area id and name, so
        // both objects agree.
        Area area = new Area();
        area.setId(result.getAreaId());
        area.setName(result.getAreaName());
        area.setType(cursor.getInt(MCHECKPOINT_AREATYPE_INDEX));
        area.setDetailId(cursor.getLong(MCHECKPOINT_DETAILID_INDEX));
        area.setParentAreaId(cursor.getLong(MCHECKPOINT_PARENTAREAID_INDEX));
        result.setArea(area);

        result.setRange(cursor.getFloat(MCHECKPOINT_RANGE_INDEX));

        return result;
    }


    public ArrayList findMainCheckPointByAreaId(long areaId) {
        return (ArrayList) new QueryByAreaIdTask(this, areaId).execute();
    }

    /**
     * getAreas true matches the area id column and false matches parent_areaid instead; the
     * one-argument overload always matches on area id.
     */
    public ArrayList findMainCheckPointByAreaId(long areaId, boolean getAreas) {
        return (ArrayList) new QueryByAreaOrParentIdTask(this, getAreas, areaId).execute();
    }

    /**
     * Returns the first row whose main beacon id equals beaconId or whose aux id list contains it,
     * or null.
     */
    public MCheckPoint findMainCheckPointByBeaconId(long beaconId) {
        return (MCheckPoint) new QueryByBeaconIdTask(this, beaconId).execute();
    }

    public ArrayList findMainCheckPointByCheckIn() {
        return (ArrayList) new FindCheckedPointsTask(this).execute();
    }

    /**
     * Supplies the database the tasks run against: it prefers a writable handle and falls back to
     * a readable one if opening for write throws.
     */
    @Override
    protected SQLiteDatabase openSQLiteDatabase() {
        SQLiteDatabase db;
        CacheDbOpenHelper cacheDbOpenHelper = CacheDbOpenHelper.getDbOpenHelper(mContext);
        try {
            db = cacheDbOpenHelper.getWritableDatabase();
        } catch (Exception e) {
            db = cacheDbOpenHelper.getReadableDatabase();
        }
        return db;
    }

    /**
     * checkedStatus is written as given; toContentValues and readMainCheckPoint use 1 for checked
     * in and 2 for not.
     */
    public Boolean updateCheckedStatusByAreaId(final int checkedStatus, long areaId) {
        return (Boolean) new UpdateCheckedStatusByAreaIdTask(this, areaId, checkedStatus).execute();
    }

    /**
     * An empty list returns true without touching the database, while a null list returns false.
     */
    public boolean updateCheckedStatusByAreaIds(int checkedStatus, ArrayList areaIds) {
        return (Boolean) new UpdateCheckedStatusByAreaIdsTask(this, areaIds, checkedStatus).execute();
    }

    /**
     * Updates rows whose parent_areaid equals areaId, not rows with that area id of their own.
     */
    public boolean updateOMCheckPointByParsenAreaId(int checkedStatus, long areaId) {
        return (Boolean) new UpdateByParentAreaIdTask(this, areaId, checkedStatus).execute();
    }
}
