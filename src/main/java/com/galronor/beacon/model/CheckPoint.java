/*
 * Holds one check point's settings as a serializable bean: a main beacon id, three reference
 * beacon ids, each with a position value and a position type, area and range-area ids, a range, an
 * RSSI compensation, and the loaded Beacon and Area objects. Callers fill it through setters or
 * copy another instance with the copy constructor, and no method computes anything. The only link
 * between fields is setCp, which overwrites beaconId, so the order of setCp and setBeaconid calls
 * decides what getBeaconid returns.
 */
package com.galronor.beacon.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Default Java serialization writes every non-transient field, including the Beacon, Area and Date
 * objects, so those classes must be serializable too or writing an instance fails.
 */
public class CheckPoint implements Serializable {
    /**
     * Integer codes 1 and 2 are defined alongside the class, but an instance records check-in as
     * the boolean checkIn, not as one of these codes.
     */
    public static final int CHECK_IN = 1;
    public static final int CHECK_OUT = 2;

    /**
     * Values held in type1 to type3; the constants have no explicit values, so ordinal() gives
     * INSIDE 0, OUTSIDE 1 and UNKNOWN 2.
     */
    public enum WKCHECKPOINT_REF_POS_TYPE_E {
        WKCHECKPOINT_REF_INSIDE,

        WKCHECKPOINT_REF_OUTSIDE,

        WKCHECKPOINT_REF_UNKNOWN;
    }

    private long id;

    /**
     * Only setCp writes cp, and it also writes beaconId; the int constructor and setBeaconid leave
     * cp untouched, so the two can differ.
     */
    private long cp;

    private long beaconId;

    /**
     * Each refN id pairs with refN_pos and typeN, but these ids are plain longs, separate from
     * refBeacon1 to refBeacon3, and nothing here keeps the two in step.
     */
    private long ref1;

    private long ref1_pos;

    private long ref2;

    private long ref2_pos;

    private long ref3;

    private long ref3_pos;
    private long cacheid;

    private long areaid;

    /**
     * Stored as given, with no check for negative or NaN values.
     */
    private float range;

    private float rssi_compensation;

    // POJO
    private Beacon beacon;

    private Beacon refBeacon1;

    private Beacon refBeacon2;

    private Beacon refBeacon3;

    /**
     * Left null by every constructor, the copy constructor included, until setType1 to setType3
     * are called.
     */
    private WKCHECKPOINT_REF_POS_TYPE_E type1, type2, type3;
    private Date latestAccess;
    private Area area;

    private long rangeareaid;

    private boolean checkIn;

    /**
     * A free-form string that nothing here parses; the copy constructor does not carry it over, so
     * a copy starts with null.
     */
    private String auxBeaconIds;


    /**
     * The int argument widens to long; cp stays 0 because only setCp assigns it.
     */
    public CheckPoint(int beaconId) {
        super();
        this.beaconId = beaconId;
    }

    public CheckPoint() {
    }

    /**
     * A null argument yields the same all-default object as the no-arg constructor. Primitives are
     * copied by value, but Beacon, Area and Date fields are copied as references, so mutating the
     * shared Date through the source also changes what this copy returns.
     */
    public CheckPoint(CheckPoint checkPoint) {
        if (null != checkPoint) {
            this.id = checkPoint.getId();
            this.cp = checkPoint.getCp();
            // Reads beaconId itself rather than cp, so if a later setBeaconid made the source's
            // beaconId differ from its cp, the copy gets that beaconId.
            this.beaconId = checkPoint.getBeaconid();
            this.ref1 = checkPoint.getRef1();
            this.ref1_pos = checkPoint.getRef1_pos();
            this.ref2 = checkPoint.getRef2();
            this.ref2_pos = checkPoint.getRef2_pos();
            this.ref3 = checkPoint.getRef3();
            this.ref3_pos = checkPoint.getRef3_pos();
            this.cacheid = checkPoint.getCacheid();
            this.areaid = checkPoint.getAreaid();
            this.range = checkPoint.getRange();
            this.rssi_compensation = checkPoint.getRssi_compensation();

            // POJO
            this.beacon = checkPoint.getBeacon();
            this.refBeacon1 = checkPoint.getRefBeacon1();
            this.refBeacon2 = checkPoint.getRefBeacon2();
            this.refBeacon3 = checkPoint.getRefBeacon3();

            // The same Date object is shared with the source, not cloned.
            this.latestAccess = checkPoint.getLatestAccess();
            this.area = checkPoint.getArea();
            this.rangeareaid = checkPoint.getRangeareaid();
            this.checkIn = checkPoint.isCheckIn();
        }
    }

