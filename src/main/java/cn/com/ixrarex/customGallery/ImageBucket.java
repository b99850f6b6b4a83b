/*
 * Holds one named group of ImageItem entries, with a count field.
 */
package cn.com.ixrarex.customGallery;

import java.util.List;

/**
 * 媒体分组
 * 
 *
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
