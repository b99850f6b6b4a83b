/*
 * Stores beacon checkpoints in one SQLite table and reads them back as CheckPoint objects, each
 * carrying an Area built from the same row. Every public query or update wraps its SQL in an
 * anonymous SqlTask, whose doExecute body works on the inherited db handle, and casts what
 * execute() hands back. Rows are written through toContentValues and read through readCheckPoint,
 * which relies on the column order fixed by READ_COUMNS. Check-in state is kept as 1 for checked
 * in and 2 for not, and several updates change it by area, parent area or a list of areas.
 */
package com.galronor.beacon.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galronor.beacon.model.Area;
import com.galronor.beacon.model.CheckPoint;

import java.util.ArrayList;

public class CheckPointsDatabaseAgent extends AbstractDatabaseAgent {
	
	// Range 相关的列名和位置索引：
	public static final String CHECKPOINT_RANGE="range";
	public static final int CHECKPOINT_RANG_INDEX=8;
	public static final String CHECKPOINT_REF2="ref2";
	public static final int CHECKPOINT_REF2_INDEX=9;
	public static final String CHECKPOINT_REF1="ref1";
	public static final int CHECKPOINT_REF1_INDEX=10;
	public static final String CHECKPOINT_RANGEAREAID="rangeareaid";
	public static final int CHECKPOINT_RANGEAREAID_INDEX=11;
	// 第三个参考信标，如果没有则为0
	public static final String CHECKPOINT_REF3="ref3";
	public static final int CHECKPOINT_REF3_INDEX=12;
	public static final String CHECKPOINT_REF3POS="ref3pos";	
	public static final int CHECKPOINT_REF3POS_INDEX=13;
	// 是否签到：1 为已签到，2 为未签到
	public static final String CHECKPOINT_ISCHECKIN="ischeckin";
	public static final int CHECKPOINT_ISCHECKIN_INDEX=14;
	public static final String CHECKPOINT_PARENTAREAID= "parentareaid";
	public static final int CHECKPOINT_PARENTAREAID_INDEX=15;
	public static final String CHECKPOINT_DETAILID= "detailid";
	public static final int CHECKPOINT_DETAILID_INDEX=16;

	// 构造CheckPoint 表存放参数和位置索引：
	public static final String CHECKPOINT_INDEX="indexId";
	/**
	 * Each *_INDEX constant here and above is the position of its column in READ_COUMNS, so it is
	 * valid only for cursors queried with that array.
	 */
	public static final int CHECKPOINT_INDEX_INDEX=0;
	public static final String CHECKPOINT_RSSICOMPENSATE="rssi_compensate";
	public static final int CHECKPOINT_RSSICOMPENSATE_INDEX=1;
	public static final String CHECKPOINT_AREATYPE="areatype";
	public static final int CHECKPOINT_AREATYPE_INDEX=2;
	public static final String CHECKPOINT_AREAID="areaid";
	public static final int CHECKPOINT_AREAID_INDEX=3;
	public static final String CHECKPOINT_AREANAME="areaname";
	public static final int CHECKPOINT_AREANAME_INDEX=4;
	public static final String CHECKPOINT_REF2POS="ref2pos";
	public static final int CHECKPOINT_REF2POS_INDEX=5;
	public static final String CHECKPOINT_REF1POS= "ref1pos";
	public static final int CHECKPOINT_REF1POS_INDEX=6;
	public static final String CHECKPOINT_CP= "cp";
	public static final int CHECKPOINT_CP_INDEX=7;
	
	public static final String TABLE_NAME = "checkpoint";
	
