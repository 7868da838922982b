/*
 * Started service that downloads an APK from the apkUrl extra to a fixed file on external storage
 * and shows progress in a custom notification. onStartCommand prepares the file and the
 * notification, then runs updateRunnable on a new thread. That thread calls downloadUpdateFile,
 * checks the byte count and the signature, and posts DOWNLOAD_COMPLETE or DOWNLOAD_FAIL to
 * updateHandler. updateHandler updates the notification on the main thread and stops the service.
 * Every notify call uses NOTIFICATION_ID, so a single notification is reused throughout.
 */
package com.login.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.data.AppShare;
import com.lc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * 下载软件服务进程
 */
public class DownloadService extends Service {
	/**
	 * Content-Length of the last response, compared with the bytes read in updateRunnable; it is
	 * -1 when the server sends no length, which then never matches.
	 */
	private int updateTotalSize = 0;


	// 文件存储
	private String APK_URL = "";
	private String apkFilePath;
	private File file;
	public static final String DOWNLOAD_FOLDER_NAME = "Trinea";
	public static final String DOWNLOAD_FILE_NAME = "zhijia.apk";

	// 进度条与通知ui刷新的handler和msg常量
	private int progress = 0;
	private RemoteViews view = null;


	// 通知栏
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	// 通知栏跳转Intent
	private PendingIntent updatePendingIntent = null;
	private AppShare share;

	/**
	 * Created with the service on the main thread, so handleMessage runs there; the download
	 * thread reaches the notification's final state only by posting messages here.
	 */
	private Handler updateHandler = new Handler() {

		// 用于停止本服务
		Intent intent = new Intent("com.login.update.downloadService");

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// The install intent goes into the notification, so tapping it installs, and is
				// also started right away; FLAG_ACTIVITY_NEW_TASK is needed because it starts from
				// the application context rather than an activity.
				Uri uri = Uri.fromFile(file);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				updatePendingIntent = PendingIntent.getActivity(DownloadService.this, 0,
						installIntent, 0);

				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				view.setViewVisibility(R.id.notification_progress_bar,View.INVISIBLE);
				view.setViewVisibility(R.id.notification_progress_progress_text,View.INVISIBLE);
				view.setViewVisibility(R.id.notification_progress_finish_text,View.VISIBLE);
				view.setTextViewText(R.id.notification_progress_finish_text,
						"主人，我已下载完成，请点击我进行安装吧！");
				updateNotification.contentIntent = updatePendingIntent;
				updateNotificationManager.notify(NOTIFICATION_ID, updateNotification);




				// 打开安装界面
				getApplicationContext().startActivity(installIntent);
				// Stops the service that matches this action, as App.exit does; the notification
				// stays, showing the finish text.
				stopService(intent);

				break;
			case DOWNLOAD_FAIL:
				view.setViewVisibility(R.id.notification_progress_bar,View.INVISIBLE);
				view.setViewVisibility(R.id.notification_progress_progress_text,View.INVISIBLE);
				view.setViewVisibility(R.id.notification_progress_finish_text,View.VISIBLE);
				view.setTextViewText(R.id.notification_progress_finish_text,
						"主人，很抱歉的告诉您，下载失败了，请重新尝试QAQ！");
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
				updateNotificationManager.notify(NOTIFICATION_ID, updateNotification);
				stopService(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 读取下载地址，显示进度通知并开始下载
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts the service, which the default return
		// value at the end allows; with no URL to use, the service stops.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		APK_URL = intent.getStringExtra("apkUrl");
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) { // 如果有存储卡
			File folder = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + DOWNLOAD_FOLDER_NAME);
			if (!folder.exists() || !folder.isDirectory()) {
				folder.mkdirs();
			}
			apkFilePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ DOWNLOAD_FOLDER_NAME
					+ File.separator
					+ DOWNLOAD_FILE_NAME;
		}
		// If no storage is mounted, apkFilePath stays null and the service stops without
		// downloading.
		if (apkFilePath == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		file = new File(apkFilePath);
		// Deleting first means that a download which fails before the file is opened leaves no
		// earlier APK at this path.
		if (file.exists()) {
			file.delete();
		}
		// 获取系统通知管理
		updateNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		// Below API level 14 contentIntent gets a PendingIntent with no target intent; from 14 on
		// it stays null until the download completes.
		if (Build.VERSION.SDK_INT < 14) {
			updatePendingIntent = PendingIntent.getActivity(this, 0, null, 0);
		}

		updateNotification.tickerText = "主人，丽城家园已在后台下载哦！";
		updateNotification.icon = R.drawable.fookii_garden_log1;


		view = new RemoteViews(getPackageName(),
				R.layout.notification_progress_layout);
		updateNotification.contentView = view;

		view.setViewVisibility(R.id.notification_progress_bar, View.VISIBLE);
		view.setViewVisibility(R.id.notification_progress_progress_text, View.VISIBLE);
		view.setViewVisibility(R.id.notification_progress_finish_text,View.INVISIBLE);
		view.setProgressBar(R.id.notification_progress_bar, 100, 0, false);
		view.setTextViewText(R.id.notification_progress_progress_text, "0%");

		updateNotification.contentIntent = updatePendingIntent;
		updateNotificationManager.notify(NOTIFICATION_ID, updateNotification);
		// 开线程下载新的apk
		new Thread(new updateRunnable()).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 下载更新 文件
	 * 
	 * @param downloadUrl 下载地址
	 * @param saveFile 保存的文件
	 * @return 已下载的字节数，失败时为0
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile) {
		int down_step = 5;// 提示step
		long downloadFileSize = 0;
		InputStream inputStream = null;
		FileOutputStream fos = null;
		int updateCount = 0;
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("GET");
			// Asks for an uncompressed body so that Content-Length counts the same bytes the loop
			// reads, which the size check in updateRunnable relies on.
			httpConnection.setRequestProperty("Accept-Encoding", "identity");
			httpConnection.setConnectTimeout(10 * 1000);
			httpConnection.setReadTimeout(20 * 1000);
			// 判断请求是否成功
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			updateTotalSize = httpConnection.getContentLength();
			inputStream = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile);

