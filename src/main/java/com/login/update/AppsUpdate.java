/*
 * Checks a server for a newer app version and offers to install it. The two- and three-argument
 * constructors read the installed version and then run GetVersionInfo on a shared thread pool.
 * That task posts the server reply to handler, which, on the thread that built this object, shows
 * the update dialog when a newer version exists and the network is up, or a "latest version" toast
 * otherwise. Accepting the dialog installs an already downloaded APK when it is complete and
 * newer, and otherwise starts a download service by its action name.
 */
package com.login.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.data.AppShare;
import com.lc.R;
import com.landerex.App;
import com.landerex.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utils.https.HttpHelper;

public class AppsUpdate {
	public static final String DOWNLOAD_FOLDER_NAME = "Trinea";
	public static final String DOWNLOAD_FILE_NAME = "zhijia.apk";
	/**
	 * These two values are the Message.what codes that handler switches on.
	 */
	private static final int NEW_VERSION_INFO = 0;// 获取新版本信息
	private static final int DOWN_UPDATE = 1;

	public int versionCode = 0;// 版本号
	public String versionName = "";// 版本名
	public Activity activity;
	private boolean isLogin;
	/**
	 * versions gets "version" after each server check; states gets "state", the installed
	 * versionCode.
	 */
	private SharedPreferences versions, states;
	private String apkFilePath;
	private int progressIndex;
	private ProgressDialog dialog;

	/**
	 * Only reads the installed version and records it under "state"; it starts no server check and
	 * creates no progress dialog.
	 */
	public AppsUpdate(Activity activity) {
		this.activity = activity;
		PackageInfo vi = getVersonInfo();
		versions = activity.getSharedPreferences("versions",
				Context.MODE_PRIVATE);
		states = activity.getSharedPreferences("states", Context.MODE_PRIVATE);
		this.versionCode = vi.versionCode;
		this.versionName = vi.versionName;
		states.edit().putInt("state", this.versionCode).commit();
	}

	public AppsUpdate(Context context, Activity activity, boolean isLogin) {
		this(activity);
		this.isLogin = isLogin;
		dialog = new ProgressDialog(activity);
		// handler already exists here, because field initializers ran inside this(activity), and
		// GetVersionInfo's constructor needs it to obtain its Message.
		Constant.THREAD_POOL_EXECUTOR.execute(new GetVersionInfo(NEW_VERSION_INFO));
	}

	public AppsUpdate(Activity activity, boolean isLogin) {
		this(activity);
		this.isLogin = isLogin;
		dialog = new ProgressDialog(activity);
		Constant.THREAD_POOL_EXECUTOR.execute(new GetVersionInfo(NEW_VERSION_INFO));
	}

	private void check(String downLoadApkUrl, String msg, boolean must) {
		// Without an active connection the dialog is skipped silently.
		if (isNetworkAvailable(activity)) {
			showUpdateDialog(downLoadApkUrl, msg, must);
		} 
	}

