/*
 * Keeps cache blocks in an in-memory LruCache keyed by request key. Expired blocks are hidden on
 * read but stay stored until they are evicted or cleared.
 */
package cn.com.ixrarex.cache;

import android.support.v4.util.LruCache;

import cn.com.ixrarex.data.BLEntity;

public class BLMemCache implements BLCache {

	private static int MAX_CAHCE_SIZE = 1024 * 1024 * 10;
	/**
	 * There is no sizeOf override, so each entry counts as one and the limit is an entry count,
	 * not bytes.
	 */
	private LruCache<String, BLCacheBlock> mMemoryCache = new LruCache<String, BLCacheBlock>(
			MAX_CAHCE_SIZE);

	@Override
	public synchronized BLCacheBlock save(String key, BLEntity data, String raw,
			long expire) {

		BLCacheBlock block = new BLCacheBlock(data, raw, expire);
		return this.save(key, block);

	}

	@Override
	public String raw(String key) {

		BLSimpleCacheBlock simple = cache(key);
		if (simple != null) {
			return simple.raw;
		}

		return null;
	}

	@Override
	public BLEntity data(String key) {
		BLSimpleCacheBlock simple = cache(key);
		if (simple != null) {
			return simple.data;
		}

		return null;
	}

	@Override
	public synchronized BLCacheBlock cache(String key) {
		BLCacheBlock cacheBlock = mMemoryCache.get(key);
		if (cacheBlock != null) {
			if (cacheBlock.isExpire()) {
				// The expired block remains in the map; only this lookup reports a miss.
				cacheBlock = null;
			}
			// TODO
			// remove item if expire or else
		}

		return cacheBlock;
	}

	@Override
	public void removeAllData() {
		if (mMemoryCache != null) {

			if (mMemoryCache.size() > 0) {
				mMemoryCache.evictAll();
			}

			mMemoryCache = new LruCache<String, BLCacheBlock>(MAX_CAHCE_SIZE);
		}
	}

	@Override
	public BLCacheBlock save(String key, BLCacheBlock block) {
		mMemoryCache.put(key, block);
		return block;
	}

	@Override
	public boolean remove(String key) {
		// True only when a block was stored under the key.
		return mMemoryCache.remove(key) != null;
	}

}
