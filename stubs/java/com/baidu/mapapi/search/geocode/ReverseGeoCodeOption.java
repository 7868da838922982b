/*
 * Stand-in for the Baidu geocoder's reverse-lookup request.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng location;

	public ReverseGeoCodeOption location(LatLng latLng) {
		location = latLng;
		return this;
	}
}
