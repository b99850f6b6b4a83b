/*
 * Stores cache blocks as serialized Java objects in a DiskLruCache of up to 100 MB in a cacheNew
 * folder. The constructor opens the cache through rebuild, and store reopens it the same way
 * whenever it is closed, such as after removeAllData's delete. cache deserializes an entry, then
 * validateBlock drops expired entries and rewrites those that lack a createTime. save and cache
 * are synchronized on this instance.
 */
package cn.com.ixrarex.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import cn.com.ixrarex.bailianmobile.Utils;
import cn.com.ixrarex.data.BLEntity;

import com.squareup.okhttp.internal.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

import org.apache.cordova.LOG;

public class BLDiskCache implements BLCache {
	private static String TAG = "BLDiskCache";
	private WeakReference<Context> context;
	private static long MaxCacheSize = 1024 * 1024 * 100;
	private DiskLruCache mDiskLruCache;

	public BLDiskCache(Context context) {
		super();
		this.context = new WeakReference<Context>(context);
		rebuild(this.context);
	}
	private boolean rebuild(WeakReference<Context> context)
	{
		File cacheDir = getDiskCacheDir(context, "cacheNew");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		try {
			// Passing the app versionCode makes DiskLruCache discard existing entries after an app
			// update; each entry holds one value.
			mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context),
					1, MaxCacheSize);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	protected BLCacheBlock store(String key, BLEntity data, String raw,
			long expire) {
		BLCacheBlock block = new BLCacheBlock(data, raw, expire);
		BLCacheBlock result = null;
		try {
			if(mDiskLruCache.isClosed())
				if(rebuild(this.context)==false)
				{
					LOG.e(TAG, "open cache failed");
					return null;
				}
			// edit returns null while another edit of the same key is open, and store then returns
			// null without writing.
			DiskLruCache.Editor editor = mDiskLruCache.edit(key);
			ObjectOutputStream out = null;
			if (editor != null) {
				// The whole block is written to value index 0 and becomes visible only after
				// commit.
				out = new ObjectOutputStream(editor.newOutputStream(0));
				out.writeObject(block);
				out.close();
				editor.commit();
				result = block;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return result;

	}

	@Override
	public synchronized BLCacheBlock save(String key, BLEntity data, String raw,
			long expire) {
		return store(key, data, raw, expire);
	}

	@Override
	public String raw(String key) {

		BLSimpleCacheBlock simple = this.cache(key);
		if (simple != null) {
			return simple.raw;
		}

		return null;

	}

	@Override
	public BLEntity data(String key) {
		BLSimpleCacheBlock simple = this.cache(key);
		if (simple != null) {
			return simple.data;
		}

		return null;
	}

	
	protected BLCacheBlock validateBlock(BLCacheBlock b, String key) {
		try {
			// Expired entries are deleted from disk on read, so the caller gets null.
			if (b.isExpire()) {
				mDiskLruCache.remove(key);
				b = null;
			} else if (b.createTime == null) {
				mDiskLruCache.remove(key);
				// A block deserialized without createTime is rewritten through store, which builds
				// a new block with a fresh createTime.
				b = this.store(key, b.data, b.raw, b.expire);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
	@Override
	public synchronized BLCacheBlock cache(String key) {
		BLCacheBlock result = null;
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = mDiskLruCache.get(key);
			if (snapshot != null) {
				ObjectInputStream input = new ObjectInputStream(
						snapshot.getInputStream(0));
				result = (BLCacheBlock) input.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The snapshot is closed before validateBlock, which may remove or rewrite the same
			// key.
			Utils.close(snapshot);
		}
		if(result!=null)
			result = this.validateBlock(result, key);
		return result;
		
	}

	private File getDiskCacheDir(WeakReference<Context> context,
			String uniqueName) {
		String cachePath = context.get().getCacheDir().getPath();
		// External storage is tried when it is mounted or built in. A null external dir throws
		// inside the try, and the internal cache dir is then kept.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			try {
				String nowPath = context.get().getExternalCacheDir().getPath();
				if (new File(nowPath).exists()) {
					cachePath = nowPath;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return new File(cachePath + File.separator + uniqueName);
	}

	public int getAppVersion(WeakReference<Context> context) {
		// Defaults to 1 when the package cannot be found.
		int version = 1;
		try {
			PackageInfo info = context
					.get()
					.getPackageManager()
					.getPackageInfo(context.get().getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void removeAllData() {
		try {
			mDiskLruCache.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	@Override
	public BLCacheBlock save(String key, BLCacheBlock block) 
	{
		// Callers must use the four-argument save, which serializes a new block.
		throw new RuntimeException("do not support this.");
	}
	@Override
	public boolean remove(String key) {
		try {
			// Returns false on I/O errors or when the cache is closed.
			return mDiskLruCache.remove(key);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(IllegalStateException e)
		{
			e.printStackTrace();
		}
		return false;

	}
}
