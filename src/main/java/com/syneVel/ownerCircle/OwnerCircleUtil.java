/*
 * Talks to the owner-business endpoints and turns their JSON replies into Bundles or maps for the
 * screens. Some methods build the form fields, post them through HttpHelper and parse the reply in
 * one call that waits for the result; the others only parse a reply string the caller fetched
 * itself. Most replies are read the same way: a boolean state decides whether the payload under
 * data is unpacked or the server's errMsg is copied out. One shared instance sits behind a private
 * constructor and holds no other state, so its methods can be called in any order.
 */
package com.syneVel.ownerCircle;

import android.os.Bundle;

import com.entity.ClassfyEntity;
import com.entity.HouseEntity;
import com.entity.MyPublishEntity;
import com.entity.OwnerCircleEntity;
import com.entity.TypeEntity;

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

public class OwnerCircleUtil {
	/**
	 * Created when the class loads and handed out by getInstance every time; with no other fields,
	 * callers share no per-call state through it.
	 */
	private static OwnerCircleUtil util = new OwnerCircleUtil();

	private OwnerCircleUtil() {

	}

	public static OwnerCircleUtil getInstance() {
		return util;
	}

	/**
	 * 功能简述:获取业主商圈页面所有数据列表
	 * 
	 * @param nameValuePairs
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public Bundle getOwnerCirleList(ArrayList<NameValuePair> nameValuePairs)
			throws ClientProtocolException, IOException, JSONException {
		// The reply comes back as a plain string, so the call waits for the request to finish, and
		// network errors surface as the declared IOException rather than as a null Bundle.
		String result = HttpHelper
				.postData(
						"http://api.homeapp.example/api/owner.php?method=get_owner_bussiness&rsa=RSA_KEY_PLACEHOLDER",
						nameValuePairs);
		// Delegates parsing, so a null or empty reply yields null instead of an exception.
		return getOwnerCicleJsonList(result);
	}

	/**
	 * 功能简述:解析list里面json数据
	 * 
	 * @param result
	 * @return 解析失败或结果为空时返回null
	 */
	public Bundle getOwnerCicleJsonList(String result) {
		// An empty or null reply is treated like a parse failure and returns null, so callers must
		// null-check before reading state.
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(result);
			Bundle bundle = new Bundle();
			// A missing or non-boolean state key throws here, and the catch below turns that into
			// a null result.
			boolean state = json.getBoolean("state");
			bundle.putBoolean("state", state);
			if (state) {
				JSONObject data = json.getJSONObject("data");
				if (data != null) {
					// 顶部推荐类型列表
					if (!data.isNull("type_list")) {
						JSONArray typeArray = data.getJSONArray("type_list");
						ArrayList<TypeEntity> typeList = JSONHelper.parseList(
								typeArray, TypeEntity.class);
						bundle.putSerializable("typeList", typeList);
					}
					// 内容列表
					if (!data.isNull("list")) {
						JSONArray contentArray = data.getJSONArray("list");
						ArrayList<OwnerCircleEntity> contentList = JSONHelper
								.parseList(contentArray, OwnerCircleEntity.class);
						bundle.putSerializable("contentList", contentList);
					}
				}
			} else {
				// On failure the Bundle carries state=false plus errMsg; if errMsg is absent, the
				// JSONException discards the whole Bundle and null is returned.
				bundle.putString("errMsg", json.getString("errMsg"));
			}
			return bundle;
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * @category 功能简述:解析我的发布列表
	 * @param result
	 * @return 解析失败时返回null
	 */
	public HashMap<String, Object> getPublishList(String result) {
		// Builds each MyPublishEntity by hand with optString, so missing fields become empty
		// strings rather than errors. Only a malformed reply, a missing state or a non-object
		// array element reaches the catch and yields null.
		try {
			JSONObject json = new JSONObject(result);
			HashMap<String, Object> map = new HashMap<String, Object>();
			boolean state = json.getBoolean("state");
			map.put("state", state);
			if (state) {
				// optJSONArray returns null when data is missing or not an array; then no
				// publishList key is added and the map holds only state.
				JSONArray jsonArray = json.optJSONArray("data");
				if (jsonArray != null) {
					int len = jsonArray.length();
					ArrayList<MyPublishEntity> publishList = new ArrayList<MyPublishEntity>();
					for (int i = 0; i < len; i++) {
						MyPublishEntity entity = new MyPublishEntity();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						entity.setSq_id(jsonObject.optString("sq_id"));
						entity.setTitle(jsonObject.optString("title"));
						entity.setIntro(jsonObject.optString("intro"));
						entity.setTel(jsonObject.optString("tel"));
						entity.setAddress(jsonObject.optString("address"));
						entity.setOwner_name(jsonObject.optString("owner_name"));
						entity.setUp_time(jsonObject.optString("up_time"));
						entity.setState(jsonObject.optString("state"));

						// Image entries are collected through toString, so non-string values are
						// kept as their text, and a missing image key gives an empty list, not
						// null.
						JSONArray jArray = jsonObject.optJSONArray("image");
						ArrayList<String> imgList = new ArrayList<String>();
						if (jArray != null) {
							for (int j = 0; j < jArray.length(); j++) {
								imgList.add(jArray.get(j).toString());
							}
						}
						entity.setImgList(imgList);
						publishList.add(entity);
					}
					map.put("publishList", publishList);
					return map;
				}
			} else {
				map.put("errMsg", json.getString("errMsg"));
			}
			return map;
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * @category 功能简述:解析删除发布记录的结果
	 * @param result
	 * @return
	 * @throws JSONException
	 */
	public Bundle delPublishData(String result) throws JSONException {
		// Unlike the parsers above, this one lets JSONException escape to the caller, and
		// optBoolean makes a missing state read as false.
		JSONObject json = new JSONObject(result);
		Bundle bundle = new Bundle();
		boolean state = json.optBoolean("state");
		bundle.putBoolean("state", state);
		if (state) {
			// On success the server's data field is used as the message text; getString throws if
			// it is absent.
			bundle.putString("msg", json.getString("data"));
		} else {
			bundle.putString("errMsg", json.getString("errMsg"));
		}
		return bundle;
	}

	/**
	 * 功能简述:获取业主商圈详情数据
	 * 
	 * @param nameValuePairs
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public Bundle getOwnerCirleDetail(ArrayList<NameValuePair> nameValuePairs)
			throws ClientProtocolException, IOException, JSONException {
		// Sends and parses in one step. Any missing field in data, img_list included, throws
		// JSONException to the caller instead of yielding a partial Bundle.
		String result = HttpHelper
				.postData(
						"http://api.homeapp.example/api/owner.php?method=get_owner_buss_detail&rsa=RSA_KEY_PLACEHOLDER",
						nameValuePairs);
		JSONObject json = new JSONObject(result);
		Bundle bundle = new Bundle();
		boolean state = json.getBoolean("state");
		bundle.putBoolean("state", state);
		if (state) {
			JSONObject data = json.getJSONObject("data");
			String ownerName = data.getString("owner_name");
			String title = data.getString("title");
			String intro = data.getString("intro");
			String address = data.getString("address");
			String telephone = data.getString("tel");
			String content = data.getString("content");
			String serviceTime = data.getString("server_time");
			JSONArray imgList = data.getJSONArray("img_list");
			ArrayList<String> list = new ArrayList<String>();
			// Each image entry is cast to String, so a non-string element throws
			// ClassCastException.
			for (int i = 0; i < imgList.length(); i++) {
				list.add((String) imgList.get(i));
			}
			bundle.putString("ownerName", ownerName);
			bundle.putString("title", title);
			bundle.putString("intro", intro);
			bundle.putString("address", address);
			bundle.putString("telephone", telephone);
			bundle.putString("content", content);
			bundle.putString("serviceTime", serviceTime);
			bundle.putStringArrayList("imgList", list);
			return bundle;
		} else {
			// On failure only state=false is returned; no errMsg is copied for this call.
			return bundle;
		}
	}

	/**
	 * 功能简述:业主商圈详情投诉建议
	 * 
	 * @param bundle
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public Bundle getAddReport(Bundle bundle) throws ClientProtocolException,
			IOException, JSONException {
		// Copies the caller's camelCase keys into the server's snake_case form fields;
		// Bundle.getString returns null for a missing key, and that null becomes the field value.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", bundle
				.getString("sessionId")));
		nameValuePairs.add(new BasicNameValuePair("app_id", bundle
				.getString("appId")));
		nameValuePairs.add(new BasicNameValuePair("corp_id", bundle
				.getString("corpId")));
		nameValuePairs.add(new BasicNameValuePair("sq_id", bundle
				.getString("sqId")));
		nameValuePairs.add(new BasicNameValuePair("report_type", bundle
				.getString("reportType")));
		nameValuePairs.add(new BasicNameValuePair("content", bundle
				.getString("content")));
		nameValuePairs.add(new BasicNameValuePair("contact", bundle
				.getString("contact")));

		String result = HttpHelper
				.postData(
						"http://api.homeapp.example/api/owner.php?method=add_report&rsa=RSA_KEY_PLACEHOLDER",
						nameValuePairs);
		JSONObject json = new JSONObject(result);
		boolean state = json.getBoolean("state");
		// Results are written back into the Bundle the caller passed in, so the input fields stay
		// alongside state and data or errMsg.
		bundle.putBoolean("state", state);
		if (state) {
			bundle.putString("data", json.getString("data"));
		} else {
			bundle.putString("errMsg", json.getString("errMsg"));
		}
		return bundle;
	}

	/**
	 * 功能简述:获取发布首页信息
	 * 
	 * @param bundle
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public Bundle getPublishInfo(Bundle bundle) throws ClientProtocolException,
			IOException, JSONException {
		// Here the Bundle keys already match the server's field names.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app_id", bundle
				.getString("app_id")));
		nameValuePairs.add(new BasicNameValuePair("session_id", bundle
				.getString("session_id")));
		nameValuePairs.add(new BasicNameValuePair("corp_id", bundle
				.getString("corp_id")));
		nameValuePairs.add(new BasicNameValuePair("community_id", bundle
				.getString("community_id")));
		String result = HttpHelper
				.postData(
						"http://api.homeapp.example/api/owner.php?method=owner_buss_page&rsa=RSA_KEY_PLACEHOLDER",
						nameValuePairs);
		JSONObject json = new JSONObject(result);
		boolean state = json.getBoolean("state");
		bundle.putBoolean("state", state);
		if (state) {
			JSONObject data = json.getJSONObject("data");
			// tel and name are optional in the reply and are only set when present, while house
			// and type are required and throw if missing.
			if (data.has("tel")) {
				bundle.putString("tel", data.getString("tel"));
			}
			if (data.has("name")) {
				bundle.putString("name", data.optString("name"));
			}
			JSONArray houseArr = data.getJSONArray("house");
			JSONArray typeArr = data.getJSONArray("type");
			// Both arrays are mapped by JSONHelper into entity lists and stored as Serializable
			// values under house_list and classfy_list.
			ArrayList<HouseEntity> houseList = JSONHelper.parseList(houseArr,
					HouseEntity.class);
			ArrayList<ClassfyEntity> classfyList = JSONHelper.parseList(typeArr,
					ClassfyEntity.class);
			bundle.putSerializable("house_list", houseList);
			bundle.putSerializable("classfy_list", classfyList);
		} else {
			bundle.putString("errMsg", json.getString("errMsg"));
		}
		return bundle;
	}

	/**
	 * @category 功能简述:发布页面保存
	 * @param bundle
	 * @return
	 * @throws JSONException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public Bundle savePublishInfo(Bundle bundle) throws ClientProtocolException,
			IOException, JSONException {
		// All thirteen form fields are read from the Bundle under the names the server expects;
		// imgs is forwarded as a single string, as the caller prepared it.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app_id", bundle
				.getString("app_id")));
		nameValuePairs.add(new BasicNameValuePair("session_id", bundle
				.getString("session_id")));
		nameValuePairs.add(new BasicNameValuePair("corp_id", bundle
				.getString("corp_id")));
		nameValuePairs.add(new BasicNameValuePair("community_id", bundle
				.getString("community_id")));
		nameValuePairs.add(new BasicNameValuePair("title", bundle
				.getString("title")));
		nameValuePairs.add(new BasicNameValuePair("imgs", bundle
				.getString("imgs")));
		nameValuePairs
				.add(new BasicNameValuePair("type", bundle.getString("type")));
		nameValuePairs
				.add(new BasicNameValuePair("name", bundle.getString("name")));
		nameValuePairs.add(new BasicNameValuePair("house_id", bundle
				.getString("house_id")));
		nameValuePairs.add(new BasicNameValuePair("content", bundle
				.getString("content")));
		nameValuePairs
				.add(new BasicNameValuePair("tel", bundle.getString("tel")));
		nameValuePairs.add(new BasicNameValuePair("intro", bundle
				.getString("intro")));
		nameValuePairs.add(new BasicNameValuePair("time", bundle
				.getString("time")));
		String result = HttpHelper
				.postData(
						"http://api.homeapp.example/api/owner.php?method=announce_owner_buss&rsa=RSA_KEY_PLACEHOLDER",
						nameValuePairs);
		// Only state is read from the reply and no errMsg is copied, so callers get just a success
		// flag.
		JSONObject json = new JSONObject(result);
		boolean state = json.getBoolean("state");
		bundle.putBoolean("state", state);
		return bundle;
	}
}
