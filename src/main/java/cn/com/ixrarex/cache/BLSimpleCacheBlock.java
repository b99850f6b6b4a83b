/*
 * Serializable pair of a parsed entity and the raw response text, stamped with its creation time
 * in milliseconds.
 */
package cn.com.ixrarex.cache;

import cn.com.ixrarex.data.BLEntity;

import java.io.Serializable;

public class BLSimpleCacheBlock implements Serializable {

	private static final long serialVersionUID = 3945017331584988505L;
	protected BLEntity data;
	protected String raw;
	/**
	 * Boxed, so a block deserialized without this field reads as null, which BLDiskCache checks.
	 */
	public Long createTime = System.currentTimeMillis();
	public String getRaw() {
		return raw;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public BLEntity getData() {
		return data;
	}

	public void setData(BLEntity data) {
		this.data = data;
	}

}