	/**
	 * Column order in this statement matches READ_COUMNS and the *_INDEX constants; indexId is
	 * filled by AUTOINCREMENT, so inserts never supply it.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS checkpoint("
								         +"indexId INTEGER PRIMARY KEY AUTOINCREMENT,"
										 +"rssi_compensate TEXT,"
										 +"areatype TEXT,"
										 +"areaid TEXT," 
										 +"areaname FLOAT," 
										 +"ref2pos TEXT," 
										 +"ref1pos INTEGER," 
										 +"cp INTEGER,"
									  	 +"range INTEGER,"
										 +"ref2 INTEGER," 
										 +"ref1 INTEGER,"
										 +"rangeareaid TEXT," 
										 +"ref3 INTEGER," 		// 若没有则为0
										 +"ref3pos TEXT,"
										 +"ischeckin TEXT," 
										 +"parentareaid LONG,"  //  父区域 ID
										 +"detailid LONG"		//  详细信息ID
										 +")";
	
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS checkpoint";

	/**
	 * The order of this array sets the cursor positions that readCheckPoint reads by literal
	 * index, so inserting or reordering a name shifts every field it maps.
	 */
	public static final String[] READ_COUMNS = new String[]{
		CHECKPOINT_INDEX,
		CHECKPOINT_RSSICOMPENSATE,
		CHECKPOINT_AREATYPE,
		CHECKPOINT_AREAID,
		CHECKPOINT_AREANAME,
		CHECKPOINT_REF2POS,
		CHECKPOINT_REF1POS,
		CHECKPOINT_CP,
		CHECKPOINT_RANGE,
		CHECKPOINT_REF2,
		CHECKPOINT_REF1,
		CHECKPOINT_RANGEAREAID,
		CHECKPOINT_REF3,
		CHECKPOINT_REF3POS,
		CHECKPOINT_ISCHECKIN,
		CHECKPOINT_PARENTAREAID,
		CHECKPOINT_DETAILID
	};
	
	private static CheckPointsDatabaseAgent instance = null;
	/**
	 * Static and replaced on every getInstance call, so openSQLiteDatabase always uses the most
	 * recently passed context.
	 */
	private static Context mContext = null;
	
	private CheckPointsDatabaseAgent() {};
	
	/**
	 * Creates the single agent on first call only; later calls return the same object but still
	 * overwrite the stored context.
	 */
	public static CheckPointsDatabaseAgent getInstance(Context context) {
		mContext = context;
		if(instance == null) {
			instance = new CheckPointsDatabaseAgent();
		}
		return instance;
	}
	
	public boolean addCheckPoint(final CheckPoint checkpoint) {
		return (Boolean) new SqlTask(this) {

			@Override
			protected Object doExecute() {
				ContentValues values = toContentValues(checkpoint);
				// insert returns the new row id, or -1 on failure, so only a positive id counts as
				// success.
				long id = db.insert(TABLE_NAME, null, values);
				return (id > 0) ? true : false;
			}
		}.execute();
	}
	
	/**
	 *  根据 rangeareaid 删除数据库中相关的检查点
	 * */
	public boolean deleteCheckByRangeAreaId(final long rangeAreaId) {
		return (Boolean) new SqlTask(this) {
			private Boolean deleteByRangeAreaId() {
				Boolean bRet = false;
				try {
					// The id is appended as a number, giving for example "rangeareaid=42".
					String whereClause = CHECKPOINT_RANGEAREAID + "=" + rangeAreaId;
					db.delete(TABLE_NAME, whereClause, null);
					// Set whether or not any row matched, so false comes back only when delete
					// throws.
					bRet = true;
				}catch (Exception e) {
					e.printStackTrace();
					bRet = false;
				}
				return bRet;
			}
			@Override
			protected Object doExecute() {
				return deleteByRangeAreaId();
			}
		}.execute();
	}
	
