/*
 * Loads a region hierarchy from a bundled asset file and turns it into lists of ProvinceEntity.
 * getProvinceList reads the whole file and parses the top-level object. When "state" is true, it
 * maps each "data" entry to an entity whose region_child keeps that entry's children as raw JSON
 * text. getCityList parses such text on demand, so callers move down one level by passing an
 * entity's region_child back in. A JSON error stops parsing, and the entries built before it are
 * returned.
 */
package com.syneVel.property.personInfo.address;

import android.content.Context;

import com.entity.ProvinceEntity;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUtil {
	/**
	 * Lazily created shared instance, returned by getInstance.
	 */
	private static PaymentUtil util;

	private PaymentUtil() {
	}

	public static PaymentUtil getInstance() {
		if (util == null) {
			util = new PaymentUtil();
		}
		return util;
	}

	/**
	 * Reads provinces.txt from the app assets and decodes it as UTF-8. Any exception is swallowed,
	 * leaving "" as the result.
	 */
	private String getProvinceData(Context context) {
		String res = "";
		try {
			InputStream in = context.getAssets().open("provinces.txt");
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
		}
		return res;
	}

	public ArrayList<ProvinceEntity> getProvinceList(Context context) {
		String res = getProvinceData(context);
		ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
		try {
			// An empty string from getProvinceData makes this throw; the catch below then returns
			// an empty list.
			JSONObject json = new JSONObject(res);
			boolean state = json.getBoolean("state");
			if (state) {
				JSONArray data = json.getJSONArray("data");
				int len = data.length();

				for (int i = 0; i < len; i++) {
					ProvinceEntity entity = new ProvinceEntity();
					JSONObject jsons = data.getJSONObject(i);
					String regionId = jsons.getString("region_id");
					String regionName = jsons.getString("region_name");

					// region_child is required at the top level, and a missing key ends the loop
					// with the entries built so far.
					String regionChild = jsons.getString("region_child");
					entity.setRegion_child(regionChild);
					entity.setRegion_id(regionId);
					entity.setRegion_name(regionName);
					list.add(entity);
				}
			}
		} catch (JSONException e) {
		}
		return list;
	}

	public ArrayList<ProvinceEntity> getCityList(String regionChild) {
		ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
		try {
			// Expects the JSON array text kept in an entity's region_child.
			JSONArray array = new JSONArray(regionChild);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				ProvinceEntity entity = new ProvinceEntity();
				JSONObject jsons = array.getJSONObject(i);
				String regionId = jsons.getString("region_id");
				String regionName = jsons.getString("region_name");
				// At this level region_child is optional, so entities without children have none
				// set.
				if (jsons.has("region_child")) {
					String regionChilds = jsons.getString("region_child");
					entity.setRegion_child(regionChilds);
				}
				entity.setRegion_id(regionId);
				entity.setRegion_name(regionName);
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Maps null to "" and returns any other string unchanged.
	 */
	private String isNull(String name) {
		if (name == null) {
			return "";
		} else {
			return name;
		}
	}
	
}
