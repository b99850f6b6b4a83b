package cn.com.ixrarex.customGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片的公共状态
 */
public class Bimp {
	/** 是否有新选择的图片待处理 */
	public static boolean act_bool = true;
	/** 已选图片的路径 */
	public static List<String> drr = new ArrayList<String>();
}
