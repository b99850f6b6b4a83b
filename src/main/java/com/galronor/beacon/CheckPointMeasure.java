/*
 * Holds one checkpoint's configuration, copied by initWithCheckPoint, and the latest distance of
 * the cp beacon and each reference, where 0 means not measured yet. Call initWithCheckPoint first,
 * then feed each scanned Beacon to addBeaconToCheckPoint, which routes it by id and reports
 * completeness. inCheckInOutArea and cpDistantChecked are flags for the caller and are only read
 * and written through their accessors.
 */
package com.galronor.beacon;

import com.galronor.beacon.model.Beacon;
import com.galronor.beacon.model.CheckPoint;
import com.galronor.beacon.model.CheckPoint.WKCHECKPOINT_REF_POS_TYPE_E;

/**
 * 一次检查点测量：检查点Beacon(cp)和其参考Beacon(ref1~ref3)各一个距离。
 * A measure is filled reading by reading (addBeaconToCheckPoint) and is complete once the cp and
 * every reference the checkpoint names (id other than 0) have a distance; MonitoringCheckPointService
 * then judges the trend over the last complete measures. Reference positions come from the
 * checkpoint's ref*_pos: 1 = the reference stands inside the area, 2 = outside, anything else
 * unknown.
 */
public class CheckPointMeasure {

	/**
	 * These values are matched against the checkpoint's ref*_pos numbers in toType.
	 */
	public static final long REF_POS_INSIDE = 1;
	public static final long REF_POS_OUTSIDE = 2;

	private long beaconid;
	private long cp;
	/**
	 * 0 means "no reference in this slot"; init turns zero or negative configured ids into 0.
	 */
	private long ref1;
	private long ref2;
	private long ref3;
	/**
	 * An explicit type on the checkpoint wins; otherwise it is derived from the matching ref*_pos.
	 */
	private WKCHECKPOINT_REF_POS_TYPE_E type1;
	private WKCHECKPOINT_REF_POS_TYPE_E type2;
	private WKCHECKPOINT_REF_POS_TYPE_E type3;
	/** 检查点的范围（服务器单位为厘米） */
	private float range;

	private Beacon beacon;
	private Beacon refBeacon1;
	private Beacon refBeacon2;
	private Beacon refBeacon3;

	/**
	 * 0 means not measured, so a real reading of exactly 0 would still count as missing.
	 */
	private float cpDistant;
	private float ref1Distant;
	private float ref2Distant;
	private float ref3Distant;

	/** 是否在CheckIn/CheckOut区域内（带滞回判断，见refCheckINOUT） */
	private boolean inCheckInOutArea = false;
	/** cp距离是否已经参与过区域判断 */
	private boolean cpDistantChecked = false;

	public CheckPointMeasure() {
	}

	/**
	 * 以检查点的配置初始化，距离都为0（未测量）
	 */
	public void initWithCheckPoint(CheckPoint checkPoint) {
		this.beaconid = checkPoint.getBeaconid();
		this.cp = checkPoint.getCp();
		// For example, a configured ref1 of -1 becomes 0 and is ignored by both matching and the
		// completeness check.
		this.ref1 = checkPoint.getRef1() > 0 ? checkPoint.getRef1() : 0;
		this.ref2 = checkPoint.getRef2() > 0 ? checkPoint.getRef2() : 0;
		this.ref3 = checkPoint.getRef3() > 0 ? checkPoint.getRef3() : 0;
		this.type1 = checkPoint.getType1() != null ? checkPoint.getType1() : toType(checkPoint.getRef1_pos());
		this.type2 = checkPoint.getType2() != null ? checkPoint.getType2() : toType(checkPoint.getRef2_pos());
		this.type3 = checkPoint.getType3() != null ? checkPoint.getType3() : toType(checkPoint.getRef3_pos());
		this.range = checkPoint.getRange();
		// The checkpoint's beacons are only starting values; each matching reading replaces them.
		this.beacon = checkPoint.getBeacon();
		this.refBeacon1 = checkPoint.getRefBeacon1();
		this.refBeacon2 = checkPoint.getRefBeacon2();
		this.refBeacon3 = checkPoint.getRefBeacon3();
		// Distances are reset, so calling init again starts a fresh measure.
		this.cpDistant = 0;
		this.ref1Distant = 0;
		this.ref2Distant = 0;
		this.ref3Distant = 0;
	}

