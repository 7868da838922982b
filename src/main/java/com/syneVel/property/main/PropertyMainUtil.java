/*
 * Talks to a remote shop API and keeps a local shopping cart. Each request method sends form
 * fields through HttpHelper.postData. Some return the raw response text for a static parser, and
 * others parse it themselves. The parsers turn the JSON into a HashMap or Bundle under fixed
 * string keys. The cart is a GoodsEntity list, Java-serialized and Base64-encoded into the
 * "goodsInfo" entry of the "prop_goodInfo" preferences; setScartList writes it and readGoodsInfo
 * reads it back. getPayParamData builds an order JSON string by hand.
 */
package com.syneVel.property.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.data.AppShare;
import com.entity.CategoryEntity;
import com.entity.GoodsEntity;
import com.entity.ReceiverEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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

public class PropertyMainUtil {

	/**
	 * Lazily created by the first getInstance call and then reused; the class keeps no other
	 * state.
	 */
	private static PropertyMainUtil util;

	private PropertyMainUtil() {
		super();
	}

	public static PropertyMainUtil getInstance() {
		if (util == null) {
			util = new PropertyMainUtil();
		}
		return util;
	}

	/**
	 * Parses through Double.valueOf, so the result keeps fractions ("12.7" gives 12.7); empty
	 * input gives 0 and non-numeric text throws NumberFormatException.
	 */
	public static double str2Long(String str) {
		double strLong = 0;
		if (!StringUtils.isEmpty(str))
			strLong = Double.valueOf(str).doubleValue();
		return strLong;
	}

	/**
	 * Parses as a double and then narrows, so fractions are cut toward zero: "12.7" gives 12 and
	 * "-3.9" gives -3; values beyond int range clamp to Integer.MAX_VALUE or MIN_VALUE.
	 */
	public static int str2Int(String str) {
		int strLong = 0;
		if (!StringUtils.isEmpty(str))
			strLong = Double.valueOf(str).intValue();
		return strLong;
	}

