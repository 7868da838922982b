/*
 * Stand-in for Baidu statistics: collects and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static final int EXCEPTION_LOG = 1;

	public static void setOn(Context context, int flag) {
	}

	public static void setDebugOn(boolean on) {
	}

	public static void setAppKey(String key) {
	}

	public static void setAppChannel(Context context, String channel, boolean save) {
	}

	public static void onPageStart(Context context, String page) {
	}

	public static void onPageEnd(Context context, String page) {
	}
}
