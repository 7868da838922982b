/*
 * Talks to the order endpoints over HTTP POST and turns each JSON reply into a Bundle or a map for
 * the screens. The two request methods share a path: send the session id and parameters, return
 * null on an empty body, strip a leading byte order mark, parse the JSON, then branch on its
 * "state" flag to store either the parsed data or "errMsg". getJsonToLogisticsInfo runs the same
 * parse on a string that has already been fetched. Network and JSON exceptions are passed on to
 * the caller rather than caught here.
 */
package com.syneVel.ecom.order;

import android.os.Bundle;

import com.entity.OrderEntity;
import com.entity.UserInfoEntity;
import com.landerex.Config;
import com.syneVel.ecom.setting.logistics.LogisticsTrackingEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.StringUtils;
import utils.https.HttpHelper;

/**
 * 海外直供订单工具
 */
public class OrderUtil {
	/**
	 * Single instance, created lazily by getInstance.
	 */
	private static OrderUtil util;

	private OrderUtil() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static OrderUtil getInstance() {
		if (util == null) {
			util = new OrderUtil();
		}
		return util;
	}

	/**
	 * 获取各状态订单数量
	 */
	public Bundle getOrderState(String sid) throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", sid));
		String result = HttpHelper.postData(Config.ECOM_GET_ORDER_STATE, nameValuePair);
		Bundle bundle = null;
		// An empty response yields null, which callers must treat as having no data.
		if (StringUtils.isEmpty(result)) {
			return bundle;
		}
		// Drops a leading byte order mark so the JSON parser sees the opening brace first.
		if (result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		JSONObject json = new JSONObject(result);
		bundle = new Bundle();
		// getBoolean throws JSONException when "state" is missing, so a reply without it reaches
		// the caller as a parse error.
		boolean state = json.getBoolean("state");
		if (state) {
			JSONObject obj = json.getJSONObject("data");
			UserInfoEntity entity = new UserInfoEntity();
			// The five per-status counts are copied as strings into a UserInfoEntity. Any missing
			// key throws JSONException.
			entity.setState1(obj.getString("state1"));
			entity.setState2(obj.getString("state2"));
			entity.setState3(obj.getString("state3"));
			entity.setState4(obj.getString("state4"));
			entity.setState5(obj.getString("state5"));
			bundle.putSerializable("entity", entity);
		} else {
			bundle.putString("errMsg", json.optString("errMsg"));
		}
		// "state" is stored on both branches, so callers can test it before reading "entity" or
		// "errMsg".
		bundle.putBoolean("state", state);
		return bundle;
	}

	/**
	 * 获取订单列表
	 * @param status 订单状态, 空为全部
	 */
	public Bundle getOrderList(String sid, String status, int location_count, int count)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", sid));
		nameValuePair.add(new BasicNameValuePair("status", status));
		// location_count is the row offset and count the page size, e.g. 20 and 20 request the
		// second page of twenty.
		nameValuePair.add(new BasicNameValuePair("location_count", String.valueOf(location_count)));
		nameValuePair.add(new BasicNameValuePair("count", String.valueOf(count)));
		String result = HttpHelper.postData(Config.ECOM_GET_ORDER_LIST, nameValuePair);
		Bundle bundle = null;
		if (StringUtils.isEmpty(result)) {
			return bundle;
		}
		if (result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		JSONObject json = new JSONObject(result);
		bundle = new Bundle();
		boolean state = json.getBoolean("state");
		if (state) {
			ArrayList<OrderEntity> list = new ArrayList<OrderEntity>();
			JSONArray arr = json.getJSONArray("data");
			// Each array element becomes one OrderEntity. Required fields use getString and throw
			// if absent, while express_name and express_code use optString and fall back to an
			// empty string.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				OrderEntity entity = new OrderEntity();
				entity.setOrder_id(obj.getString("order_id"));
				entity.setOrder_sn(obj.getString("order_sn"));
				entity.setOrder_amount(obj.getString("order_amount"));
				// The server key order_state is stored as the entity's order status.
				entity.setOrder_status(obj.getString("order_state"));
				entity.setOrder_time(obj.getString("order_time"));
				entity.setStatus_desc(obj.getString("status_desc"));
				entity.setCount(obj.getString("count"));
				entity.setStore_name(obj.getString("store_name"));
				entity.setExpress_name(obj.optString("express_name"));
				entity.setExpress_code(obj.optString("express_code"));
				list.add(entity);
			}
			bundle.putSerializable("list", list);
		} else {
			bundle.putString("errMsg", json.optString("errMsg"));
		}
		bundle.putBoolean("state", state);
		return bundle;
	}

	/**
	 * 解析物流跟踪信息
	 */
	public HashMap<String, Object> getJsonToLogisticsInfo(String result) throws JSONException {
		// Parses an already fetched string and returns a map holding "state" and "errMsg", plus
		// "list" on success.
		HashMap<String, Object> map = null;
		if (StringUtils.isEmpty(result)) {
			return map;
		}
		if (result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		JSONObject json = new JSONObject(result);
		map = new HashMap<String, Object>();
		boolean state = json.getBoolean("state");
		if (state) {
			// "data" is read with optJSONArray, so a missing array does not throw at this point.
			ArrayList<LogisticsTrackingEntity> list = JSONHelper.parseList(
					json.optJSONArray("data"), LogisticsTrackingEntity.class);
			map.put("list", list);
		}
		map.put("state", state);
		// errMsg is added on success too, as an empty string when the key is absent.
		map.put("errMsg", json.optString("errMsg"));
		return map;
	}
}