	/*
	 * 弹出升级提示窗口
	 */
	public void showUpdateDialog(final String downLoadApkUrl, final String msg,
			final boolean must) {
		new AlertDialog.Builder(activity).setTitle("自动更新")
				.setIcon(R.drawable.fookii_garden_log1).setMessage(msg)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
							boolean sdCardExist = Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
							// When no storage is mounted, apkFilePath stays null, so apkfile is
							// null, its length counts as 0 and the download branch is taken.
							if (sdCardExist) {
								apkFilePath = Environment.
										getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ DOWNLOAD_FOLDER_NAME
										+ File.separator + DOWNLOAD_FILE_NAME;
							}
							File apkfile = apkFilePath == null ? null : new File(apkFilePath);
							SharedPreferences sp = AppShare.getSp("downloadConfig");
							long downloadSize = sp.getLong("downloadSize", 0);
							long apkLenth = apkfile == null ? 0 : apkfile.length();
							// 已完整下载则直接安装，否则启动下载服务
							if (apkLenth == downloadSize && apkLenth != 0l && !isStaleApk(apkfile)) {
								Uri uri = Uri.fromFile(apkfile);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(uri,"application/vnd.android.package-archive");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(intent);
							}else{
								// The service is addressed by an implicit action string and gets
								// the download URL as the "apkUrl" extra.
								Intent i = new Intent("com.login.update.downloadService");
								i.putExtra("apkUrl", downLoadApkUrl);
								activity.startService(i);							
							}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For a mandatory update, cancelling also exits the whole app; in both
						// cases "isFlag" is then saved as true in "flags".
						if (must) {
							dialog.cancel();
							App.getInstance().exit();
						} else {
							dialog.cancel();
						}
						boolean isFlag = true;
						AppShare.getShare("flags").putBoolean("isFlag", isFlag)
								.commit();
					}
				}).show();
	}
	public void showWaitDialog(int progressIndex) {
		dialog.setMessage("正在下载....." + progressIndex + "%");
		// The dialog is indeterminate, so progress appears only as the percentage in the message
		// text.
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.show();
	}

	public static boolean isNetworkAvailable(Context context) {
		// Any exception while querying connectivity is treated as offline.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
	public PackageInfo getVersonInfo() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return packageInfo;
	}

	private boolean isStaleApk(File apkfile) {
		PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(
				apkfile.getAbsolutePath(), 0);
		// Stale means the archive's versionCode is not above the installed one: installed 12 with
		// an APK of 12 is stale and forces a fresh download. An unreadable archive gives null and
		// is not treated as stale.
		return info != null && info.versionCode <= versionCode;
	}
	
	/*
	 * 显示最新版本信息
	 */
	private void isNewVersion(String msg) {// 显示最新版本信息
		Constant.pubToastTrue(msg, activity);
	}
	public static String getAppName(Context context) {  
	    String verName = context.getResources().  
	            getText(R.string.app_name).toString();  
	    return verName;  
	} 

	/*
	 * 获取升级信息
	 */
	private HashMap<String, Object> getNewVersionInfo(String versionName)
			throws ClientProtocolException, IOException, JSONException {
		// Posts the platform and installed versionName. A null reply shows a toast and returns an
		// empty map, which handler ignores. When state is true, it stores installed versionCode +
		// 1 under "version" and rewrites the first "https:" in the URL to "http:"; otherwise it
		// stores the installed code.
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile_mode", "android"));
		params.add(new BasicNameValuePair("client_version",versionName));
		String result = HttpHelper.postData("http://update.example/rest_system/lc_version_check", params);
		if (result == null) {
			Constant.showToast(activity, "服务器连接失败!", 0);
		} else {
			JSONObject json = new JSONObject(result);
			boolean state = json.getBoolean("state");
			map.put("state", state);
			if (state) {
				String url =	json.getString("clientVersionUrl");
				boolean must = json.getBoolean("must");
				String msg = json.getString("msg");
				map.put("must", must);
				map.put("msg", msg);
				map.put("url", url.replaceFirst("https:", "http:"));// 下载最新版本的链接
				versions.edit().putInt("version", versionCode+1 ).commit();
			}else {
				map.put("msg", "当前为最新版");
				versions.edit().putInt("version", versionCode).commit();
			}
		}
		return map;
	}

	/*
	 * 后台任务
	 */
	class GetVersionInfo implements Runnable {
		int action;
		Message msg;
		public GetVersionInfo() {}
		public GetVersionInfo(int action) {
			this.action = action;
			msg = handler.obtainMessage();
		}
		@Override
		public void run() {
			switch (action) {
			case NEW_VERSION_INFO:
				try {
					HashMap<String, Object> map = getNewVersionInfo(versionName);
					msg.what = action;
					msg.obj = map;
					msg.arg1 = 0;
				} catch (ClientProtocolException e) {
					msg.arg1 = 1;
				} catch (IOException e) {
					msg.arg1 = 2;
				} catch (JSONException e) {
					msg.arg1 = 3;
				} finally {
					// The finally block sends the message on every outcome of the request.
					handler.sendMessage(msg);
					msg = null;
				}
				break;
			}
		}
	}

	/*
	 * 更新处理
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NEW_VERSION_INFO:
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				if (null == map || map.isEmpty())
					return;
				boolean state = (Boolean) map.get("state");
				String message = (String) map.get("msg");
				if (state) {
					boolean must = (Boolean) map.get("must");
					String url = (String) map.get("url");
					check(url, message, must);
				} else {
					// During login the "already latest" toast is suppressed.
					if (!isLogin)
						isNewVersion(message);
				}
				break;
			case DOWN_UPDATE:
				// Shows the progress dialog with the current value of the progressIndex field.
				showWaitDialog(progressIndex);
				break;
			}
		};
	};
}
