/*
 * Parses the server's list responses for cities, communities, rooms and corp entries into Bundles.
 * Each public method calls getListResult and differs only in the bundle key and the element class.
 */
package com.syneVel.locationCity;

import android.os.Bundle;

import com.entity.CommunityEntity;
import com.entity.CorpInfo;
import com.entity.HouseEntity;
import com.entity.LocationEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.StringUtils;

/**
 * 城市、小区、房间数据解析
 */
public class LocationUtil {

	/**
	 * 解析城市列表 {"state":bool,"data":[{city_id,city_name}]}
	 * @return state, locationList; 内容为空或格式错误返回null
	 */
	public static Bundle getCityJsonResult(String result) {
		return getListResult(result, "locationList", LocationEntity.class);
	}

	/**
	 * 解析城市下的小区列表 {"state":bool,"data":[{community_id,community_name,corp_id,app_id}]}
	 * @return state, communityList; 内容为空或格式错误返回null
	 */
	public static Bundle getCommunityByCityJsonResult(String result) {
		return getListResult(result, "communityList", CommunityEntity.class);
	}

	/**
	 * 解析小区下的房间列表 {"state":bool,"data":[{house_id,house_name}]}
	 * @return state, roomList; 内容为空或格式错误返回null
	 */
	public static Bundle getRoomByCommunityJsonResult(String result) {
		return getListResult(result, "roomList", HouseEntity.class);
	}

	/**
	 * 解析城市下的单位(小区)列表 {"state":bool,"data":[{corp_id,name,community_id,community_name,service_phone,app_id,post_time,access}]}
	 * @return state, communityList(CorpInfo); 内容为空或格式错误返回null
	 */
	public static Bundle getCorpInfoByResult(String result) {
		// Uses the same "communityList" key as getCommunityByCityJsonResult, so the caller must
		// know which method produced the bundle to cast the list correctly.
		return getListResult(result, "communityList", CorpInfo.class);
	}

	private static <T> Bundle getListResult(String result, String key, Class<T> clazz) {
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			Bundle bundle = new Bundle();
			// getBoolean throws when "state" is missing or not convertible to a boolean, and the
			// catch turns that into a null return.
			boolean state = json.getBoolean("state");
			bundle.putBoolean("state", state);
			// With state false the bundle carries only the flag; e.g. {"state":false} gives
			// state=false and nothing under the key.
			if (state) {
				ArrayList<T> list = JSONHelper.parseList(json.optJSONArray("data"), clazz);
				bundle.putSerializable(key, list);
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}
}
