/*
 * Turns a list of measured Beacons into one JSON object and writes it to a new timestamped file
 * under InitGalronorBeacon.SAVEFILE_BASE, returning whether the write succeeded. Nothing is thrown
 * to the caller; each failure is logged or printed and reported as false.
 */
package com.galronor.beacon.util;

import android.content.Context;

import com.galronor.beacon.InitGalronorBeacon;
import com.galronor.beacon.model.Beacon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 测试工具：把记录的测量数据保存为文件 movebeacons_yyyy_MM_dd_HH_mm_ss.json，
 * 格式与BeaconShowRssiActivity读取的数据文件相同：{"movebeacons":[{beaconId, rssi, beaconUUID, major,
 * minor, rxp, dampfactor, buildingid, floor, x, y, height, date}, ...]}。
 */
public class TestMonitoringCheckPoint {

	public TestMonitoringCheckPoint() {
	}

	/**
	 * @return 是否保存成功（没有数据时也返回false）
	 */
	public boolean saveCheckPointMeasure(ArrayList<Beacon> beacons, Context context) {
		if (beacons == null || beacons.size() <= 0) {
			return false;
		}
		Writer writer = null;
		try {
			JSONArray moveBeacons = new JSONArray();
			for (int i = 0; i < beacons.size(); i++) {
				Beacon beacon = beacons.get(i);
				JSONObject item = new JSONObject();
				item.put("beaconId", beacon.getId());
				item.put("rssi", beacon.getRssi());
				// String.valueOf turns a null uuid or building id into the text "null", so these
				// keys always hold a string.
				item.put("beaconUUID", String.valueOf(beacon.getUuid()));
				item.put("major", beacon.getMajor());
				item.put("minor", beacon.getMinor());
				item.put("rxp", beacon.getRxp());
				item.put("dampfactor", beacon.getDampfactor());
				item.put("buildingid", String.valueOf(beacon.getBuildingid()));
				item.put("floor", beacon.getFloor());
				item.put("x", beacon.getX());
				item.put("y", beacon.getY());
				item.put("height", beacon.getHeight());
				item.put("date", beacon.getDate());
				moveBeacons.put(item);
			}
			JSONObject json = new JSONObject();
			json.put("movebeacons", moveBeacons);
			File dir = new File(InitGalronorBeacon.SAVEFILE_BASE);
			// exists() is checked first because mkdirs() also returns false for a directory that
			// already exists.
			if (!dir.exists() && !dir.mkdirs()) {
				LogUtil.v("TestMonitoringCheckPoint", "无法创建目录:" + dir);
				return false;
			}
			File file = new File(dir, "movebeacons_" + Constants.sdf3.format(new Date()) + ".json");
			// FileOutputStream truncates any existing file of that name. UTF-8 is named explicitly
			// so the output does not depend on the device's default charset.
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(json.toString());
			writer.flush();
			LogUtil.v("TestMonitoringCheckPoint", "保存测量数据:" + file + ",数量:" + beacons.size());
			// The finally block still closes the writer after this return.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (writer != null) {
				try {
					// A failure while closing is only printed and does not change the returned
					// value.
					writer.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
