/*
 * Stand-in for the Baidu location client. No device is asked: the position comes from the system
 * property "standin.location" ("latitude,longitude,province,city,district,address"), handed to the
 * listener on the main looper as a network fix (type 161). With no such setting there is no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored here, while Baidu's client applies it, for instance its scan span.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		final String[] fix = setting();
		if (!started || fix == null) {
			return 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				BDLocation location = new BDLocation(161, Double.parseDouble(fix[0]), Double.parseDouble(fix[1]));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	/** The configured position split into its six parts, or null when none is set. */
	public static String[] setting() {
		String value = System.getProperty("standin.location");
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",", 6);
		return parts.length == 6 ? parts : null;
	}
}
