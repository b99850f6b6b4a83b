/*
 * Describes a beacon region by key, UUID, major, minor, application id and database id. It can be
 * sent through a Parcel, and equals treats the other region's unset UUID, major or minor as a
 * wildcard.
 */
package com.galronor.beacon;

import android.os.Parcel;
import android.os.Parcelable;

public class Region
implements Parcelable
{
  /**
   * Rebuilds a Region through the Parcel constructor when it is unparcelled.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

    public Region createFromParcel(Parcel parcel) {
      return new Region(parcel);
    }

    public Region[] newArray(int size) {
      return new Region[size];
    }
  };
  public static final String TAG = "region";
  private String appId;
  private long id;
  private String key;
  private int major;
  private int minor;
  private String uuid;

  /**
   * The read order must match writeToParcel exactly: id, key, uuid, major, minor, appId.
   */
  protected Region(Parcel parcel) {
    this.id = parcel.readLong();
    this.key = parcel.readString();
    this.uuid = parcel.readString();
    this.major = parcel.readInt();
    this.minor = parcel.readInt();
    this.appId = parcel.readString();
  }

  /**
   * id is left at 0 until setId is called.
   */
  public Region(String key, String uuid, int major, int minor, String appId) {
    this.key = key;
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.appId = appId;
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * Only UUID (ignoring case), major and minor are compared; key, appId and id are ignored.
   * Example: if this region is UUID "A", major 3, minor 7, an argument with blank UUID, major -1
   * and minor -1 matches, while major 3 with minor 5 does not. Because the wildcards come only
   * from the argument, the result can change when the two sides are swapped.
   */
  public boolean equals(Object other)
  {
    boolean bool = false;
    if (other instanceof Region) {
      Region region = (Region) other;
      // 对方未指定的UUID/Major/Minor视为通配
      if ((region == null) || (((region.getUuid() == null) || (region.getUuid().trim().equals("")) || ((this.uuid != null) && (this.uuid.equalsIgnoreCase(region.getUuid()))))
          && ((region.getMajor() <= 0) || ((this.major > 0) && (this.major == region.getMajor())))
          && ((region.getMinor() <= 0) || ((this.minor > 0) && (this.minor == region.getMinor()))))) {
        bool = true;
      }
    } else {
      bool = super.equals(other);
    }
    return bool;
  }

  public String getAppId() {
    return this.appId;
  }

  public long getId() {
    return this.id;
  }

  public String getKey() {
    return this.key;
  }

  public int getMajor() {
    return this.major;
  }

  public int getMinor() {
    return this.minor;
  }

  public String getUuid() {
    return this.uuid;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setMajor(int major) {
    this.major = major;
  }

  public void setMinor(int minor) {
    this.minor = minor;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * The field order here is the order the Parcel constructor reads back.
   */
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeLong(this.id);
    parcel.writeString(this.key);
    parcel.writeString(this.uuid);
    parcel.writeInt(this.major);
    parcel.writeInt(this.minor);
    parcel.writeString(this.appId);
  }
}
