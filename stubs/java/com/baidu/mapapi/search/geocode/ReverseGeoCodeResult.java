/*
 * Stand-in for the Baidu geocoder's reverse-lookup result.
 */
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}

	private final AddressComponent detail;
	private final String address;

	ReverseGeoCodeResult(AddressComponent detail, String address) {
		this.detail = detail;
		this.address = address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public String getAddress() {
		return address;
	}
}