	private static WKCHECKPOINT_REF_POS_TYPE_E toType(long pos) {
		if (pos == REF_POS_INSIDE) {
			return WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_INSIDE;
		} else if (pos == REF_POS_OUTSIDE) {
			return WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_OUTSIDE;
		}
		return WKCHECKPOINT_REF_POS_TYPE_E.WKCHECKPOINT_REF_UNKNOWN;
	}

	/**
	 * 记录一次扫描结果：cp或参考Beacon的最新读数和距离。
	 * A beacon that is neither the cp nor a reference of this checkpoint changes nothing.
	 *
	 * @return 测量是否已完整
	 */
	public boolean addBeaconToCheckPoint(Beacon measured) {
		long id = measured.getId();
		float distance = measured.getDistance();
		// cp is tested first. If a reference shares the cp id, only the cp slot is updated.
		if (id == cp) {
			beacon = measured;
			cpDistant = distance;
		} else if (ref1 != 0 && id == ref1) {
			refBeacon1 = measured;
			ref1Distant = distance;
		} else if (ref2 != 0 && id == ref2) {
			refBeacon2 = measured;
			ref2Distant = distance;
		} else if (ref3 != 0 && id == ref3) {
			refBeacon3 = measured;
			ref3Distant = distance;
		}
		// Later readings overwrite earlier ones. Nothing resets the distances once the measure is
		// complete, so it stays complete.
		return isCompleteMeasureCheckPoint();
	}

	/**
	 * cp和所有参考点都已测到距离
	 */
	public boolean isCompleteMeasureCheckPoint() {
		// For example, cpDistant 3.2 with ref1 configured but ref1Distant still 0 gives false.
		if (cpDistant == 0) {
			return false;
		}
		if (ref1 != 0 && ref1Distant == 0) {
			return false;
		}
		if (ref2 != 0 && ref2Distant == 0) {
			return false;
		}
		if (ref3 != 0 && ref3Distant == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 没有参考点的单点检查点
	 */
	public boolean isStandAlone() {
		// A stand-alone checkpoint is complete as soon as the cp has a nonzero distance.
		return ref1 == 0 && ref2 == 0 && ref3 == 0;
	}

	public float getRange() {
		return range;
	}

	public long getBeaconid() {
		return beaconid;
	}

	public Beacon getBeacon() {
		return beacon;
	}

	public Beacon getRefBeacon1() {
		return refBeacon1;
	}

	public Beacon getRefBeacon2() {
		return refBeacon2;
	}

	public Beacon getRefBeacon3() {
		return refBeacon3;
	}

	public long getRef1() {
		return ref1;
	}

	public long getRef2() {
		return ref2;
	}

	public long getRef3() {
		return ref3;
	}

	public WKCHECKPOINT_REF_POS_TYPE_E getType1() {
		return type1;
	}

	public WKCHECKPOINT_REF_POS_TYPE_E getType2() {
		return type2;
	}

	public WKCHECKPOINT_REF_POS_TYPE_E getType3() {
		return type3;
	}

	public float getCpDistant() {
		return cpDistant;
	}

	/**
	 * These setters can write 0 to mark a slot as unmeasured again.
	 */
	public void setCpDistant(float cpDistant) {
		this.cpDistant = cpDistant;
	}

	public float getRef1Distant() {
		return ref1Distant;
	}

	public void setRef1Distant(float ref1Distant) {
		this.ref1Distant = ref1Distant;
	}

	public float getRef2Distant() {
		return ref2Distant;
	}

	public void setRef2Distant(float ref2Distant) {
		this.ref2Distant = ref2Distant;
	}

	public float getRef3Distant() {
		return ref3Distant;
	}

	public void setRef3Distant(float ref3Distant) {
		this.ref3Distant = ref3Distant;
	}

	public boolean isInCheckInOutArea() {
		return inCheckInOutArea;
	}

	public void setInCheckInOutArea(boolean inCheckInOutArea) {
		this.inCheckInOutArea = inCheckInOutArea;
	}

	public boolean isCPDistantChecked() {
		return cpDistantChecked;
	}

	public void setCPDistantChecked(boolean cpDistantChecked) {
		this.cpDistantChecked = cpDistantChecked;
	}
}
