/*
 * A plain serializable bean; every field is stored as given, with no checks.
 */
package com.galronor.beacon.model;

import java.io.Serializable;

/**
 * 签到区域：服务器同步的区域信息，parentAreaId为0时没有父区域。
 */
public class Area implements Serializable {

	/**
	 * An explicit value keeps serialized Areas readable across builds that change only methods.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private int type;
	private long detailId;
	private long parentAreaId;
	/**
	 * Shops must be serializable too; otherwise serializing an Area whose shop is non-null throws
	 * NotSerializableException.
	 */
	private Shops shop;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDetailId() {
		return detailId;
	}

	public void setDetailId(long detailId) {
		this.detailId = detailId;
	}

	public long getParentAreaId() {
		return parentAreaId;
	}

	public void setParentAreaId(long parentAreaId) {
		this.parentAreaId = parentAreaId;
	}

	public Shops getShop() {
		return shop;
	}

	public void setShop(Shops shop) {
		this.shop = shop;
	}
}
