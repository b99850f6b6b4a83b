/*
 * Stores scanned beacon readings as rows of the movetrackpoints table and reads them back as
 * MoveTrackPoints objects. Each public data method wraps its SQL in an anonymous SqlTask whose
 * doExecute uses the inherited db handle, and the value returned by execute is cast to the type
 * the method needs. Rows pass through readMoveTrackPoints and toContentValues, which share the
 * column-name and column-index constants. One instance is kept in a static field, and the Context
 * given to getInstance is stored statically for openSQLiteDatabase to reach the shared open
 * helper.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.MoveTrackPoints;

import java.util.ArrayList;

public class MoveTrackPointsDatabaseAgent extends AbstractDatabaseAgent {
    /**
     * Created lazily by getInstance and never replaced, so every caller shares one agent.
     */
    private static MoveTrackPointsDatabaseAgent instance = null;
    /*
     * Context
     */
    private static Context mContext = null;
    public static final String TABLE_NAME = "movetrackpoints";
    public static final String MOVETRACKPOINTS_INDEXID = "indexId";
    /**
     * Each *_INDEX constant is its column's position in READ_COUMNS, and readMoveTrackPoints reads
     * by position, so a query must request READ_COUMNS in this order.
     */
    public static final int MOVETRACKPOINTS_INDEXID_INDEX = 0;
    public static final String MOVETRACKPOINTS_BEACONID = "beaconid";
    public static final int MOVETRACKPOINTS_BEACONID_INDEX = 1;
    public static final String MOVETRACKPOINTS_UUID = "uuid";
    public static final int MOVETRACKPOINTS_UUID_INDEX = 2;
    public static final String MOVETRACKPOINTS_MAJOR = "major";
    public static final int MOVETRACKPOINTS_MAJOR_INDEX = 3;
    public static final String MOVETRACKPOINTS_MINOR = "minor";
    public static final int MOVETRACKPOINTS_MINOR_INDEX = 4;
    public static final String MOVETRACKPOINTS_RSSI = "rssi";
    public static final int MOVETRACKPOINTS_RSSI_INDEX = 5;
    public static final String MOVETRACKPOINTS_RXP = "rxp";
    public static final int MOVETRACKPOINTS_RXP_INDEX = 6;
    public static final String MOVETRACKPOINTS_TIME = "time";
    public static final int MOVETRACKPOINTS_TIME_INDEX = 7;
    public static final String[] READ_COUMNS = new String[]{MOVETRACKPOINTS_INDEXID,
            MOVETRACKPOINTS_BEACONID, MOVETRACKPOINTS_UUID,
            MOVETRACKPOINTS_MAJOR, MOVETRACKPOINTS_MINOR,
            MOVETRACKPOINTS_RSSI, MOVETRACKPOINTS_RXP,
            MOVETRACKPOINTS_TIME};
    /**
     * indexId is AUTOINCREMENT, so SQLite assigns it on insert, and neither toContentValues nor
     * the batch insert supplies it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + "(" + MOVETRACKPOINTS_INDEXID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MOVETRACKPOINTS_BEACONID + " LONG," + MOVETRACKPOINTS_UUID
            + " TEXT," + MOVETRACKPOINTS_MAJOR + " INTEGER,"
            + MOVETRACKPOINTS_MINOR + " INTEGER," + MOVETRACKPOINTS_RSSI
            + " FLOAT," + MOVETRACKPOINTS_RXP + " FLOAT,"
            + MOVETRACKPOINTS_TIME + " LONG)";

    /*
     * SQL DROP TABLE statement.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "
            + TABLE_NAME;

    /**
     * Private, so instances come only from getInstance.
     */
    private MoveTrackPointsDatabaseAgent() {
    }

    /**
     * Each call replaces the stored Context even when the instance already exists, so later
     * database opens use the Context of the most recent caller.
     */
    public static MoveTrackPointsDatabaseAgent getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new MoveTrackPointsDatabaseAgent();
        }
        return instance;
    }

    /**
     * Prefers a writable handle, and if opening it throws, falls back to getReadableDatabase
     * instead of passing the error on.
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
     * Reads the row the cursor currently points at, by column position, and does not move the
     * cursor, so the caller must place it on a valid row first.
     */
    public MoveTrackPoints readMoveTrackPoints(Cursor cursor) {
        MoveTrackPoints track = new MoveTrackPoints();
        track.setId(cursor.getInt(MOVETRACKPOINTS_INDEXID_INDEX));
        track.setBeaconId(cursor.getLong(MOVETRACKPOINTS_BEACONID_INDEX));
        track.setUuid(cursor.getString(MOVETRACKPOINTS_UUID_INDEX));
        track.setMajor(cursor.getInt(MOVETRACKPOINTS_MAJOR_INDEX));
        track.setMinor(cursor.getInt(MOVETRACKPOINTS_MINOR_INDEX));
        track.setRssi(cursor.getFloat(MOVETRACKPOINTS_RSSI_INDEX));
        track.setRxp(cursor.getFloat(MOVETRACKPOINTS_RXP_INDEX));
        track.setTime(cursor.getLong(MOVETRACKPOINTS_TIME_INDEX));
        return track;
    }

    /**
     * Leaves indexId unset so an insert gets a fresh key. If a getter throws, the trace is printed
     * and the values put before it are still returned.
     */
    public ContentValues toContentValues(MoveTrackPoints track) {
        ContentValues values = new ContentValues();
        try {
            values.put(MOVETRACKPOINTS_BEACONID, track.getBeaconId());
            values.put(MOVETRACKPOINTS_UUID, track.getUuid());
            values.put(MOVETRACKPOINTS_MAJOR, track.getMajor());
            values.put(MOVETRACKPOINTS_MINOR, track.getMinor());
            values.put(MOVETRACKPOINTS_RSSI, track.getRssi());
            values.put(MOVETRACKPOINTS_RXP, track.getRxp());
            values.put(MOVETRACKPOINTS_TIME, track.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Drops and recreates the table, deleting every stored point; unlike clearDataBase, it does
     * not catch SQL errors.
     */
    public void reCreateMoveTrackPoints() {
        new AbstractDatabaseAgent.SqlTask(this) {
            @Override
            protected Object doExecute() {
                db.execSQL(DROP_TABLE);
                db.execSQL(CREATE_TABLE);
                return null;
            }
        }.execute();
    }

    /**
     * Returns the new row's indexId as given by SQLiteDatabase.insert, which is -1 when the insert
     * fails.
     */
    public long addMoveTrackPoints(final MoveTrackPoints track) {
        return (Long) new AbstractDatabaseAgent.SqlTask(this) {
            @Override
            protected Object doExecute() {
                ContentValues values = toContentValues(track);
                return db.insert(TABLE_NAME, null, values);
            }
        }.execute();
    }

    // Inserts all beacons in one transaction.
    public boolean addBeaconToMoveTrackPoints(final ArrayList beacon) {
        // Each list element must be a Beacon; its id and readings fill one row, and its getDate
        // value goes into the time column. An empty list commits nothing and returns true.
        return (Boolean) new AbstractDatabaseAgent.SqlTask(this) {
            private Boolean insertBeacons() {
                // All inserts share one transaction, so endTransaction commits them together only
                // when setTransactionSuccessful has been reached.
                db.beginTransaction();
                Beacon temp;
                try {
                    for (int i = 0; i < beacon.size(); i++) {
                        temp = (Beacon) beacon.get(i);
                        ContentValues values = new ContentValues();
                        values.put(MOVETRACKPOINTS_BEACONID, temp.getId());
                        values.put(MOVETRACKPOINTS_UUID, temp.getUuid());
                        values.put(MOVETRACKPOINTS_MAJOR, temp.getMajor());
                        values.put(MOVETRACKPOINTS_MINOR, temp.getMinor());
                        values.put(MOVETRACKPOINTS_RSSI, temp.getRssi());
                        values.put(MOVETRACKPOINTS_RXP, temp.getRxp());
                        values.put(MOVETRACKPOINTS_TIME, temp.getDate());
                        // SQLiteDatabase.insert reports most SQL errors by returning -1 instead of
                        // throwing, so such a row is skipped without ending the batch.
                        db.insert(TABLE_NAME, null, values);
                    }
                    db.setTransactionSuccessful();
                    return true;
                } catch (Exception e) {
                    return false;
                } finally {
                    db.endTransaction();
                }
            }

            @Override
            protected Object doExecute() {
                return insertBeacons();
            }
        }.execute();
    }

    // Point with the strongest rssi recorded at or after the given time.
    public MoveTrackPoints findCurrentFirst(final long time) {
        // Returns null when no point has a time at or after the argument, or when the query
        // throws.
        return (MoveTrackPoints) new AbstractDatabaseAgent.SqlTask(this) {
            private MoveTrackPoints findStrongestSince() {
                MoveTrackPoints result = null;
                Cursor cursor = null;
                try {
                    // The time is joined into the SQL as a number, e.g. time 1000 gives "time >=
                    // 1000".
                    String whereClause = MOVETRACKPOINTS_TIME + " >= " + time;
                    try {
                        // Sorting by rssi descending with limit "0,1" (offset 0, one row) keeps
                        // only the highest value: with rows at rssi -70 and -55, the -55 row is
                        // returned.
                        cursor = db.query(TABLE_NAME, READ_COUMNS, whereClause,
                                null, null, null, MOVETRACKPOINTS_RSSI + " desc", "0,1");
                    } finally {
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                if (!cursor.isAfterLast()) {
                                    result = readMoveTrackPoints(cursor);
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
                return findStrongestSince();
            }
        }.execute();
    }

    /**
     * Returns every row as MoveTrackPoints in the order the query yields them; on an empty table
     * or a failed query the list is empty, never null, and an exception mid-read leaves the rows
     * read before it.
     */
    public ArrayList findMoveTrackPointByAll() {
        return (ArrayList) new AbstractDatabaseAgent.SqlTask(this) {
            private ArrayList findAll() {
                ArrayList result = new ArrayList();
                Cursor cursor = null;
                try {
                    try {
                        cursor = db.query(TABLE_NAME, READ_COUMNS, null, null,
                                null, null, null);
                    } finally {
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                // Walks from the first row until past the last, converting each
                                // one through readMoveTrackPoints.
                                while (!cursor.isAfterLast()) {
                                    result.add(readMoveTrackPoints(cursor));
                                    cursor.moveToNext();
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return result;
            }

            @Override
            protected Object doExecute() {
                return findAll();
            }
        }.execute();
    }

    /**
     * Does the same drop and recreate as reCreateMoveTrackPoints, but errors are printed and
     * swallowed, and this void method discards the Boolean that recreateTable returns.
     */
    public void clearDataBase() {
        new AbstractDatabaseAgent.SqlTask(this) {
            private Boolean recreateTable() {
                try {
                    db.execSQL(DROP_TABLE);
                    db.execSQL(CREATE_TABLE);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected Object doExecute() {
                return recreateTable();
            }
        }.execute();
    }
}
