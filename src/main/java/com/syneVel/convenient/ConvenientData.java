/*
 * Turns JSON response text from the service and notice endpoints into Bundles, or into a map, for
 * the screens to read. Each parser returns null on empty input. The list parsers also return null
 * when org.json throws, while the two detail parsers pass JSONException on to their caller.
 * Bundles carry the server's state flag plus a serialized list or entity when state is true.
 */
package com.syneVel.convenient;

import android.os.Bundle;

import com.entity.NoticeEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.StringUtils;

public class ConvenientData {
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and every caller
	 * shares this stateless parser.
	 */
	private static ConvenientData data = new ConvenientData();

	private ConvenientData() {

	}

	public static ConvenientData getInstance() {
		return data;
	}

	public Bundle getJsonToServiceList(String result) {
		JSONObject jsonObject;
		try {
			boolean state;
			if (StringUtils.isEmpty(result)) {
				return null;
			}
			Bundle bundle = new Bundle();
			jsonObject = new JSONObject(result);
			// getBoolean throws when state is missing, which lands in the catch below and yields
			// null instead of a bundle.
			state = jsonObject.getBoolean("state");
			bundle.putBoolean("state", state);
			if (state) {
				JSONArray jsonArray = jsonObject.getJSONObject("data")
						.getJSONArray("list");
				ArrayList<ConvenientEntity> serviceList = JSONHelper
						.parseList(jsonArray, ConvenientEntity.class);
				bundle.putSerializable("serviceList", serviceList);
			} else {
				// optString yields an empty string when msg is absent, so a false state still
				// returns a bundle.
				bundle.putString("msg", jsonObject.optString("msg"));
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}
	public static Bundle getCommonTelJsonResult(String result) {
		try {
			boolean state;
			if (StringUtils.isEmpty(result)) {
				return null;
			}
			JSONObject json = new JSONObject(result);
			Bundle bundle = new Bundle();
			// Unlike getJsonToServiceList, a missing state key returns null directly. The error
			// text is stored under message, not msg, and getString makes a missing msg throw,
			// which also ends in null.
			if (!json.has("state")) {
				return null;
			}
			state = json.optBoolean("state");
			bundle.putBoolean("state", state);
			if (state) {
				JSONArray jsonArray = json.getJSONObject("data").getJSONArray(
						"list");
				ArrayList<ConvenientEntity> commonTelList = JSONHelper
						.parseList(jsonArray, ConvenientEntity.class);
				bundle.putSerializable("commonTelList", commonTelList);
			} else {
				String message = json.getString("msg");
				bundle.putString("message", message);
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}
	public Bundle getJsonToNoticeList(String result) {
		JSONObject jsonObject;
		try {
			boolean bSession;
			Bundle bundle;
			if (StringUtils.isEmpty(result)) {
				return null;
			}
			jsonObject = new JSONObject(result);
			bundle = new Bundle();
			// Without bSession the bundle comes back with no keys. state and noticeList are read
			// and stored only when bSession is true, and data here is a top-level array, not
			// data.list.
			if (jsonObject.has("bSession")) {
				bSession = jsonObject.getBoolean("bSession");
				bundle.putBoolean("bSession", bSession);
				if (bSession) {
					boolean state;
					state = jsonObject.getBoolean("state");
					bundle.putBoolean("state", state);
					if (state) {
						JSONArray jsonArr = jsonObject.getJSONArray("data");
						ArrayList<NoticeEntity> noticeList = JSONHelper.parseList(
								jsonArr, NoticeEntity.class);
						bundle.putSerializable("noticeList", noticeList);
					}
				}
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}

	public Bundle getJsonToNoticeDetail(String result) throws JSONException {
		Bundle bundle1 = new Bundle();
		NoticeEntity entity = new NoticeEntity();
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		JSONObject obj = new JSONObject(result);
		if (obj.has("bSession")) {
			obj.getBoolean("bSession");
		}
		boolean state = obj.getBoolean("state");
		bundle1.putBoolean("state", state);
		if (state) {
			entity.setPublisher(obj.getString("publisher"));
			String results = obj.getString("notice");
			// notice is read as a string holding JSON and parsed a second time. An empty value or
			// the literal text null makes the whole result null even though state was true.
			if (results != null && !results.equals("")
					&& !results.equals("null")) {
				JSONObject josn2 = new JSONObject(results);
				entity.setTitle(josn2.getString("title"));
				entity.setContent(josn2.getString("content"));
				entity.setStart_time(josn2.getLong("start_time"));
				bundle1.putSerializable("entity", entity);
			} else {
				bundle1 = null;
			}
		} else {
			bundle1.putString("msg", obj.getString("msg"));
		}
		return bundle1;
	}

	public  HashMap<String, String> getJsonToServiceDetail(String result) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		JSONObject jsonObject = new JSONObject(result);
		boolean state = jsonObject.getBoolean("state");
		// data is fetched before state is tested, so a response without data throws even when
		// state is false; a false state returns null. up_time and corp_name are stored under the
		// keys uptime and corpName, which showData reads.
		JSONObject data = jsonObject.getJSONObject("data");
		if(state){
			map.put("title", data.getString("title"));
			map.put("content", data.getString("content"));
			map.put("uptime", data.getString("up_time"));
			map.put("corpName", data.getString("corp_name"));			
		}else{
			return null;
		}
		return map;
	}
}
