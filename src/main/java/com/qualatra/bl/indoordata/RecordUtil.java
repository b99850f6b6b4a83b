package com.qualatra.bl.indoordata;

import android.content.Context;

import com.qualatra.bl.common.CommonUtil;
import com.qualatra.bl.common.HttpUtils;
import com.qualatra.bl.support.LocRecord;
import com.qualatra.bl.support.LocRecordReq;
import com.qualatra.bl.support.LocRecordResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordUtil {

	private static List<LocRecord> records = new ArrayList<>();
	// building and city that the buffered records belong to
	private static String bufferedCityid;
	private static int bufferedIndoorid;

	public static void addRecord(Context context, String cityid,
			int indoorid,double x,double y,String floorname,String mac,
			String location_IstentityId) {
		LocRecord record = new LocRecord();
		record.x = x;
		record.y = y;
		record.floor = floorname;
		record.mac = mac;
		record.loginName = location_IstentityId;
		// Seconds since the epoch, written as a decimal string.
		record.time = new StringBuilder().append(
				System.currentTimeMillis() / 1000l).toString();
		sendRecord(context, cityid, indoorid, record);
	}

	/**
	 * Synchronized because all callers share the static records buffer and the same file.
	 */
	public synchronized static void sendRecord(Context context, String cityid,
			int indoorid, LocRecord record) {
		// records buffered for another building are sent under their own building first
		if (!records.isEmpty() && (indoorid != bufferedIndoorid || (cityid == null
				? bufferedCityid != null : !cityid.equals(bufferedCityid)))) {
			sendRecord(context, bufferedCityid, bufferedIndoorid, null);
		}
		bufferedCityid = cityid;
		bufferedIndoorid = indoorid;
		String root = CommonUtil.getAppPath(context);
		StringBuilder sb = new StringBuilder(String.valueOf(root));
		sb.append(File.separator).append("mht_bl");
		sb.append(File.separator).append("location");
		sb.append(File.separator).append(cityid);
		sb.append(File.separator).append(indoorid);
		sb.append(File.separator).append("records.json");
		String indoorrecord = sb.toString();
		// buffer records in memory until more than 10 are collected
		if (record != null) {
			records.add(record);
			// A null record skips buffering and goes straight to an upload of whatever is
			// buffered.
			if (records.size() <= 10) {
				return;
			}
		}

		// Records saved in the file by earlier calls are merged in, so they go up with this batch.
		List<LocRecord> temprecords = IndoorHelper
				.readJsonRecord(indoorrecord);
		if (temprecords != null && temprecords.size() > 0) {
			records.addAll(temprecords);
		}
		LocRecordReq req = new LocRecordReq();
		req.indoorId = indoorid;
		req.records = records;
		req.key = "YOUR_API_KEY";
		req.mac = CommonUtil.userinfo.mac;
		req.username = CommonUtil.userinfo.username;
		req.device = CommonUtil.userinfo.device;
		req.appVersion = CommonUtil.userinfo.appVersion;
		req.dpi = CommonUtil.userinfo.dpi;

		if (records.size() > 0) {
			LocRecordResp resp = HttpUtils.uploadLocRecord(req);
			if (resp != null) {
				switch (resp.returnCode) {
				// On success the buffer is cleared and the emptied list is written, which empties
				// the file. On any other code, or with no response, the whole batch is saved to the
				// file for a later try and the buffer is cleared, so the file's records are not
				// merged in twice.
				case 0:
					records.clear();
					IndoorHelper.writeJsonRecord(indoorrecord, records);
					break;
				default:
					IndoorHelper.writeJsonRecord(indoorrecord, records);
					records.clear();
					break;
				}
			} else {
				IndoorHelper.writeJsonRecord(indoorrecord, records);
				records.clear();
			}
		}

	}

}
