package com.galronor.beacon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Monitoring state of a region: the region and whether the device is inside it.
 */
public class MonitoringData implements Parcelable {
    private Region region;
    private boolean inside;

    public MonitoringData(boolean inside, Region region) {
        this.inside=inside;
        this.region=region;
    }

    private MonitoringData(Parcel in) {
        // Fields are read in the order writeToParcel writes them: the inside flag as one byte,
        // then the region. Changing one side needs the same change on the other.
        this.inside = in.readByte() == 1;
        this.region = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Gets the region represented by this data
     * @return The region
     */
    public Region getRegion() {
        return region;
    }

    /**
    * Gets the state of the beacon with respect to its visibility
     * @return True if the beacon is visible
     */
    public boolean isInside() {
        return inside;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only a byte of 1 reads back as true, so true must be written as exactly 1.
        dest.writeByte((byte) (inside ? 1 : 0));
        dest.writeParcelable(region, flags);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public MonitoringData createFromParcel(Parcel source) {
            return new MonitoringData(source);
        }

        @Override
        public MonitoringData[] newArray(int size) {
            return new MonitoringData[size];
        }
    };
}
