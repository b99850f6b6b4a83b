/*
 * Serializable record of one picture's paths, id and selection flag, so that lists of them can
 * travel as Intent extras.
 */
package cn.com.ixrarex.customGallery;

import java.io.Serializable;

/**
 * 一次拍照的相片实体类
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imagePath;
	public String thumbnailPath;
	public String imageId;
	public boolean isSelected = false;
}