	/**
	 * 获取物业主界面的商家和商品
	 * 
	 * @param appId
	 * @param corp_id
	 * @param community_id
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public String getMainPageData(String appId, String corp_id,
			String community_id) throws ClientProtocolException, IOException,
			JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app_id", appId));
		nameValuePairs.add(new BasicNameValuePair("corp_id", corp_id));
		nameValuePairs.add(new BasicNameValuePair("community_id", community_id));
		// location_count and count are fixed values sent with every home-page request.
		nameValuePairs.add(new BasicNameValuePair("location_count", "0"));
		nameValuePairs.add(new BasicNameValuePair("count", "200"));

		String result = HttpHelper
				.postData(
						"http://api.example/api/ks.php?method=get_home_page&rsa=YOUR_RSA_KEY",
						nameValuePairs);

		// The response text is returned unparsed; getPropertyMainJsonResult is the matching
		// parser.
		return result;
	}

	public static HashMap<String, Object> getPropertyMainJsonResult(
			String result) {
		// Empty input and malformed JSON both give null, so callers cannot tell the two apart.
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		HashMap<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			JSONObject json = new JSONObject(result);
			// getBoolean, getInt and getString throw when the key is missing, and the catch then
			// turns the whole result into null.
			boolean state = json.getBoolean("state");
			int errCode = json.getInt("errCode");
			String errMsg = json.getString("errMsg");
			map.put("state", state);
			map.put("errCode", errCode);
			map.put("errMsg", errMsg);
			if (state) {
				JSONObject data = json.optJSONObject("data");
				// The category array is required whenever state is true; its absence discards the
				// whole map.
				JSONArray categoryArr = data.getJSONArray("category");
				// goods_list is optional, so when it is absent the key is simply not put into the
				// map.
				if (data.has("goods_list")) {
					JSONArray goodsArr = data.getJSONArray("goods_list");
					ArrayList<GoodsEntity> goodsList = JSONHelper.parseList(
							goodsArr, GoodsEntity.class);
					map.put("goods_list", goodsList);
				}
				ArrayList<CategoryEntity> categoryList = JSONHelper.parseList(
						categoryArr, CategoryEntity.class);
				map.put("category_list", categoryList);
				// Shipping fees are stored as strings; optString yields "" for a missing min_fee
				// or shipping_fee.
				if (data.has("shipping")) {
					JSONObject shipJson = data.getJSONObject("shipping");
					String minFee = shipJson.optString("min_fee");
					String deliveryFee = shipJson.optString("shipping_fee");
					map.put("minFee", minFee);
					map.put("deliveryFee", deliveryFee);
				}
			} else {
				// On a false state both list keys are present with null values, so callers must
				// null-check the lists.
				map.put("goods_list", null);
				map.put("category_list", null);
			}
		} catch (JSONException e) {
			map = null;
		}
		return map;
	}

	/**
	 * 获取物业主界面的子页的商品
	 * 
	 * @param appId
	 * @param corp_id
	 * @param community_id
	 * @param cid
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public String getSubPageData(String appId, String corp_id,
			String community_id, String cid) throws ClientProtocolException,
			IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app_id", appId));
		nameValuePairs.add(new BasicNameValuePair("corp_id", corp_id));
		nameValuePairs.add(new BasicNameValuePair("community_id", community_id));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("count", "100"));
		nameValuePairs.add(new BasicNameValuePair("location_count", "0"));

		String result = HttpHelper
				.postData(
						"http://api.example/api/ks.php?method=get_goods_list&rsa=YOUR_RSA_KEY",
						nameValuePairs);

		return result;
	}

	public static HashMap<String, Object> getPropertyMainSubJsonResult(
			String result) {
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		HashMap<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			JSONObject json = new JSONObject(result);
			boolean state = json.getBoolean("state");
			int errCode = json.getInt("errCode");
			String errMsg = json.getString("errMsg");
			map.put("state", state);
			map.put("errCode", errCode);
			map.put("errMsg", errMsg);
			// Unlike the home-page parser, the data array is read whatever the state, so a failure
			// reply without a data array yields a null map.
			JSONArray goodsArr = json.getJSONArray("data");
			ArrayList<GoodsEntity> goodsList = JSONHelper.parseList(goodsArr,
					GoodsEntity.class);
			map.put("goods_list", goodsList);
		} catch (JSONException e) {
			map = null;
		}
		return map;
	}

	public static Bundle getReceiverAddressJsonResult(String result) {
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		Bundle bundle = null;
		try {
			bundle = new Bundle();
			JSONObject json = new JSONObject(result);
			// The receivers list is only added when state is true; on false the Bundle carries
			// just the flag.
			boolean state = json.getBoolean("state");
			bundle.putBoolean("state", state);
			if (state) {
				JSONArray goodsArr = json.getJSONArray("data");
				ArrayList<ReceiverEntity> receivers = JSONHelper.parseList(
						goodsArr, ReceiverEntity.class);
				bundle.putSerializable("receivers", receivers);
			}
		} catch (JSONException e) {
			bundle = null;
		}
		return bundle;
	}

	public HashMap<String, Object> setDefaultAddress(String corp_id,
			String session_id, String community_id, String row_id)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
		nameValuePairs.add(new BasicNameValuePair("corp_id", corp_id));
		nameValuePairs.add(new BasicNameValuePair("community_id", community_id));
		nameValuePairs.add(new BasicNameValuePair("row_id", row_id));
		// The base URL comes from the "corpInfo" preferences, and an empty default leaves only the
		// relative path.
		String url = AppShare.getSp("corpInfo").getString("url", "");
		String result = HttpHelper.postData(url
				+ "/rest_garden/set_default_address", nameValuePairs);
		HashMap<String, Object> map = null;

		// An empty body gives null without parsing; JSON errors below are not caught and reach the
		// caller.
		if (result.equals("")) {
			return map;
		}
		map = new HashMap<String, Object>();
		JSONObject json = new JSONObject(result);
		map.put("state", json.getBoolean("state"));
		map.put("msg", json.getString("msg"));
		return map;
	}

	public void setScartList(Context context, ArrayList<GoodsEntity> list) {
		SharedPreferences preferences = context.getSharedPreferences(
				"prop_goodInfo", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		SharedPreferences.Editor editor = preferences.edit();

		try {
			// ArrayList serialization needs every GoodsEntity to be Serializable, otherwise
			// writeObject throws an IOException.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(list);
			String listBase64 = new String(Base64.encodeToString(
					baos.toByteArray(), Base64.DEFAULT));
			editor.putString("goodsInfo", listBase64);
			// commit writes synchronously, so readGoodsInfo sees the new list as soon as this
			// returns.
			editor.commit();
		} catch (IOException e) {
			editor.putString("goodsInfo", "");

		}
	}

	/**
	 * 通过店铺的json结构，返回商品的缩略图
	 * 
	 * @param result
	 * @return
	 */
	public static ArrayList<String> getImageUrlByJson(String result) {
		// The list is never null; empty input gives an empty list.
		ArrayList<String> urls = new ArrayList<String>();
		if (StringUtils.isEmpty(result)) {
			return urls;
		} else {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(result);
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					// Each element's "value" field is taken; optString yields "" when the field is
					// missing.
					String url = jsonArray.optJSONObject(i).optString("value");
					urls.add(url);
				}
			} catch (JSONException e) {
			}
		}
		return urls;
	}

	/**
	 * 获取购物车商品信息
	 * 
	 * @param context
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<GoodsEntity> readGoodsInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"prop_goodInfo", Context.MODE_PRIVATE);

		// With nothing saved this is "", which decodes to zero bytes.
		String listBase64 = preferences.getString("goodsInfo", "");

		ArrayList<GoodsEntity> goodsList = new ArrayList<GoodsEntity>();
		if (listBase64 != null) {
			byte[] base64Bytes = Base64.decode(listBase64, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			try {
				// On zero bytes the ObjectInputStream constructor throws, so a cart that was never
				// saved reads back as an empty list.
				ObjectInputStream ois = new ObjectInputStream(bais);
				if (ois != null)
					goodsList = (ArrayList<GoodsEntity>) ois.readObject();
			} catch (Exception e) {
				return goodsList;
			}
		}
		return goodsList;
	}

	/**
	 * 
	 * @param session_id
	 * @param appId
	 * @param corp_id
	 * @param community_id
	 * @param k
	 *            搜索关键字
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public HashMap<String, Object> getSearchData(String session_id,
			String appId, String corp_id, String community_id, String k)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app_id", appId));
		nameValuePairs.add(new BasicNameValuePair("session_id", session_id));
		nameValuePairs.add(new BasicNameValuePair("corp_id", corp_id));
		nameValuePairs.add(new BasicNameValuePair("community_id", community_id));
		nameValuePairs.add(new BasicNameValuePair("k", k));
		// Uses the same fixed location_count and count values as the home-page request.
		nameValuePairs.add(new BasicNameValuePair("location_count", "0"));
		nameValuePairs.add(new BasicNameValuePair("count", "200"));

		String result = HttpHelper
				.postData(
						"http://api.example/api/ks.php?method=get_goods_search&rsa=YOUR_RSA_KEY",
						nameValuePairs);
		HashMap<String, Object> map = null;
		// An empty body gives null; malformed JSON propagates as JSONException instead of
		// producing null.
		if (result.equals("")) {
			return map;
		}

		map = new HashMap<String, Object>();
		JSONObject json = new JSONObject(result);
		boolean state = json.getBoolean("state");
		int errCode = json.getInt("errCode");
		String errMsg = json.getString("errMsg");
		map.put("state", state);
		map.put("errCode", errCode);
		map.put("errMsg", errMsg);
		// The data array is required even when state is false, so a failure reply without it
		// throws.
		JSONArray goodsArr = json.getJSONArray("data");
		ArrayList<GoodsEntity> goodsList = JSONHelper.parseList(goodsArr,
				GoodsEntity.class);
		map.put("goods_list", goodsList);
		return map;

	}

	/**
	 * 提交订单
	 * 
	 * @param appId
	 * @param corpId
	 * @param sessionId
	 * @param communityId
	 * @param param
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public HashMap<String, Object> submitOrderInfo(String appId,
			String corpId, String sessionId, String communityId, String param)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app_id", appId));
		nameValuePairs.add(new BasicNameValuePair("corp_id", corpId));
		nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
		nameValuePairs.add(new BasicNameValuePair("community_id", communityId));
		nameValuePairs.add(new BasicNameValuePair("param", param));
		String result = HttpHelper
				.postData(
						"http://api.example/api/ks.php?method=submit_order&rsa=YOUR_RSA_KEY",
						nameValuePairs);

		HashMap<String, Object> map = null;
		if (result.equals("")) {
			return map;
		} else {
			// Here any exception, including a missing data.msg on success, becomes a null map.
			try {
				map = new HashMap<String, Object>();
				JSONObject json = new JSONObject(result);
				boolean state = json.getBoolean("state");
				int errCode = json.getInt("errCode");
				String errMsg = json.getString("errMsg");
				map.put("state", state);
				map.put("errCode", errCode);
				map.put("errMsg", errMsg);
				// msg is only present when the order succeeded; errMsg covers the failure case.
				if (state) {
					String msg = json.getJSONObject("data").getString("msg");
					map.put("msg", msg);
				}
			} catch (Exception e) {
				map = null;
			}
		}
		return map;
	}

	public static Bundle getResultForSubmitInventory(String result) {
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		Bundle bundle = null;
		try {
			JSONObject json = new JSONObject(result);
			// Without a "state" key no Bundle is created and null is returned.
			if (json.has("state")) {
				bundle = new Bundle();
				boolean state = json.getBoolean("state");
				bundle.putBoolean("state", state);
				// Both branches fill the same "msg" key, from data.msg on success or errMsg on
				// failure, so callers read one key either way.
				if (state) {
					String msg = json.getJSONObject("data").getString("msg");
					bundle.putString("msg", msg);
				} else {
					String errMsg = json.getString("errMsg");
					bundle.putString("msg", errMsg);
					return bundle;
				}
			}
		} catch (Exception e) {
			bundle = null;
		}
		return bundle;
	}

	/**
	 * Builds the JSON by concatenation, escaping each text value with escapeJson. For one item
	 * with pid "7", count 2 and price "8.50", prod_list becomes
	 * [{"pid":"7","number":"2","price":"8.50"}], and an empty list gives [].
	 */
	public String getPayParamData(String amount, String pay_amount,
			String address, String owner, String tel, String note,
			ArrayList<GoodsEntity> list) {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("\"amount\":\"");
		sb.append(escapeJson(isNull(amount))).append("\",");
		sb.append("\"pay_amount\":\"");
		sb.append(escapeJson(isNull(pay_amount))).append("\",");
		sb.append("\"address\":\"");
		sb.append(escapeJson(isNull(address))).append("\",");
		sb.append("\"owner\":\"");
		sb.append(escapeJson(isNull(owner))).append("\",");
		sb.append("\"tel\":\"");
		// tel and note go through String.valueOf instead of isNull, so a null there becomes the
		// text "null" rather than "".
		sb.append(escapeJson(String.valueOf(tel))).append("\",");
		sb.append("\"note\":\"");
		sb.append(escapeJson(String.valueOf(note))).append("\",");
		sb.append("\"prod_list\":[");
		int size = list.size();
		for (int i = 0; i < size; i++) {
			GoodsEntity entity = list.get(i);
			sb.append("{");

			sb.append("\"pid\":\"");
			String pid = entity.getPid();
			sb.append(escapeJson(isNull(pid))).append("\",");

			sb.append("\"number\":\"");
			// Built from getCount plus "", so it is numeric text that needs no escaping.
			String number = entity.getCount() + "";
			sb.append(isNull(number)).append("\",");

			sb.append("\"price\":\"");
			String price = "";
			// Price choice: a xianshi_flag of "1" takes the xianshi discount. Otherwise an empty
			// or "0.00" discount price falls back to the regular price. For example, flag "0",
			// discount "8.50" and price "10.00" gives "8.50".
			String xianshi_flag = entity.getXianshi_flag();
			if (!StringUtils.isEmpty(xianshi_flag) && xianshi_flag.equals("1"))
				price = entity.getXianshi_discount();
			else if (StringUtils.isEmpty(entity.getDiscount_price()) || entity.getDiscount_price().equals("0.00"))
				price = entity.getPrice();
			else
				price = entity.getDiscount_price();
			sb.append(escapeJson(isNull(price))).append("\"");

			sb.append("}");

			// A comma goes between elements but not after the last, keeping the array valid JSON.
			if (i != size - 1)
				sb.append(",");
		}
		sb.append("]}");
		return sb.toString();
	}

	private String isNull(String name) {
		// Maps null to "" so a missing value becomes an empty JSON string.
		return name == null ? "" : name;
	}

	// Escapes a value for use inside a JSON string literal (without the surrounding quotes)
	private String escapeJson(String value) {
		// quote returns the escaped text wrapped in double quotes, and the substring drops those
		// two quotes: a"b becomes "a\"b" and then a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	public static GoodsEntity getJsonForPropertyGoodsDetail(String result) {

		// Returns null for empty input, malformed JSON, a missing or false state, or a missing
		// data object.
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		GoodsEntity entity = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.has("state")) {
				// optBoolean yields false when the state value is not a boolean, which is treated
				// like a failed reply.
				boolean state = jsonObject.optBoolean("state");
				if (state) {
					JSONObject dateJson = jsonObject.getJSONObject("data");
					entity = JSONHelper.parseObject(dateJson, GoodsEntity.class);
					return entity;
				}
			}
		} catch (JSONException e) {
		}

		return entity;
	}
}
