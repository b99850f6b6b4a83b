/*
 * Stores beacon records in a SQLite table named beacons and reads them back as Beacon objects.
 * Each public operation builds a small SqlTask subclass, calls execute(), and casts the Object it
 * returns to Boolean, Beacon or HashMap. Each task's doExecute runs its SQL through the task's db
 * and uses the agent's readBeaconToCursor or toContentValues to convert between rows and beans.
 * readBeaconToCursor reads columns by position, so the READ_COUMNS projection and the *_INDEX
 * constants must stay in the same order. The single shared instance keeps the most recent Context
 * in a static field, which openSQLiteDatabase passes to CacheDbOpenHelper.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.model.Beacon;

import java.util.HashMap;
import java.util.Locale;
import com.galronor.beacon.util.PublicMethod;

public class BeaconDatabaseAgent extends AbstractDatabaseAgent {

    public static final String TABLE_NAME = "beacons";

    public static final String BEACON_INDEX = "indexId";
    public static final String BEACON_ID = "id";
    public static final String BEACON_SHOPID = "shopid";
    public static final String BEACON_BUILDINGID = "buildingid";
    public static final String BEACON_HEIGHT = "height";
    public static final String BEACON_FLOOR = "floor";
    public static final String BEACON_MINOR = "minor";
    public static final String BEACON_DAMPFACTOR = "dampfactor";
    public static final String BEACON_AREAID = "areaid";
    public static final String BEACON_RXP = "rxp";
    public static final String BEACON_UUID = "uuid";
    public static final String BEACON_GEOPOINTX = "geopointx";
    public static final String BEACON_GEOPOINTY = "geopointy";
    public static final String BEACON_MAJOR = "major";
    public static final String BEACON_RANGEAREAID = "rangeareaid";
    public static final String BEACON_LASTUPDATE = "last_update";
    public static final String BEACON_VENDOR_AREAID = "vendorareaid";
    public static final String BEACON_VENDOR_SHOPID = "vendorshopid";
    public static final String BEACON_POSITIONID = "positionId";
    public static final String BEACON_APPID = "appid";
    public static final String BEACON_RANGE = "range";

    /**
     * These positions follow READ_COUMNS, not the column order of CREATE_TABLE. For example, major
     * is column 13 here because the projection lists it after geopointy, while the table declares
     * it right after minor.
     */
    public static final int BEACON_INDEX_INDEX = 0;
    public static final int BEACON_ID_INDEX = 1;
    public static final int BEACON_SHOPID_INDEX = 2;
    public static final int BEACON_BUILDINGID_INDEX = 3;
    public static final int BEACON_HEIGHT_INDEX = 4;
    public static final int BEACON_FLOOR_INDEX = 5;
    public static final int BEACON_MINOR_INDEX = 6;
    public static final int BEACON_DAMPFACTOR_INDEX = 7;
    public static final int BEACON_AREAID_INDEX = 8;
    public static final int BEACON_RXP_INDEX = 9;
    public static final int BEACON_UUID_INDEX = 10;
    public static final int BEACON_GEOPOINTX_INDEX = 11;
    public static final int BEACON_GEOPOINTY_INDEX = 12;
    public static final int BEACON_MAJOR_INDEX = 13;
    public static final int BEACON_RANGEAREAID_INDEX = 14;
    public static final int BEACON_LASTUPDATE_INDEX = 15;
    public static final int BEACON_VENDOR_AREAID_INDEX = 16;
    public static final int BEACON_VENDOR_SHOPID_INDEX = 17;
    public static final int BEACON_POSITIONID_INDEX = 18;
    public static final int BEACON_APPID_INDEX = 19;
    public static final int BEACON_RANGE_INDEX = 20;

    /**
     * IF NOT EXISTS leaves an existing table as it is, so changing this statement does not alter a
     * table already on the device unless DROP_TABLE runs first. indexId is the AUTOINCREMENT key
     * that SQLite assigns on insert.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            BEACON_INDEX + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            BEACON_ID + " LONG," +
            BEACON_SHOPID + " TEXT," +
            BEACON_BUILDINGID + " TEXT," +
            BEACON_HEIGHT + " FLOAT," +
            BEACON_FLOOR + " TEXT," +
            BEACON_MINOR + " INTEGER," +
            BEACON_MAJOR + " INTEGER," +
            BEACON_DAMPFACTOR + " INTEGER," +
            BEACON_AREAID + " INTEGER," +
            BEACON_RXP + " INTEGER," +
            BEACON_UUID + " TEXT," +
            BEACON_GEOPOINTX + " DOUBLE," +
            BEACON_GEOPOINTY + " DOUBLE," +
            BEACON_RANGEAREAID + " INTEGER," +
            BEACON_LASTUPDATE + " LONG," +
            BEACON_VENDOR_AREAID + " LONG," +
            BEACON_VENDOR_SHOPID + " LONG," +
            BEACON_POSITIONID + " TEXT," +
            BEACON_APPID + " TEXT," +
            BEACON_RANGE + " DOUBLE" +
            ");";

    /**
     * Every query that is later read by readBeaconToCursor uses this projection. Adding, removing
     * or reordering an entry means updating the matching *_INDEX constant.
     */
    public static final String[] READ_COUMNS = new String[]{
            BEACON_INDEX, BEACON_ID, BEACON_SHOPID, BEACON_BUILDINGID, BEACON_HEIGHT, BEACON_FLOOR, BEACON_MINOR,
            BEACON_DAMPFACTOR, BEACON_AREAID, BEACON_RXP, BEACON_UUID, BEACON_GEOPOINTX, BEACON_GEOPOINTY,
            BEACON_MAJOR, BEACON_RANGEAREAID, BEACON_LASTUPDATE, BEACON_VENDOR_AREAID, BEACON_VENDOR_SHOPID, BEACON_POSITIONID,
            BEACON_APPID, BEACON_RANGE};

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Created on the first getInstance call and shared after that. mContext is replaced on every
     * call.
     */
    private static BeaconDatabaseAgent instance = null;
    private static Context mContext = null;

    private BeaconDatabaseAgent() {

    }

    /**
     * Each call stores pContext, even when the instance already exists, so openSQLiteDatabase uses
     * the context from the latest call.
     */
    public static BeaconDatabaseAgent getInstance(final Context pContext) {
        mContext = pContext;
        if (instance == null) {
            instance = new BeaconDatabaseAgent();
        }
        return instance;
    }

    /**
     * True only when the insert returned a row id above zero; see AddBeaconTask.
     */
    public boolean addBeacon(final Beacon beacon) {
        return (Boolean) new AddBeaconTask(this, this, beacon).execute();
    }

    /**
     * Deletes the beacons of a range area that have no app id.
     *
     * @param rangeAreaId
     */
    public boolean deleteBeaconByRangeAreaId(final long rangeAreaId) {
        // Returns true whenever the delete ran without an exception, even if no row matched.
        return (Boolean) new DeleteBeaconByRangeAreaIdTask(this, this, rangeAreaId).execute();
    }

    /**
     * Deletes every row with this app id. The number of deleted rows is not checked, so the result
     * only reports whether the delete ran without an exception.
     */
    public boolean deleteBeaconByAppId(final String appId) {
        return (Boolean) new DeleteBeaconByAppIdTask(this, this, appId).execute();
    }

    /**
     * True when at least one stored row has exactly this app id. A failed query also gives false.
     */
    public boolean getContainAppId(final String appId) {
        return (Boolean) new ContainAppIdTask(this, this, appId).execute();
    }

    /**
     * find Beacon by BeaconId If not found return null
     *
     * @param beaconId
     */
    public Beacon findBeaconByBeaconId(final long beaconId) {
        // Only the first matching row is returned, because the query is limited to one row.
        return (Beacon) new FindBeaconByBeaconIdTask(this, this, beaconId).execute();
    }

    /**
     * find Beacon by uuid, Major and minor If not found return null
     *
     * @param uuid
     * @param major
     * @param minor
     */
    public Beacon findBeaconByMajorAndMinor(final String uuid, final int major, final int minor) {
        // The task constructor takes major, minor, uuid in a different order from this method's
        // parameters.
        return (Beacon) new FindBeaconByMajorAndMinorTask(this, this, major, minor, uuid).execute();
    }

    /**
     * Keyed by upper-cased "UUID:major:minor"; see FindBeaconByAllTask.
     */
    public HashMap findBeaconByAll() {
        // Maps String keys to Beacon values. When two rows share a key, the row read later
        // replaces the earlier one.
        return (HashMap) new FindBeaconByAllTask(this, this).execute();
    }

    @Override
    protected SQLiteDatabase openSQLiteDatabase() {
        // The helper is built from the context stored by the most recent getInstance call.
        CacheDbOpenHelper dbOpenHelper = CacheDbOpenHelper.getDbOpenHelper(mContext);
        SQLiteDatabase db = null;
        try {
            // If opening fails, the stack trace is printed and null is returned instead of an
            // exception being thrown.
            db = dbOpenHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * The cursor must already be on a row and must have been queried with READ_COUMNS, because
     * each value is read by position. The geopoint and range columns are read with getFloat, so
     * values are narrowed to float precision.
     */
    public Beacon readBeaconToCursor(Cursor c) {
        Beacon beacon = new Beacon();
        beacon.setIndex(c.getLong(BEACON_INDEX_INDEX));
        beacon.setId(c.getLong(BEACON_ID_INDEX));
        beacon.setShopid(c.getString(BEACON_SHOPID_INDEX));
        beacon.setBuildingid(c.getString(BEACON_BUILDINGID_INDEX));
        beacon.setHeight(c.getFloat(BEACON_HEIGHT_INDEX));
        beacon.setFloor(c.getInt(BEACON_FLOOR_INDEX));
        beacon.setMinor(c.getInt(BEACON_MINOR_INDEX));
        beacon.setDampfactor(c.getInt(BEACON_DAMPFACTOR_INDEX));
        beacon.setAreaid(c.getInt(BEACON_AREAID_INDEX));
        beacon.setRxp(c.getInt(BEACON_RXP_INDEX));
        beacon.setUuid(c.getString(BEACON_UUID_INDEX));
        beacon.setX(c.getFloat(BEACON_GEOPOINTX_INDEX));
        beacon.setY(c.getFloat(BEACON_GEOPOINTY_INDEX));
        beacon.setMajor(c.getInt(BEACON_MAJOR_INDEX));
        beacon.setRangeareaid(c.getLong(BEACON_RANGEAREAID_INDEX));
        beacon.setUpdateTime(c.getLong(BEACON_LASTUPDATE_INDEX));
        beacon.setVendorAreaId(c.getLong(BEACON_VENDOR_AREAID_INDEX));
        beacon.setVendorShopId(c.getLong(BEACON_VENDOR_SHOPID_INDEX));
        beacon.setPositionId(c.getString(BEACON_POSITIONID_INDEX));
        beacon.setAppId(c.getString(BEACON_APPID_INDEX));
        beacon.setRange(c.getFloat(BEACON_RANGE_INDEX));

        return beacon;
    }

    /**
     * indexId is left out so that SQLite assigns it. The uuid is stored as given, with its case
     * unchanged; FindBeaconByMajorAndMinorTask compares it upper-cased.
     */
    public ContentValues toContentValues(Beacon bean) {
        ContentValues cv = new ContentValues();
        cv.put(BEACON_ID, bean.getId());
        cv.put(BEACON_SHOPID, bean.getShopid());
        cv.put(BEACON_BUILDINGID, bean.getBuildingid());
        // Height and both geopoints are stored as Float values, which is also the precision
        // readBeaconToCursor reads them back with.
        cv.put(BEACON_HEIGHT, Float.valueOf(bean.getHeight()));
        cv.put(BEACON_FLOOR, bean.getFloor());
        cv.put(BEACON_MINOR, bean.getMinor());
        cv.put(BEACON_DAMPFACTOR, bean.getDampfactor());
        cv.put(BEACON_AREAID, bean.getAreaid());
        cv.put(BEACON_RXP, bean.getRxp());
        cv.put(BEACON_UUID, bean.getUuid());
        cv.put(BEACON_GEOPOINTX, Float.valueOf(bean.getX()));
        cv.put(BEACON_GEOPOINTY, Float.valueOf(bean.getY()));
        cv.put(BEACON_MAJOR, bean.getMajor());
        cv.put(BEACON_RANGEAREAID, bean.getRangeareaid());
        cv.put(BEACON_LASTUPDATE, bean.getUpdateTime());
        cv.put(BEACON_VENDOR_AREAID, bean.getVendorAreaId());
        cv.put(BEACON_VENDOR_SHOPID, bean.getVendorShopId());
        cv.put(BEACON_POSITIONID, bean.getPositionId());
        cv.put(BEACON_APPID, bean.getAppId());
        cv.put(BEACON_RANGE, bean.getRange());
        return cv;
    }

    static class AddBeaconTask extends AbstractDatabaseAgent.SqlTask {
      /**
       * Holds the same object as parentAgent, but typed as BeaconDatabaseAgent so the task can
       * call toContentValues.
       */
      final BeaconDatabaseAgent agent;
      private final Beacon beacon;
      AddBeaconTask(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, Beacon beacon)
      {
        super(parentAgent);
        this.agent = agent;
        this.beacon = beacon;
      }

      @Override
      protected Object doExecute()
      {
        ContentValues values = this.agent.toContentValues(this.beacon);
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise. Ids from this
        // AUTOINCREMENT key start at 1, so a result above zero means a row was written.
        if (this.db.insert("beacons", null, values) > 0L) {
          return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
      }
    }

    /**
     * Deletes the beacons of a range area that have no app id.
     */
    static class DeleteBeaconByRangeAreaIdTask extends AbstractDatabaseAgent.SqlTask {
      final BeaconDatabaseAgent agent;
      private final long rangeAreaId;

      DeleteBeaconByRangeAreaIdTask(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, long rangeAreaId)
      {
        super(parentAgent);
        this.agent = agent;
        this.rangeAreaId = rangeAreaId;
      }

      private Boolean deleteByRangeAreaId()
      {
        try
        {
          // rangeAreaId is a long, so the concatenated clause contains only its digits. For
          // example, 7 gives "rangeareaid = 7 and appid = ''". The appid = '' test matches only
          // empty strings, so rows whose appid is NULL are kept.
          String str = "rangeareaid = " + this.rangeAreaId + " and " + "appid" + " = " + "''";
          // The count of deleted rows is discarded, so true means only that no exception was
          // thrown.
          this.db.delete("beacons", str, null);
          return Boolean.valueOf(true);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return Boolean.valueOf(false);
      }

      @Override
      protected Object doExecute()
      {
        return deleteByRangeAreaId();
      }
    }

    static class DeleteBeaconByAppIdTask extends AbstractDatabaseAgent.SqlTask {
      final BeaconDatabaseAgent agent;
      private final String appId;

       DeleteBeaconByAppIdTask(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, String appId)
      {
        super(parentAgent);
        this.agent = agent;
        this.appId = appId;
      }

      private Boolean deleteByAppId()
      {
        try
        {
          // String.valueOf turns a null appId into the text "null", so a null argument deletes
          // only rows whose appid is that text.
          this.db.delete("beacons", "appid = ?", new String[]{String.valueOf(this.appId)});
          return Boolean.valueOf(true);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        return Boolean.valueOf(false);
      }

      @Override
      protected Object doExecute()
      {
        return deleteByAppId();
      }
    }

    static class ContainAppIdTask extends AbstractDatabaseAgent.SqlTask {
        final BeaconDatabaseAgent agent;
        private final String appId;

        ContainAppIdTask(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, String appId) {
            super(parentAgent);
            this.agent = agent;
            this.appId = appId;
        }

        private Boolean containsAppId() {
            Cursor cursor = null;
            try {
                // The limit "0,1" means offset 0 and at most one row, which is all that is needed
                // to know whether the id exists.
                cursor = this.db.query("beacons", new String[]{"appid"}, "appid = ?", new String[]{this.appId}, null, null, null, "0,1");
                if ((cursor != null) && (cursor.getCount() > 0)) {
                    return Boolean.valueOf(true);
                }
                return Boolean.valueOf(false);
            } catch (Exception e) {
                e.printStackTrace();
                // Errors are reported as false, the same result as an app id that is not present.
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

    /**
     * Reads all beacons into a map keyed by "UUID:major:minor"; the map is empty if nothing could be read.
     */
    static class FindBeaconByAllTask extends AbstractDatabaseAgent.SqlTask {
      final BeaconDatabaseAgent agent;

      FindBeaconByAllTask(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent){
        super(parentAgent);
        this.agent = agent;
      }

      private HashMap findAll()
      {
        HashMap map = new HashMap();
        Cursor cursor = null;
        try
        {
          // Passing no selection reads every row in the table.
          cursor = this.db.query("beacons", BeaconDatabaseAgent.READ_COUMNS, null, null, null, null, null, null);
          if ((cursor != null) && (cursor.getCount() > 0))
          {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
              Beacon beacon = this.agent.readBeaconToCursor(cursor);
              // The uuid is upper-cased with Locale.ENGLISH so the key does not depend on the
              // device locale. For example, uuid "ab-cd" with major 1 and minor 2 gives
              // "AB-CD:1:2". A row with a null uuid throws here and ends the loop.
              String str = beacon.getUuid().toUpperCase(Locale.ENGLISH) + ":" + beacon.getMajor() + ":" + beacon.getMinor();
              map.put(str, beacon);
              cursor.moveToNext();
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // Returns whatever was collected before the failure, so after an error the map can be
          // partly filled rather than empty.
          return map;
        }
        finally
        {
          if (cursor != null) {
            cursor.close();
          }
        }
        return map;
      }

      @Override
      protected Object doExecute()
      {
        return findAll();
      }
    }

    /**
     * find Beacon by BeaconId If not found return null
     */

    static class FindBeaconByBeaconIdTask extends AbstractDatabaseAgent.SqlTask {
      /**
       * Kept so the task can call readBeaconToCursor on the found row.
       */
      final BeaconDatabaseAgent agent;
      private final long beaconId;

      FindBeaconByBeaconIdTask(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, long beaconId){
        super(parentAgent);
        this.agent = agent;
        this.beaconId = beaconId;
      }

      private Beacon findByBeaconId()
      {
        Cursor cursor = null;
        try
        {
          // The id is written as a quoted literal. For example, beaconId 42 gives "id = '42'".
          String str = "id" + " = '" + this.beaconId + "'";
          // The limit "0,1" returns at most the first matching row.
          cursor = this.db.query("beacons", BeaconDatabaseAgent.READ_COUMNS, str, null, null, null, null, "0,1");
          if ((cursor != null) && (cursor.getCount() > 0))
          {
            cursor.moveToFirst();
            return this.agent.readBeaconToCursor(cursor);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return null;
        }
        finally
        {
          if (cursor != null) {
            cursor.close();
          }
        }
        // Reached when the query finds no row, so callers get null for a missing id.
        return null;
      }

      @Override
      protected Object doExecute()
      {
        return findByBeaconId();
      }
    }

    /**
     * find Beacon by uuid, Major and minor If not found return null
     */
    static class FindBeaconByMajorAndMinorTask extends AbstractDatabaseAgent.SqlTask {
      final BeaconDatabaseAgent agent;
      private final int major;
      private final int minor;
      private final String uuid;

      /**
       * Takes major and minor before uuid, unlike findBeaconByMajorAndMinor, which takes uuid
       * first.
       */
      FindBeaconByMajorAndMinorTask(BeaconDatabaseAgent agent, AbstractDatabaseAgent parentAgent, int major, int minor, String uuid){
        super(parentAgent);
        this.agent = agent;
        this.major = major;
        this.minor = minor;
        this.uuid = uuid;
      }

      private Beacon findByMajorAndMinor()
      {
        // The uuid is upper-cased before matching, and so is the stored one, whose case is kept as
        // given. A null uuid throws here, outside the try, so it is not turned into a null result.
        String str = "major" + " = " + this.major + " and " + "minor" + " = " + this.minor + " and " + "upper(uuid)" + " = '" + PublicMethod.toSqlParam(this.uuid.toUpperCase(Locale.ENGLISH)) + "'";
        // Declared outside the try so the finally block can close it.
        Cursor cursor = null;
        try
        {
          // major and minor are ints and are concatenated directly into the clause. The uuid part
          // goes through PublicMethod.toSqlParam before it is quoted.
          cursor = this.db.query("beacons", BeaconDatabaseAgent.READ_COUMNS, str, null, null, null, null, "0,1");
          if ((cursor != null) && (cursor.getCount() > 0))
          {
            cursor.moveToFirst();
            return this.agent.readBeaconToCursor(cursor);
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return null;
        }
        finally
        {
          if (cursor != null) {
            cursor.close();
          }
        }
        // No matching row gives null. A query error gives null too, through the catch above.
        return null;
      }

      @Override
      protected Object doExecute()
      {
        return findByMajorAndMinor();
      }
    }
}
