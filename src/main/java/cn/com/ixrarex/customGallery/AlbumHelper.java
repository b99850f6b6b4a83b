/*
 * Reads the device's images from MediaStore and groups them into buckets, each listing its images
 * newest first with a thumbnail path where one is known. init must run before the first
 * getImagesBucketList call, because every query uses the ContentResolver that init stores. The
 * lazily created singleton keeps the thumbnail map and the bucket map between calls, so later
 * calls reuse the last scan unless a refresh is requested.
 */
package cn.com.ixrarex.customGallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 专辑帮助类：从MediaStore读出设备上的图片，按相册（bucket）分组
 */
public class AlbumHelper {
	/**
	 * Created on the first getHelper call and then kept in this static field; the scan results
	 * live in the same object.
	 */
	private static AlbumHelper instance;

	Context context;
	ContentResolver cr;

	// 缩略图：图片id -> 缩略图路径
	HashMap<String, String> thumbnailList = new HashMap<String, String>();
	// 相册：bucket id -> 相册
	HashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Becomes true after the first scan even if it found nothing, so a device without images is
	 * not rescanned on every call.
	 */
	boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	/**
	 * 初始化
	 */
	public void init(Context context) {
		// Only the first context is kept; later calls with a different context are ignored.
		if (this.context == null) {
			this.context = context;
			cr = context.getContentResolver();
		}
	}

	/**
	 * 得到缩略图
	 */
	private void getThumbnail() {
		// Cleared first so thumbnails deleted since the last scan do not linger.
		thumbnailList.clear();
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA };
		Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		if (cur == null) {
			return;
		}
		try {
			while (cur.moveToNext()) {
				String imageId = cur.getString(cur.getColumnIndex(Thumbnails.IMAGE_ID));
				String path = cur.getString(cur.getColumnIndex(Thumbnails.DATA));
				// If several thumbnails share an image id, the last one read wins.
				thumbnailList.put(imageId, path);
			}
		} finally {
			cur.close();
		}
	}

	/**
	 * 得到图片集（按相册分组，最新的在前）
	 */
	private void buildImagesBucketList() {
		// Thumbnails load before images so each ImageItem can pick up its thumbnail path in the
		// same pass.
		getThumbnail();
		bucketList.clear();
		String[] columns = { Media._ID, Media.BUCKET_ID, Media.DATA, Media.BUCKET_DISPLAY_NAME };
		// Sorted by date added, newest first, so each imageList ends up newest first and the
		// LinkedHashMap creates buckets in order of their newest image.
		Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.MediaColumns.DATE_ADDED + " DESC");
		if (cur != null) {
			try {
				int idIndex = cur.getColumnIndexOrThrow(Media._ID);
				int pathIndex = cur.getColumnIndexOrThrow(Media.DATA);
				int bucketNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
				int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
				while (cur.moveToNext()) {
					String id = cur.getString(idIndex);
					String path = cur.getString(pathIndex);
					// Rows without a file path are skipped and count toward no bucket.
					if (path == null) {
						continue;
					}
					String bucketId = cur.getString(bucketIdIndex);
					ImageBucket bucket = bucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.imageList = new ArrayList<ImageItem>();
						// The display name comes from the first row seen for the bucket; later
						// rows of that bucket do not change it.
						bucket.bucketName = cur.getString(bucketNameIndex);
						bucketList.put(bucketId, bucket);
					}
					// count always equals imageList.size() because both grow together here.
					bucket.count++;
					ImageItem imageItem = new ImageItem();
					imageItem.imageId = id;
					imageItem.imagePath = path;
					// Null when MediaStore has no thumbnail for this image; the grid adapter then
					// falls back to imagePath.
					imageItem.thumbnailPath = thumbnailList.get(id);
					bucket.imageList.add(imageItem);
				}
			} finally {
				cur.close();
			}
		}
		hasBuildImagesBucketList = true;
	}

	/**
	 * 得到图片集；refresh为true或尚未读取时重新读取MediaStore
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A fresh list in bucket insertion order, but the ImageBucket objects are the helper's
		// own, so changing them changes the cached scan.
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
		for (Map.Entry<String, ImageBucket> entry : bucketList.entrySet()) {
			tmpList.add(entry.getValue());
		}
		return tmpList;
	}
}
