/*
 * Turns property-fee server responses into Android Bundles and builds the JSON body for a fee
 * order. Each Bundle parser reads the bSession and state flags and copies them into the result. It
 * adds payload entries only when both flags are true. A missing required key, a parse error or,
 * where checked, an empty message yields null instead. getJsonFeeByMonth turns a month-keyed
 * object into an ordered map of CostEntity lists, and appendJsonForOrder reads such a map back,
 * with a month list and a selection map, to serialize the chosen months.
 */
package com.syneVel.property_fee;

import android.os.Bundle;

import com.entity.CostEntity;
import com.entity.HouseEntity;
import com.entity.PropertyFeeMessageEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.ListUtils;
import utils.StringUtils;

public class PropertyFeeUtil {

	/**
	 * 解析小区和房间信息的Json
	 * 
	 * @param message
	 * @return
	 */
	public static Bundle getJsonForHouseInfo(String message) {

		if (StringUtils.isEmpty(message)) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(message);
			// Both flags must be present; optBoolean alone would read a missing flag as false, so
			// absence is reported as null rather than as a failed session.
			if (!jsonObject.has("bSession") || !jsonObject.has("state"))
				return null;

			Bundle bundle = new Bundle();
			boolean bSession = jsonObject.optBoolean("bSession");
			boolean state = jsonObject.optBoolean("state");

			// feeConfig and property are read with get methods, so if the flags are true but
			// either key is absent or of the wrong type, the JSONException path returns null and
			// the flags are lost too.
			if (bSession && state) {
				JSONObject feeConfigObj = jsonObject.getJSONObject("feeConfig");
				String configCorpId = feeConfigObj.optString("corp_id");
				String configHouseId = feeConfigObj.optString("house_id");
				String configStartTime = feeConfigObj.optString("start_time");
				String configEndTime = feeConfigObj.optString("end_time");
				bundle.putString("configCorpId", configCorpId);
				bundle.putString("configHouseId", configHouseId);
				bundle.putString("configStartTime", configStartTime);
				bundle.putString("configEndTime", configEndTime);

				JSONArray dataArray = jsonObject.getJSONArray("property");
				ArrayList<HouseEntity> houseList = JSONHelper.parseList(
						dataArray, HouseEntity.class);
				bundle.putSerializable("houseList", houseList);

			}
			bundle.putBoolean("bSession", bSession);
			bundle.putBoolean("state", state);
			return bundle;

		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 解析物业收费的Json
	 * 
	 * @param message
	 * @return
	 */
	public static Bundle getJsonForFeeList(String message) {

		// There is no empty check here: an empty message makes the JSONObject constructor throw,
		// which also ends in null.
		try {
			JSONObject jsonObject = new JSONObject(message);
			if (!jsonObject.has("bSession") || !jsonObject.has("state")) {
				return null;
			}

			boolean bSession = jsonObject.optBoolean("bSession");
			boolean state = jsonObject.optBoolean("state");

			Bundle bundle = new Bundle();

			if (bSession && state) {
				String feeRate = jsonObject.optString("fee_rate");
				// optString gives the JSON text of an object value, so the fee details stay
				// unparsed here; getJsonFeeByMonth accepts text of a month-keyed shape.
				String feeDetail = jsonObject.optString("fee");

				bundle.putString("feeRate", feeRate);
				bundle.putString("feeDetail", feeDetail);
			}
			bundle.putBoolean("bSession", bSession);
			bundle.putBoolean("state", state);
			return bundle;

		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 解析按月份的物业收费数组的Json
	 * 
	 * @param message
	 * @return
	 */
	public static LinkedHashMap<String, ArrayList<CostEntity>> getJsonFeeByMonth(
			String message) {

		try {
			LinkedHashMap<String, ArrayList<CostEntity>> feeMap = new LinkedHashMap<String, ArrayList<CostEntity>>();
			JSONObject jsonObject = new JSONObject(message);
			// Months keep the order keys() yields, and the LinkedHashMap preserves it for callers
			// that list them.
			Iterator<?> iterator = jsonObject.keys();
			String key;
			while (iterator.hasNext()) {
				key = iterator.next().toString();
				// Every value must be an array: one non-array value makes getJSONArray throw, and
				// the whole map comes back null. Empty arrays are skipped, so a month with no
				// charges gets no key.
				JSONArray jsa = jsonObject.getJSONArray(key);
				if (jsa != null && jsa.length() > 0) {
					ArrayList<CostEntity> feeList = JSONHelper.parseList(jsa,
							CostEntity.class);
					feeMap.put(key, feeList);
				}
			}

			return feeMap;

		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 解析物业收费详情的Json
	 * 
	 * @param message
	 * @return
	 */
	public static Bundle getJsonForFeeDetail(String message) {
		if (StringUtils.isEmpty(message)) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(message);
			if (!jsonObject.has("bSession") || !jsonObject.has("state"))
				return null;

			boolean bSession = jsonObject.optBoolean("bSession");
			// Unlike the optBoolean used elsewhere, getBoolean throws for a state that cannot be
			// read as a boolean, so such a response returns null instead of treating state as
			// false.
			boolean state = jsonObject.getBoolean("state");

			Bundle bundle = new Bundle();

			if (bSession && state) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				ArrayList<CostEntity> costList = JSONHelper.parseList(
						dataArray, CostEntity.class);
				bundle.putSerializable("costList", costList);
			}

			bundle.putBoolean("bSession", bSession);
			bundle.putBoolean("state", state);

			return bundle;

		} catch (JSONException e) {
			return null;
		}
	}

	public static Bundle getJsonForFeeOrder(String message) {

		if (StringUtils.isEmpty(message)) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(message);
			Bundle bundle = new Bundle();

			if (!jsonObject.has("bSession") || !jsonObject.has("state"))
				return null;

			boolean bSession = jsonObject.optBoolean("bSession");
			boolean state = jsonObject.optBoolean("state");
			// msg is copied whatever the flags are, so callers can show the server text on failure
			// too; it is an empty string when absent.
			String message_ = jsonObject.optString("msg");

			if (bSession && state) {
				String orderNo = jsonObject.optString("order_sn");
				bundle.putString("orderNo", orderNo);
			}

			bundle.putBoolean("bSession", bSession);
			bundle.putBoolean("state", state);
			bundle.putString("message", message_);

			return bundle;

		} catch (JSONException e) {
			return null;
		}
	}

	public static Bundle getJsonForPropertyMessage(String message) {

		if (StringUtils.isEmpty(message)) {
			return null;
		}

		try {

			JSONObject jsonObject = new JSONObject(message);
			Bundle bundle = new Bundle();
			// Only state is required here; a missing bSession reads as false, which still
			// suppresses the list.
			if (!jsonObject.has("state")) {
				return null;
			}
			boolean bSession = jsonObject.optBoolean("bSession");
			boolean state = jsonObject.optBoolean("state");
			String data = jsonObject.optString("data");

			bundle.putBoolean("state", state);
			bundle.putBoolean("bSession", bSession);

			if (bSession && state) {
				// data was read as text and is parsed again; if it is absent, the empty string
				// fails to parse and the method returns null.
				JSONArray array = new JSONArray(data);
				ArrayList<PropertyFeeMessageEntity> propertyMessageList = JSONHelper
						.parseList(array, PropertyFeeMessageEntity.class);
				bundle.putSerializable("propertyMessageList",
						propertyMessageList);
			}

			return bundle;

		} catch (JSONException e) {
			return null;
		}
	}

	public static Bundle getJsonForSetReadedResult(String message) {

		if (StringUtils.isEmpty(message)) {
			return null;
		}

		Bundle bundle = new Bundle();
		try {
			JSONObject json = new JSONObject(message);
			if (!json.has("bSession") || !json.has("state"))
				return null;

			boolean bSession = json.optBoolean("bSession");
			boolean state = json.optBoolean("state");
			bundle.putBoolean("bSession", bSession);
			bundle.putBoolean("state", state);

			if (bSession && state) {
				JSONObject dataJson = json.optJSONObject("data");
				PropertyFeeMessageEntity entity = JSONHelper.parseObject(
						dataJson, PropertyFeeMessageEntity.class);
				bundle.putSerializable("entity", entity);
			}

			return bundle;

		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 拼接收费Json
	 * 
	 * @param selectMap
	 * @param propertyMonthList
	 * @param longPropertyFee
	 * @return
	 */
	public static String appendJsonForOrder(
			HashMap<Integer, Boolean> selectMap,
			ArrayList<String> propertyMonthList,
			LinkedHashMap<String, ArrayList<CostEntity>> longPropertyFee) {
		// Stays empty if serialization throws, so callers get an empty string rather than null.
		String result = "";

		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray feeListArray = new JSONArray();

			int size = ListUtils.getSize(propertyMonthList);

			// Index i links the inputs: selectMap must hold a Boolean for every index below size,
			// because it is unboxed. Each selected month must also be a key of longPropertyFee
			// with a non-null list. For months [a, b, c] with selections {0: true, 1: false, 2:
			// true}, fee_list gets two objects, for a then c, each with its month and charge_list.
			for (int i = 0; i < size; i++) {
				if (selectMap.get(i)) {
					JSONObject subObj = new JSONObject();
					String key = propertyMonthList.get(i);
					subObj.put("month", key);

					ArrayList<CostEntity> feeList = longPropertyFee.get(key);

					JSONArray feeArray = new JSONArray();
					for (CostEntity entity : feeList) {
						JSONObject feeObj = new JSONObject();
						// Only these four CostEntity fields are sent for each charge.
						feeObj.put("type", entity.getType());
						feeObj.put("practical", entity.getPractical());
						feeObj.put("fee_name", entity.getFee_name());
						feeObj.put("row_id", entity.getRow_id());
						feeArray.put(feeObj);
					}

					subObj.put("charge_list", feeArray);
					feeListArray.put(subObj);
				}
			}
			jsonObject.put("fee_list", feeListArray);
			result = jsonObject.toString();

		} catch (JSONException e) {

		}

		return result;
	}
}
