/*
 * Manages the public pictures folder "lc", decodes images scaled down toward 480x800, and asks the
 * media scanner to index a new file. getAlbumName gives the folder path that other code appends
 * file names to.
 */
package utils;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

/**
 * 相册目录与图片压缩
 */
public class PictureUtil {

	/** 相册目录(不存在时创建) */
	public static File getAlbumDir() {
		File dir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"lc");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 相册目录路径, 以"/"结尾, 直接拼接文件名 */
	public static String getAlbumName() {
		return getAlbumDir().getAbsolutePath() + "/";
	}

	/** 按480x800缩小读取图片, 读取失败返回null */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height into options, without loading pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		// Must be reset so that the second decode returns an actual bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		// Images within 480x800 on both sides load at full size. When the bounds could not be
		// read, this check also fails, and the second decode returns null.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
			int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
			// The smaller ratio is used so that neither side ends up below the target: 1920x2560
			// gives rounded ratios of 4 and 3, so 3 is used.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/** 通知媒体库扫描新拍的照片 */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}
}
