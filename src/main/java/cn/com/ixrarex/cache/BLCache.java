package cn.com.ixrarex.cache;

import cn.com.ixrarex.data.BLEntity;

/**
 * Key-value store of BLCacheBlock entries, kept in memory or on disk. expire is in seconds, and 0
 * means no expiry.
 */
public interface BLCache {
	
	/**
	 * 保存数据
	 * 
	 * @param key
	 * @param data
	 * @param raw
	 * @param expire
	 * @return
	 */
	BLCacheBlock save(String key, BLEntity data, String raw, long expire);

	/**
	 * 保存缓存对象
	 * 
	 * @param key
	 * @param block
	 * @return
	 */
	BLCacheBlock save(String key, BLCacheBlock block);

	/**
	 * 获取最原始的数据，主要是json字符串
	 * 
	 * @param key
	 * @return
	 */
	String raw(String key);

	/**
	 * 取缓存数据
	 * 
	 * @param key
	 * @return
	 */
	BLEntity data(String key);

	/**
	 * 取缓存对象
	 * 
	 * @param key
	 * @return
	 */
	BLCacheBlock cache(String key);

	/**
	 * Drops every entry in this store.
	 */
	void removeAllData();
	
	/**
	 * 删除一个缓存对象
	 * @param key
	 * @return true if success remove
	 */
 	boolean remove(String key);
}
