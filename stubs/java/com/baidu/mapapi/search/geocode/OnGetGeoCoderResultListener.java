/*
 * Stand-in for the Baidu geocoder's listener.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);

	void onGetGeoCodeResult(GeoCodeResult result);
}
