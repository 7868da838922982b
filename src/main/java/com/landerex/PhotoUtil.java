/*
 * Static helpers for images. One shows a dialog whose three buttons run the caller's listeners,
 * one turns a picked image Uri into a file path, and one shows a single image in a dialog that
 * closes on tap. No state is kept; callers pass the Activity and, for display, the BitmapUtils
 * that loads the image.
 */
package com.landerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lc.R;

import utils.xutils.BitmapUtils;

/**
 * 图片选择(拍照/相册)与大图显示
 */
public class PhotoUtil {

	/**
	 * 显示选择图片来源的对话框
	 * @param camera 拍照
	 * @param gallery 从相册选择
	 * @param cancel 取消
	 */
	public static AlertDialog showPhotoAlert(Activity activity, View.OnClickListener camera,
			View.OnClickListener gallery, View.OnClickListener cancel) {
		// Nothing here dismisses this dialog, so it is returned for the callers' listeners to
		// close.
		View view = activity.getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		((Button) view.findViewById(R.id.photo_choose_camera_button)).setOnClickListener(camera);
		((Button) view.findViewById(R.id.photo_choose_gallery_button)).setOnClickListener(gallery);
		((Button) view.findViewById(R.id.photo_choose_cancel_button)).setOnClickListener(cancel);
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
		dialog.show();
		return dialog;
	}

	/**
	 * 获取相册中选中图片的路径, 取不到时返回null
	 */
	public static String getPhotoInPhonePath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already holds the path. Other Uris are queried through the content resolver
		// for the DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		// If the query gives no cursor, the method returns null, as it does for a null Uri.
		if (cursor == null) {
			return null;
		}
		String path = null;
		// Only the first row is read; an empty result leaves path null.
		if (cursor.moveToFirst()) {
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		cursor.close();
		return path;
	}

	/**
	 * 显示大图, 点击关闭
	 * @param path 本地路径或网络地址
	 */
	public static void showBigImage(Activity activity, String path, BitmapUtils bitmapUtils) {
		ImageView imageView = new ImageView(activity);
		imageView.setAdjustViewBounds(true);
		// The image goes through bitmapUtils, which receives either a local path or a network
		// address.
		bitmapUtils.display(imageView, path);
		final AlertDialog dialog = new AlertDialog.Builder(activity).setView(imageView).create();
		// The click listener needs the dialog, so the dialog is built first and held in a final
		// local.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