	/**
	 * Returns one Long[3] per row, {areaid, cp, 0}; the third slot always starts at zero. An empty
	 * table gives an empty list.
	 */
	public ArrayList findCheckAreaIdAndBeaconIdByAll() {
		return (ArrayList) new SqlTask(this) {
			
			private ArrayList queryAreaIdAndCp() {
				Cursor cursor = null;
				ArrayList areaIds = new ArrayList();
				try {
					cursor = db.query(TABLE_NAME, new String[]{
										CHECKPOINT_AREAID,
										CHECKPOINT_CP,
									}, null, null, null,null, null);
					if(cursor != null && cursor.getCount() > 0) {
						Long[] rels = null;
						for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
							rels = new Long[3];
							rels[0] = cursor.getLong(0);
							rels[1] = cursor.getLong(1);
							// Casting the double literal 0.00 to long yields 0L, which autoboxes
							// into the Long slot.
							rels[2] = (long) 0.00;
							areaIds.add(rels);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
				
				return areaIds;
			}
			
			@Override
			protected Object doExecute() {
				return queryAreaIdAndCp();
			}
		}.execute();
	}
	
	public ArrayList findCheckPointByAll() {
		return (ArrayList) new SqlTask(this) {
			private ArrayList queryAll() {
				ArrayList rets = new ArrayList();
				Cursor cursor = null;
				try {
					cursor = db.query(TABLE_NAME, READ_COUMNS, null, null, null,
										null, null);
					if(cursor != null && cursor.getCount() > 0) {
						for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
							// readCheckPoint expects the cursor to hold the READ_COUMNS columns,
							// which this query requests.
							rets.add(readCheckPoint(cursor));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
				return rets;
			}
			
			@Override
			protected Object doExecute() {
				return queryAll();
			}
		}.execute();
	}
	
	public ArrayList findCheckPointByAreaId(final long areaId) {
		return (ArrayList) new SqlTask(this) {
		private ArrayList queryByAreaId() {
			Cursor cursor = null;
			ArrayList ret = new ArrayList();
			
			try {
				// With areaId 5 the filter becomes "areaid = 5"; no matching row leaves the
				// returned list empty.
				String whereClause = CHECKPOINT_AREAID + " = " + areaId;
				cursor = db.query(TABLE_NAME, READ_COUMNS, 
									whereClause, null, null, null, null);
				if(cursor != null && cursor.getCount() > 0) {
					for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
						ret.add(readCheckPoint(cursor));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			
			return ret;
		}
		@Override
		protected Object doExecute() {
			return queryByAreaId();
		}

		}.execute();
	}
	
	/**
	 * Returns the first checkpoint that uses the beacon as its main beacon or as any of its three
	 * references, or null when none match or the query throws.
	 */
	public CheckPoint findCheckPointByBeaconId(final long beaconId) {
		return  (CheckPoint) new SqlTask(this) {
			
			private CheckPoint findByBeaconId() {
				Cursor cursor = null;
				CheckPoint ret = null;
				try {
					// For beaconId 7 the clause reads "cp = 7 or ref1 = 7 or ref2 = 7 or ref3 =
					// 7". Since a missing third reference is stored as 0, a beaconId of 0 matches
					// every checkpoint without one.
					String whereClause = CHECKPOINT_CP + " = " + beaconId + String.format(" or %s = %s or %s = %s or %s = %s", CHECKPOINT_REF1, beaconId,
							CHECKPOINT_REF2, beaconId, CHECKPOINT_REF3, beaconId);				
					cursor = db.query(TABLE_NAME, READ_COUMNS, 
										whereClause, null, null, null, null);
					if(cursor != null && cursor.getCount() > 0) {
						for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
							// Only the first row is kept; which row is first is not fixed, as the
							// query has no ordering.
							ret = readCheckPoint(cursor);
							break;
						}
					}				
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
				
				return ret;
			}
			
			@Override
			protected Object doExecute() {
				return findByBeaconId();
			}
		}.execute();
	}
	
	// 查找指定 rangeareaid 下所有已签到记录的区域ID。
	public ArrayList getCurrentCheckIn(final long rangeAreaId) {
		// Returns the areaid values, as Long, of rows in the given range area whose ischeckin is
		// 1; rows marked 2 are left out.
		return (ArrayList) new SqlTask(this) {
			private ArrayList queryCheckInAreaIds() {
				Cursor cursor = null;
				ArrayList ret = new ArrayList();
				
				try {
					// With rangeAreaId 3 the filter becomes "rangeareaid = 3 and ischeckin = 1".
					String whereClause = CHECKPOINT_RANGEAREAID + " = " + rangeAreaId 
							+ " and "+CHECKPOINT_ISCHECKIN+" = 1";
					cursor = db.query(TABLE_NAME, new String[]{
							CHECKPOINT_AREAID
								}, whereClause, null, null, null, null);
					if(cursor != null && cursor.getCount() > 0) {
						for(cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
							ret.add(cursor.getLong(0));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}

				return ret;
			}
			
			@Override
			protected Object doExecute() {
				return queryCheckInAreaIds();
			}
		}.execute();
	}
	
	@Override
	protected SQLiteDatabase openSQLiteDatabase() {
		CacheDbOpenHelper _openHelper = CacheDbOpenHelper.getDbOpenHelper(mContext);
		SQLiteDatabase db = null;
		try {
			db = _openHelper.getWritableDatabase();
		} catch (Exception e) {
			// If opening for writing throws, a read-only handle is returned, so later inserts,
			// updates or deletes through it will fail.
			db = _openHelper.getReadableDatabase();
		}
		return db;
	}

	/**
	 * Reads by literal position, which must agree with READ_COUMNS; an exception part way is
	 * caught and the partly filled CheckPoint is still returned.
	 */
	public CheckPoint readCheckPoint(Cursor cursor) {
		CheckPoint checkPoint = new CheckPoint();
		
		try {
			// Positions map as 0 indexId, 7 cp, 10 ref1, 6 ref1pos, 9 ref2, 5 ref2pos, 12 ref3, 13
			// ref3pos, 3 areaid, 8 range, 1 rssi_compensate, 11 rangeareaid.
			checkPoint.setId(cursor.getLong(0));
			checkPoint.setCp(cursor.getLong(7));							
			checkPoint.setRef1(cursor.getLong(10));
			checkPoint.setRef1_pos(cursor.getLong(6));
			checkPoint.setRef2(cursor.getLong(9));
			checkPoint.setRef2_pos(cursor.getLong(5));
			checkPoint.setRef3(cursor.getLong(12));
			checkPoint.setRef3_pos(cursor.getLong(13));
			checkPoint.setAreaid(cursor.getLong(3));
			checkPoint.setRange(cursor.getFloat(8));
			checkPoint.setRssi_compensation(cursor.getFloat(1));
			checkPoint.setRangeareaid(cursor.getLong(11));
			// Only the stored value 1 reads as checked in; 2, 0 or any other number reads as not
			// checked in.
			checkPoint.setCheckIn(cursor.getInt(CHECKPOINT_ISCHECKIN_INDEX)==1?true:false);
			// The Area is rebuilt from the same row, taking its id from the checkpoint's areaid,
			// its type from position 2 and its name from position 4.
			Area area = new Area();
			area.setId(checkPoint.getAreaid());
			area.setType(cursor.getInt(2));
			area.setName(cursor.getString(4));
			area.setParentAreaId(cursor.getLong(CHECKPOINT_PARENTAREAID_INDEX));
			area.setDetailId(cursor.getLong(CHECKPOINT_DETAILID_INDEX));
			checkPoint.setArea(area);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return checkPoint;
	}
	
	/**
	 * Builds every column except indexId; the checkpoint must carry a non-null Area, since four
	 * values are read from it.
	 */
	public ContentValues toContentValues(CheckPoint checkpoint) {
		ContentValues values = new ContentValues();
		values.put(CHECKPOINT_RSSICOMPENSATE, checkpoint.getRssi_compensation());
		values.put(CHECKPOINT_AREATYPE, checkpoint.getArea().getType());
		values.put(CHECKPOINT_AREAID, checkpoint.getAreaid());
		values.put(CHECKPOINT_AREANAME, checkpoint.getArea().getName());		
		values.put(CHECKPOINT_REF2POS, checkpoint.getRef2_pos());		
		values.put(CHECKPOINT_REF1POS, checkpoint.getRef1_pos());
		values.put(CHECKPOINT_CP, checkpoint.getCp());		
		values.put(CHECKPOINT_RANGE, checkpoint.getRange());		
		values.put(CHECKPOINT_REF2, checkpoint.getRef2());		
		values.put(CHECKPOINT_REF1,checkpoint.getRef1());
		values.put(CHECKPOINT_RANGEAREAID, checkpoint.getRangeareaid());
		values.put(CHECKPOINT_PARENTAREAID, checkpoint.getArea().getParentAreaId());
		values.put(CHECKPOINT_DETAILID, checkpoint.getArea().getDetailId());	
		long l=checkpoint.getRef3();
		// Zero or negative third-reference values are stored as 0, which marks the reference as
		// absent; ref3pos gets the same rule below.
		values.put(CHECKPOINT_REF3, l>0?l:0);
		l=checkpoint.getRef3_pos();
		values.put(CHECKPOINT_REF3POS, l>0?l:0);
		// Writes 1 for checked in and 2 otherwise, the encoding readCheckPoint and
		// getCurrentCheckIn expect.
		values.put(CHECKPOINT_ISCHECKIN,checkpoint.isCheckIn()?0x01:0x02);

		return values;
	}

	/**
	 * 根据区域ID更新 checkin 或 checkout 状态
	 * */
	public boolean updateCheckInOrOutByAreaId(final int iIn, final long areaId) {
		return (Boolean) new SqlTask(this) {

			@Override
			protected Object doExecute() {
				String whereClause = CHECKPOINT_AREAID + " = " + areaId;
				ContentValues values = new ContentValues();				
				// iIn is stored unchanged, so callers must pass 1 or 2 for readCheckPoint to
				// interpret it as intended.
				values.put(CHECKPOINT_ISCHECKIN, iIn);
				long id = db.update(TABLE_NAME, values, whereClause, null);
				// update returns the number of changed rows, so true means at least one row with
				// this areaid existed.
				return (id > 0) ? true : false;
			}
		}.execute();
	}
	
	/*
	 * 根据区域ID列表，批量更新check 状态
	 */	
	public boolean updateCheckOutByAreaIds(final int iIn,final ArrayList areaIds) {
		return (Boolean) new SqlTask(this) {

			@Override
			protected Object doExecute() {
				// An empty list returns false before any SQL runs.
				if(areaIds.isEmpty())
					return false;
				final StringBuffer whereClause=new StringBuffer();
				for(int i=0;i<areaIds.size();i++){
					if(i>0)
						whereClause.append(" or ");
					// Ids are joined with "or", so [4, 9] gives "areaid = 4 or areaid = 9"; each
					// element is written through its toString.
					whereClause.append(CHECKPOINT_AREAID + " = " + areaIds.get(i));
				}				
				ContentValues values = new ContentValues();				
				values.put(CHECKPOINT_ISCHECKIN, iIn);
				// Returns true when at least one listed area had a row to update, even if other
				// ids matched nothing.
				long id = db.update(TABLE_NAME, values, whereClause.toString(), null);
				return (id > 0) ? true : false;
			}
		}.execute();
	}
	
	/**
	 * 根据父区域ID更新 checkin 或 checkout 状态
	 * */
	public boolean updateCheckPointByParentAreaId(final int iIn, final long parentAreaId) {
		return (Boolean) new SqlTask(this) {
			
			@Override
			protected Object doExecute() {
				// Targets rows by the Area's parent id stored at insert, for example "parentareaid
				// = 12", setting ischeckin to iIn on each.
				String whereClause = CHECKPOINT_PARENTAREAID + " = " + parentAreaId;
				ContentValues values = new ContentValues();				
				values.put(CHECKPOINT_ISCHECKIN, iIn);
				long id = db.update(TABLE_NAME, values, whereClause.toString(), null);
				return (id > 0) ? true : false;
			}
		}.execute();
	}
}
