/*
 * Stand-in for the Baidu geocoder's forward-lookup result (never produced here).
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
