/*
 * Routes cached request results to a memory or disk store, keyed by an MD5 of the URL plus the
 * request data. setup must run once before instance(). It builds the singleton with a memory
 * cache, a disk cache and the BLDataManager, whose per-URL trait picks the store and the lifetime.
 * The two-argument fetch and cache methods look up that trait, while the overloads that take
 * storage skip it. loadBlockIntoMemory copies a disk entry into the memory store so that both
 * agree.
 */
package cn.com.ixrarex.cache;

import android.content.Context;

import cn.com.ixrarex.data.BLDataManager;
import cn.com.ixrarex.data.BLEntity;
import cn.com.ixrarex.data.BLRequestTrait;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BLCacheManager {

	private static BLCacheManager sInstance;
	public static final String CACHE_TYPE_MEMORY = "memory";
	public static final String CACHE_TYPE_DISK = "disk";
	private BLCache memCache;
	private BLCache diskCache;
	private BLDataManager dataManager;
	

	public static BLCacheManager instance() {

		if (sInstance != null) {
			return sInstance;
		} else {
			throw new IllegalAccessError(
					"BLCacheManager should setup before first call");
		}
	}

	/**
	 * Later calls return the existing instance and ignore the new context.
	 */
	public static BLCacheManager setup(Context context) {

		if (sInstance == null) {

			sInstance = new BLCacheManager();
			sInstance.dataManager = BLDataManager.instance();
			sInstance.memCache = new BLMemCache();
			sInstance.diskCache = new BLDiskCache(context);
		}

		return sInstance;
	}

	/**
	 * The hex of the 16-byte MD5 gives a 32-character key, and if MD5 is unavailable the string
	 * hash is used instead. A null requestData is appended as the text null.
	 */
	public static String keyForRequest(String url, String requestData) {

		String iniString = url + requestData;
		String cacheKey = "";

		try {
			MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(iniString.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(iniString.hashCode());
		}

		return cacheKey;

	}

	/**
	 * 获取缓存对象
	 * 
	 * @param url
	 * @param requestData
	 * @return
	 */
	public BLSimpleCacheBlock fetchCache(String url, String requestData) {

		// Without a trait for the URL nothing is looked up and null is returned.
		BLRequestTrait config = dataManager.getTraitByUrl(url);

		if (config != null) {
			return fetchCache(url, requestData, config.getStorage());
		}

		return null;
	}
	/**
	 * 从磁盘里面加载缓存到内存
     * @param url url
     * @param requestData requestData
	 * @return
	 */
	public BLSimpleCacheBlock loadBlockIntoMemory(String url, String requestData) {
		String key = keyForRequest(url, requestData);
		BLCacheBlock b = diskCache.cache(key);
		// A missing disk entry also drops any memory copy, so memory cannot serve data the disk no
		// longer has.
		if(b!=null)
			memCache.save(key,b);
		else
			memCache.remove(key);
		return b;
		
	}

	public BLSimpleCacheBlock fetchCache(String url, String requestData,
			String storage) {

		if (CACHE_TYPE_MEMORY.equals(storage)) {

			return memCache.cache(keyForRequest(url, requestData));
		} else if (CACHE_TYPE_DISK.equals(storage)) {
			return diskCache.cache(keyForRequest(url, requestData));

		} else {
			// Any storage other than the two constants yields null.
			return null;
		}

	}

	/**
	 * 获取缓存数据
	 * 
	 * @param url
	 * @param requestData
	 * @return
	 */
	public BLEntity fetchData(String url, String requestData) {
		BLSimpleCacheBlock simple = fetchCache(url, requestData);

		if (simple != null) {
			return simple.data;
		}

		return null;
	}

	/**
	 * 获取缓存数据
	 * 
	 * @param url
	 * @param requestData
	 * @return
	 */
	public BLEntity fetchData(String url, String requestData, String storage) {
		BLSimpleCacheBlock simple = fetchCache(url, requestData, storage);

		if (simple != null) {
			return simple.data;
		}

		return null;

	}

	/**
	 * 获取缓存的原始数据 即字符串
	 * 
	 * @param url
	 * @param requestData
	 * @return
	 */
	public String fetcRaw(String url, String requestData) {

		BLSimpleCacheBlock simple = fetchCache(url, requestData);

		if (simple != null) {
			return simple.raw;
		} else {
			return null;
		}
	}

	/**
	 * 获取缓存的原始数据 即字符串
	 * 
	 * @param url
	 * @param requestData
	 * @return
	 */
	public String fetchRaw(String url, String requestData, String storage) {

		BLSimpleCacheBlock simple = fetchCache(url, requestData, storage);

		if (simple != null) {
			return simple.raw;
		} else {
			return null;
		}
	}
	/**
	 * 根据缓存类型进行数据缓存
	 * 
	 * @param url
	 * @param requestData
	 * @param resultData
	 * @param raw
	 * @return
	 */
	public boolean cacheData(String url, String requestData,
			BLEntity resultData, String raw) {
		BLRequestTrait config = dataManager.getTraitByUrl(url);

		if (config != null) {
			// The trait's expire goes to BLCacheBlock, which reads it as seconds from now, with 0
			// for no expiry.
			return cacheData(url, requestData, resultData, raw,
					config.getStorage(), config.getExpire());
		}

		return false;
	}

	public boolean cacheData(String url, String requestData,
			BLEntity resultData, String raw, String storage, long expire) {
		
		if (CACHE_TYPE_MEMORY.equals(storage)) {

			// Memory save returns the block it stores, so this branch is true; disk save can
			// return null on failure.
			return memCache.save(keyForRequest(url, requestData), resultData,
					raw, expire) != null;

		} else if (CACHE_TYPE_DISK.equals(storage)) {

			return diskCache.save(keyForRequest(url, requestData), resultData,
					raw, expire) != null;

		}
		return false;

	}

	public void removeMemData() {

		this.memCache.removeAllData();
	}

	public void removeDiskData() {
		this.diskCache.removeAllData();
	}

	public void removeAllData() {
		removeMemData();
		removeDiskData();
	}

	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF turns a negative byte into 0-255: byte -1 becomes ff, and 10
			// becomes a, which is padded to 0a.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}

}
