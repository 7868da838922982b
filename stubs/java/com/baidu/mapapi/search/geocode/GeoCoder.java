/*
 * Stand-in for the Baidu geocoder. It asks no map service: the address of the configured position
 * (system property "standin.location", see LocationClient) is handed to the listener on the main
 * looper. No setting, no answer.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.LocationClient;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * The option's position is ignored; the answer is always the configured one.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final String[] fix = LocationClient.setting();
		if (fix == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
				detail.province = fix[2];
				detail.city = fix[3];
				detail.district = fix[4];
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(detail, fix[5]));
				}
			}
		});
		return true;
	}
}
