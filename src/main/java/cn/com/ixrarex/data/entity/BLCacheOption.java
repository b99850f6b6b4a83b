/*
 * Records how one request's result is cached. The trait constructor copies cache, expire and
 * storage from a BLRequestTrait but leaves ignore false, so skipping the cache must be turned on
 * per call with setIgnore.
 */
package cn.com.ixrarex.data.entity;

import cn.com.ixrarex.data.BLRequestTrait;

import com.google.gson.annotations.Expose;

/**
 * 请求结果的缓存选项：是否缓存、过期时间(秒, 0 为不过期)、存储位置(memory|disk)，以及读取时是否忽略缓存。
 */
public class BLCacheOption {
	@Expose
	private boolean cache;
	@Expose
	private long expire;
	@Expose
	private String storage;
	@Expose
	private boolean ignore;

	public BLCacheOption() {
	}

	/**
	 * trait must be non-null; its values are copied once, so later changes to the trait do not
	 * reach this option.
	 */
	public BLCacheOption(BLRequestTrait trait) {
		this.cache = trait.isCache();
		this.expire = trait.getExpire();
		this.storage = trait.getStorage();
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public long getExpire() {
		return expire;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public String getStorage() {
		return storage;
	}

	public void setStorage(String storage) {
		this.storage = storage;
	}

	public boolean isIgnore() {
		return ignore;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}
}