			byte[] buffer = new byte[1024];
			int readsize = 0;
			while ((readsize = inputStream.read(buffer)) > 0) {

				fos.write(buffer, 0, readsize);
				downloadFileSize += readsize;
				// 时时获取下载到的大小，每次增张5%；
				if (updateCount == 0
						|| (int) (downloadFileSize * 100L / updateTotalSize) - down_step > updateCount) {
					updateCount += down_step;
					view
					.setViewVisibility(R.id.notification_progress_bar, View.VISIBLE);
					view.setViewVisibility(R.id.notification_progress_progress_text,View.VISIBLE);
					view.setViewVisibility(R.id.notification_progress_finish_text,View.INVISIBLE);
					view.setProgressBar(R.id.notification_progress_bar, 100,
							(int) (downloadFileSize * 100L / updateTotalSize), false);
					view.setTextViewText(
							R.id.notification_progress_progress_text,
							(int) (downloadFileSize * 100L / updateTotalSize)
									+ "%");
					updateNotification.contentIntent = updatePendingIntent;

					updateNotificationManager.notify(NOTIFICATION_ID, updateNotification);
				}
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fos != null) {
				fos.close();
			}
			// Returns the bytes written; any exception, including a timeout from the limits above,
			// returns 0 instead, which updateRunnable treats as failure.
			return downloadFileSize;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
	}

	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	public static final int NOTIFICATION_ID = 0;

	class updateRunnable implements Runnable {
		/**
		 * Obtained when onStartCommand constructs the runnable; each path of run sets what and
		 * sends it.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			try {
				long downloadSize = downloadUpdateFile(APK_URL, file);
				// Success needs the full Content-Length, a nonzero size and a matching signature;
				// only then is the size saved as downloadSize in downloadConfig.
				if (downloadSize == updateTotalSize && downloadSize > 0
						&& hasSameSignatureAsApp(file)) {
					AppShare.getShare("downloadConfig").putLong("downloadSize", downloadSize).commit();
					message.what = DOWNLOAD_COMPLETE;
					updateHandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 校验下载的安装包与当前应用使用相同的签名
	 */
	private boolean hasSameSignatureAsApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element, so the
			// signatures and their order must both match; an unreadable archive or any exception
			// gives false.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
