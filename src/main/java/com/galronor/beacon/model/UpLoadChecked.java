/*
 * A mutable bean carrying one upload of checked data: the app's identity (appuid, appUser,
 * appname, appid), a beacon id, a checked int, an entry string, and date, positions, checkinouts
 * and requeststring held as plain strings. No method parses or formats these strings, so their
 * format is set entirely by whoever fills them. Unlike CheckPoint it is not Serializable.
 */
package com.galronor.beacon.model;

public class UpLoadChecked {

    private int index;

    /**
     * appuid is a long and appid a String; they are independent fields, and each keeps its default
     * until set.
     */
    private long appuid;

    private String appUser;

    /**
     * An int with no constraint on its values; it defaults to 0.
     */
    private int checked;

    private String appname;

    private String entry;

    private String appid;

    private long beaconid;

    /**
     * A String, not a Date or epoch long, so sorting or comparing uploads by it depends on the
     * format callers use.
     */
    private String date;

    private String positions;

    private String checkinouts;

    /**
     * Stored exactly as passed, with no size limit or encoding applied here.
     */
    private String requeststring;

    public String getAppUser() {
        return appUser;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppname() {
        return appname;
    }

    public long getAppuid() {
        return appuid;
    }

    public long getBeaconid() {
        return beaconid;
    }

    public int getChecked() {
        return checked;
    }

    public String getCheckinouts() {
        return checkinouts;
    }

    public String getDate() {
        return date;
    }

    public String getEntry() {
        return entry;
    }

    public int getIndex() {
        return index;
    }

    public String getPositions() {
        return positions;
    }

    public String getRequeststring() {
        return requeststring;
    }

    public void setAppUser(String appUser) {
        this.appUser = appUser;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setAppuid(long appuid) {
        this.appuid = appuid;
    }

    public void setBeaconid(long beaconid) {
        this.beaconid = beaconid;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setCheckinouts(String checkinouts) {
        this.checkinouts = checkinouts;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPositions(String positions) {
        this.positions = positions;
    }

    public void setRequeststring(String requeststring) {
        this.requeststring = requeststring;
    }

}
