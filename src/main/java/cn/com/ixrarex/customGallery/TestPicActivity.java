/*
 * Holds the mutable static limit on picked images that the grid adapter checks on every tap.
 */
package cn.com.ixrarex.customGallery;

/**
 * 发图页的设置：最多可选的图片数
 */
public class TestPicActivity {
	public static int maxAmount = 9;
}
