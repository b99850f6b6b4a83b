/*
 * Stores beacon check-in records in an SQLite table named checked_state and reports which beacon
 * keys checked in during the last three minutes. Callers get one shared instance through
 * getInstance, which also replaces the static context that openSQLiteDatabase passes to
 * CacheDbOpenHelper. Each public method wraps its SQL in an anonymous SqlTask whose doExecute
 * works on the inherited db field, and the method casts the result of execute back to its own
 * return type.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.model.CheckedState;

import java.util.HashMap;

public class CheckedStateDatabases extends AbstractDatabaseAgent {

    private static CheckedStateDatabases instance = null;
    /**
     * Overwritten on every getInstance call, so the database is opened with the most recently
     * supplied context.
     */
    private static Context mContext;

    protected static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS checked_state(" +
                    "indexId INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "beaconkey TEXT," +
                    "state INTEGER," +
                    "checkintime LONG"+
                    ");";

    /**
     * The order matters because findCheckedStateByTime reads the cursor by position: 0 indexId, 1
     * beaconkey, 2 state, 3 checkintime.
     */
    protected static String[] READ_COLUMNS = { "indexId", "beaconkey","state","checkintime" };

    protected static final String DROP_TABLE = "DROP TABLE IF EXISTS checked_state";

    private CheckedStateDatabases(){
    }

    public static CheckedStateDatabases getInstance(Context context){
        mContext=context;
        if(instance == null){
            instance = new CheckedStateDatabases();
        }
        return instance;
    }

    @Override
    protected SQLiteDatabase openSQLiteDatabase() {
        SQLiteDatabase db = null;
        CacheDbOpenHelper dbOpenHelper = CacheDbOpenHelper.getDbOpenHelper(mContext);
        // If opening fails, the stack trace is printed and null is returned instead of an open
        // database.
        try{
            db = dbOpenHelper.getWritableDatabase();
        }catch (Exception e){
            e.printStackTrace();
        }
        return db;
    }



    public boolean addBeaconChecked(final CheckedState checkedBeacon){
        boolean result = (boolean) new SqlTask(this){
            @Override
            protected Object doExecute() {
                ContentValues values = new ContentValues();
                values.put("beaconkey", checkedBeacon.getBeaconKey());
                values.put("state",checkedBeacon.getState());
                values.put("checkintime",checkedBeacon.getCheckInTime());

                long id = db.insert("checked_state",null,values);
                // SQLiteDatabase.insert returns -1 on error and the new row id otherwise, so this
                // reports whether a row was written.
                if(id > 0L){
                    return true;
                }else{
                    return false;
                }
            }
        }.execute();

        return result;
    }


    public boolean removeBeaconChecked(final String beaconKey){
        boolean result = (boolean) new SqlTask(this){
            @Override
            protected Object doExecute() {
                String whereClause = "beaconkey = ?";
                // Removes every row with this key, so duplicate check-ins all go at once; the
                // result is true when at least one row was deleted.
                int affactedCount = db.delete("checked_state",whereClause,new String[]{ String.valueOf(beaconKey) });
                if(affactedCount > 0){
                    return true;
                }else{
                    return false;
                }
            }
        }.execute();

        return result;
    }

    public HashMap findCheckedStateByTime(){
        HashMap result = (HashMap) new SqlTask(this){
            @Override
            protected Object doExecute() {
                HashMap<String,Boolean> checkedStates = new HashMap<String,Boolean>();
                Cursor cur = null;;
                try{
                    long currentTime = System.currentTimeMillis();
                    // The cutoff is three minutes in milliseconds, 180,000: with a current time of
                    // 1,000,000 the cutoff is 820,000, and rows with checkintime of 820,000 or
                    // more match.
                    long timeMininus3Minites = currentTime - 3 * 60 * 1000;
                    String whereParam =  "checkintime >= " + timeMininus3Minites;
                    cur = db.query("checked_state",CheckedStateDatabases.READ_COLUMNS,whereParam,null,null,null,null);
                    if(cur != null && cur.getCount() > 0){
                        cur.moveToFirst();
                        while(!cur.isAfterLast()){
                            CheckedState checkedState = new CheckedState();
                            checkedState.setIndexId(cur.getInt(0));
                            checkedState.setBeaconKey(cur.getString(1));
                            checkedState.setCheckInTime(cur.getLong(3));
                            checkedState.setState(cur.getInt(2));
                            // Keying by beacon key collapses repeated check-ins into a single
                            // entry, and the stored value is always true.
                            checkedStates.put(checkedState.getBeaconKey(),true);
                            cur.moveToNext();
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(cur != null) {
                        cur.close();
                    }
                }

                return checkedStates;
            }
        }.execute();

        return result;
    }

}
