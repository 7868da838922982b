/*
 * Static helpers that report the active network's state, check whether external storage is
 * mounted, and format a byte count as B, K, M or G with two decimals.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.text.DecimalFormat;

public class DownLoadUtil {
	/**
	 * Set from the first Context passed to isConnectInternet and reused on every later call.
	 */
	static ConnectivityManager connectivity;

	/**
	 * 判断是否是wifi
	 * 
	 * @param activity
	 * @return
	 */
	public static boolean isWifi(Activity activity) {
		ConnectivityManager conMan = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = conMan.getActiveNetworkInfo();
		// Stays false when there is no active network, when it is not Wi-Fi, or when it is not
		// connected.
		boolean Wifi = false;
		// This checks that the active network is Wi-Fi and connected.
		if (active != null && active.getType() == ConnectivityManager.TYPE_WIFI
				&& active.isConnected()) {
			Wifi = true;
		} else
			Wifi = false;
		return Wifi;
	}

	/**
	 * 判断是否有sdcard
	 * 
	 * @return
	 */
	public static boolean haveSdcard() {
		boolean isHaveSDcard = false;
		// Only the mounted state counts, so read-only or removed storage gives false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			isHaveSDcard = true;
		} else {
			isHaveSDcard = false;
		}
		return isHaveSDcard;
	}

	/**
	 * 判断是否联网
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnectInternet(Context context) {
		if (connectivity == null) {
			connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo ni = connectivity.getActiveNetworkInfo();
		// With an active network, availability decides the result, not whether it is connected.
		if (ni != null) {
			return ni.isAvailable();
		} else {
			return false;
		}
	}

	/**
	 * 显示单位是B.K.M.G
	 * 
	 * @param fileSize
	 *            ,单位是B
	 * @return 最后的string
	 */
	public static String fileSize(int fileSize) {
		String fileSizeName = "";
		// The "#.00" pattern always shows two decimals and no leading zero, so 0 formats as
		// ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileSize < 1024) {
			fileSizeName = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			// For example, 1536 bytes gives 1536 / 1024 = 1.5, shown as "1.50K".
			fileSizeName = df.format((double) fileSize / 1024) + "K";
		} else if (fileSize < 1073741824) {
			fileSizeName = df.format((double) fileSize / 1048576) + "M";
		} else {
			fileSizeName = df.format((double) fileSize / 1073741824) + "G";
		}
		return fileSizeName;
	}
}