    public Area getArea() {
        return area;
    }

    public long getAreaid() {
        return areaid;
    }

    public String getAuxBeaconIds() {
        return auxBeaconIds;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    public long getBeaconid() {
        return beaconId;
    }

    public long getCacheid() {
        return cacheid;
    }

    public long getCp() {
        return cp;
    }

    public long getId() {
        return id;
    }

    public Date getLatestAccess() {
        return latestAccess;
    }

    public float getRange() {
        return range;
    }

    public long getRangeareaid() {
        return rangeareaid;
    }

    public long getRef1() {
        return ref1;
    }

    public long getRef1_pos() {
        return ref1_pos;
    }

    public long getRef2() {
        return ref2;
    }

    public long getRef2_pos() {
        return ref2_pos;
    }


    public long getRef3() {
        return ref3;
    }

    public long getRef3_pos() {
        return ref3_pos;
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

    public float getRssi_compensation() {
        return rssi_compensation;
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

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public void setAreaid(long areaid) {
        this.areaid = areaid;
    }

    public void setAuxBeaconIds(String auxBeaconIds) {
        this.auxBeaconIds = auxBeaconIds;
    }

    public void setBeacon(Beacon beacon) {
        this.beacon = beacon;
    }

    public void setBeaconid(long beaconId) {
        this.beaconId = beaconId;
    }

    public void setCacheid(long cacheid) {
        this.cacheid = cacheid;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    // 同时更新 beaconId
    public void setCp(long cp) {
        // Example: setCp(5) leaves cp and beaconId both at 5; a later setBeaconid(7) changes only
        // beaconId, so getCp() stays 5 while getBeaconid() returns 7.
        this.beaconId = cp;
        this.cp = cp;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that Date show through
     * getLatestAccess.
     */
    public void setLatestAccess(Date latestAccess) {
        this.latestAccess = latestAccess;
    }

    public void setRange(float range) {
        this.range = range;
    }

    public void setRangeareaid(long rangeareaid) {
        this.rangeareaid = rangeareaid;
    }

    public void setRef1(long ref1) {
        this.ref1 = ref1;
    }

    public void setRef1_pos(long ref1_pos) {
        this.ref1_pos = ref1_pos;
    }

    public void setRef2(long ref2) {
        this.ref2 = ref2;
    }

    public void setRef2_pos(long ref2_pos) {
        this.ref2_pos = ref2_pos;
    }

    public void setRef3(long ref3) {
        this.ref3 = ref3;
    }

    public void setRef3_pos(long ref3_pos) {
        this.ref3_pos = ref3_pos;
    }

    public void setRefBeacon1(Beacon refBeacon1) {
        this.refBeacon1 = refBeacon1;
    }

    public void setRefBeacon2(Beacon refBeacon2) {
        this.refBeacon2 = refBeacon2;
    }

    public void setRefBeacon3(Beacon refBeacon3) {
        this.refBeacon3 = refBeacon3;
    }

    public void setRssi_compensation(float rssi_compensation) {
        this.rssi_compensation = rssi_compensation;
    }

    public void setType1(WKCHECKPOINT_REF_POS_TYPE_E type1) {
        this.type1 = type1;
    }

    public void setType2(WKCHECKPOINT_REF_POS_TYPE_E type2) {
        this.type2 = type2;
    }

    public void setType3(WKCHECKPOINT_REF_POS_TYPE_E type3) {
        this.type3 = type3;
    }

}
