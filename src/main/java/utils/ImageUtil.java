/*
 * Tells image files apart from other paths by their extension alone.
 */
package utils;

import java.util.Locale;

/**
 * 图片工具类
 */
public class ImageUtil {

	private static final String[] IMAGE_TYPES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };

	/** 按文件扩展名判断是否为图片 */
	public static boolean isImageType(String path) {
		// Locale.US keeps the lowercasing independent of the device language, so "PHOTO.JPG"
		// matches ".jpg".
		String lower = path.toLowerCase(Locale.US);
		for (String type : IMAGE_TYPES) {
			if (lower.endsWith(type)) {
				return true;
			}
		}
		return false;
	}
}
