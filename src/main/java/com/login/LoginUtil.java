/*
 * Wraps the member login, registration, verification-code, push and community-activation calls of
 * a community service, and the local storage that follows them. Each network method builds a
 * form-parameter list, posts it through HttpHelper.postData, parses the JSON reply and copies
 * selected fields into a Bundle or returns a single value. getLoginData hands its reply to the
 * static getJsonLoginResult, whose Bundle then feeds saveUserInfo. saveUserInfo turns the Bundle's
 * "communities" list into a string through getCommunityStr. saveCorpInfo, isSameCommunity and the
 * clear methods read and write the "userInfo" and "corpInfo" preference stores through AppShare.
 */
package com.login;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.data.AppShare;
import com.entity.CorpInfo;
import com.landerex.Config;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.ListUtils;
import utils.StringUtils;
import utils.https.HttpHelper;

public class LoginUtil {

	/**
	 * One instance is created eagerly when the class loads, and the private constructor leaves
	 * getInstance as the only way to reach the instance methods.
	 */
	private static LoginUtil util = new LoginUtil();

	private LoginUtil() {
	}

	public static LoginUtil getInstance() {
		return util;
	}

	/**
	 * 获取登录结果
	 */
	public Bundle getLoginData(String userName, String password)
			throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);
		nameValuePairs.add(new BasicNameValuePair("userName", userName));
		nameValuePairs.add(new BasicNameValuePair("password", password));

		String str = HttpHelper.postData(
				"http://www.community.example/rest_member/zj_login",
				nameValuePairs);
		// IO errors propagate, but a reply that is empty or not valid JSON comes back as null,
		// because getJsonLoginResult catches JSONException itself.
		return getJsonLoginResult(str);
	}

	/**
	 * Returns null for an empty string or on any JSONException. When "state" is false, the Bundle
	 * holds only "state" and, if sent, "errormsg". On success it mixes fields from the "results"
	 * object (active, house, session_id) with fields read from the top level of the reply
	 * (join_corps, corp_id, community_id, community_name, app_id, contact, join_list and ecom).
	 */
	public static Bundle getJsonLoginResult(String str) {
		if (StringUtils.isEmpty(str)) {
			return null;
		}
		Bundle bundle;
		try {
			JSONObject jsonObject = new JSONObject(str);
			bundle = new Bundle();
			boolean state = jsonObject.getBoolean("state");
			bundle.putBoolean("state", state);
			if (jsonObject.has("errormsg")) {
				bundle.putString("errormsg", jsonObject.getString("errormsg"));
			}
			if (!state) {
				return bundle;
			}
			JSONObject jo = jsonObject.getJSONObject("results");
			bundle.putString("active", jo.optString("active"));

			if (jo.has("house")) {
				JSONArray houseArr = jo.getJSONArray("house");
				// house_list is put only when the array has entries, so callers must expect the
				// key to be absent for an empty or missing array.
				if (houseArr != null && houseArr.length() != 0) {
					ArrayList<String> houseList = new ArrayList<String>();
					int len = houseArr.length();
					for (int i = 0; i < len; i++) {
						String house = houseArr.getString(i);
						houseList.add(house);
					}
					bundle.putStringArrayList("house_list", houseList);
				}
			}

			// corpInfo is stored even when none of the five top-level keys exist, so its fields
			// may all be unset.
			CorpInfo corpInfo = new CorpInfo();
			bundle.putString("session_id", jo.optString("session_id"));
			if (jsonObject.has("join_corps")) {
				bundle.putString("join_corps",
						jsonObject.optString("join_corps"));
			}

			if (jsonObject.has("corp_id")) {
				corpInfo.setCorp_id(jsonObject.optString("corp_id"));
			}
			if (jsonObject.has("community_id")) {
				corpInfo.setCommunity_id(jsonObject.optString("community_id"));
			}
			if (jsonObject.has("community_name")) {
				// community_name goes into the name field and contact into service_phone;
				// saveCorpInfo later reads them back under those fields.
				corpInfo.setName(jsonObject.optString("community_name"));
			}
			if (jsonObject.has("app_id")) {
				corpInfo.setApp_id(jsonObject.optString("app_id"));
			}
			if (jsonObject.has("contact")) {
				corpInfo.setService_phone(jsonObject.optString("contact"));
			}

			bundle.putSerializable("corpInfo", corpInfo);

			if (jsonObject.has("join_list")) {
				JSONArray joinArr = jsonObject.getJSONArray("join_list");
				// join_list becomes the "communities" list that saveUserInfo later turns into a
				// string. Without join_list the key is absent.
				ArrayList<CorpInfo> communities = JSONHelper.parseList(joinArr,
						CorpInfo.class);
				bundle.putSerializable("communities", communities);
			}
			// 处理ecom信息
			if (jsonObject.has("ecom")) {
				JSONObject jsonEcom = jsonObject.getJSONObject("ecom");
				// The ecom flag is stored as "state1" because "state" already holds the login
				// result and putBoolean would overwrite it. If any of the four ecom fields is
				// missing, the method throws, which makes the whole method return null.
				bundle.putBoolean("state1", jsonEcom.getBoolean("state"));
				bundle.putInt("errCode", jsonEcom.getInt("errCode"));
				bundle.putString("errMsg", jsonEcom.getString("errMsg"));
				bundle.putString("data", jsonEcom.getString("data"));
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}

	public Bundle userRegister(String mobile, String password, String code,
			String applyCode, String op) throws ClientProtocolException,
			IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("code", code));
		// 只有申请用户才传以下两个参数
		if (op.equals("2")) {
			nameValuePairs.add(new BasicNameValuePair("apply_code", applyCode));
			nameValuePairs.add(new BasicNameValuePair("op", op));
		}
		String results = HttpHelper.postData(
				"http://www.community.example/rest_member/zj_register",
				nameValuePairs);
		Bundle bundle = null;
		if (StringUtils.isEmpty(results)) {
			return bundle;
		}
		// A reply without "message", or a successful reply without "uid", throws JSONException to
		// the caller.
		JSONObject jsonObject = new JSONObject(results);
		boolean state = jsonObject.getBoolean("state");
		String message = jsonObject.getString("message");
		bundle = new Bundle();
		if (state) {
			String userUid = jsonObject.getString("uid");
			bundle.putString("uid", userUid);
		}
		bundle.putBoolean("state", state);
		bundle.putString("msg", message);
		return bundle;
	}

	/**
	 * 获取手机验证码
	 */
	public Bundle getRegisterMsgCode(String mobile)
			throws ClientProtocolException, IOException, JSONException {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		String result = HttpHelper.postData(
				"http://www.community.example/rest_member/get_code",
				nameValuePairs);
		Bundle bundle = new Bundle();
		// There is no empty check here, so an empty or malformed reply reaches the caller as
		// JSONException. The message is read from "message" first, then from "msg", and stays an
		// empty string if neither is present.
		JSONObject json = new JSONObject(result);
		boolean state = json.getBoolean("state");
		String msg = "";
		if (json.has("message")) {
			msg = json.optString("message");
		} else if (json.has("msg")) {
			msg = json.optString("msg");
		}
		bundle.putBoolean("state", state);
		bundle.putString("msg", msg);
		return bundle;
	}

	/**
	 * 推送注册
	 */
	public boolean pushRegister(String sessionId, String token,
			String clientVersion) throws ClientProtocolException, IOException,
			JSONException {

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("client_version",
				clientVersion));
		String result = HttpHelper.postData(
				"http://push.community.example/?ct=rest_push&action=android_register",
				nameValuePairs);
		// Only the "state" flag of the reply is returned; any message the server sends is dropped.
		boolean state = new JSONObject(result).getBoolean("state");

		return state;
	}

	/**
	 * 解析云推送设置结果
	 */
	public boolean setPush(String result) throws JSONException {
		// Parses a reply the caller already fetched and returns its "state" flag, throwing if the
		// flag is missing.
		boolean state = new JSONObject(result).getBoolean("state");
		return state;
	}

	/**
	 * 获取绑定云推送状态
	 */
	public String getPushInfo(Bundle bundle) throws ClientProtocolException,
			IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The session id is read from the caller's Bundle under "sessionId", not the "session_id"
		// key used by the login Bundle.
		nameValuePairs.add(new BasicNameValuePair("session_id", bundle
				.getString("sessionId")));
		String result = HttpHelper.postData(
				"http://push.community.example/?ct=rest_push&action=get_isopen",
				nameValuePairs);
		JSONObject jsonObject = new JSONObject(result);
		boolean state = jsonObject.getBoolean("state");
		// Returns null when state is false; otherwise returns the raw "isopen" string.
		if (!state) {
			return null;
		}
		return jsonObject.getString("isopen");
	}

	/**
	 * 获取激活码验证
	 */
	public Bundle getCdKey(String sessionId) throws ClientProtocolException,
			IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
		String result = HttpHelper.postData(
				"http://www.community.example/security/id_active_i",
				nameValuePairs);
		Bundle bundle = new Bundle();
		JSONObject json = new JSONObject(result);
		// All three fields are required, and a missing one throws JSONException before any of them
		// is put into the Bundle.
		boolean bSession = json.getBoolean("bSession");
		boolean state = json.getBoolean("state");
		String msg = json.getString("msg");
		bundle.putBoolean("bSession", bSession);
		bundle.putBoolean("state", state);
		bundle.putString("msg", msg);
		return bundle;
	}

	/**
	 * 激活码提交
	 */
	public Bundle commitCdKey(String sessionId, String code)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
		nameValuePairs.add(new BasicNameValuePair("code", code));
		String result = HttpHelper.postData(
				"http://www.community.example/security/id_active_ii",
				nameValuePairs);
		Bundle bundle = new Bundle();
		JSONObject json = new JSONObject(result);
		boolean state = json.getBoolean("state");
		bundle.putBoolean("state", state);
		String msg = json.getString("msg");
		bundle.putString("msg", msg);

		return bundle;
	}

	/**
	 * 绑定小区
	 */
	public Bundle bindCommunity(String sessionId, String password)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
		nameValuePairs.add(new BasicNameValuePair("pwd", password));
		String result = HttpHelper.postData(
				"http://www.community.example/security/id_active_iii",
				nameValuePairs);
		Bundle bundle = new Bundle();
		JSONObject json = new JSONObject(result);
		boolean state = json.getBoolean("state");
		bundle.putBoolean("state", state);
		if (!state) {
			// A failed binding returns early with only state and msg, so corpId and communityId
			// are absent.
			bundle.putString("msg", json.getString("msg"));
			return bundle;
		}
		// On success the reply must carry a "data" array of objects. Each element overwrites
		// corpId and communityId, so only the last element's values remain, and an empty array
		// leaves both keys unset.
		JSONArray data = json.getJSONArray("data");
		for (int i = 0; i < data.length(); ++i) {
			JSONObject jsonObject = (JSONObject) data.get(i);
			bundle.putString("corpId", jsonObject.getString("corp_id"));
			bundle.putString("communityId",
					jsonObject.getString("community_id"));
		}
		bundle.putString("msg", json.getString("msg"));

		return bundle;
	}

	/**
	 * 解绑小区
	 */
	public Bundle unBindCommunity(String sessionId)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
		String result = HttpHelper.postData(
				"http://www.community.example/security/id_active_iv",
				nameValuePairs);
		Bundle bundle = new Bundle();
		boolean state = new JSONObject(result).getBoolean("state");
		bundle.putBoolean("state", state);
		return bundle;
	}

	/**
	 * Joins each entry as corp_id:community_id, separated by commas with no trailing comma. For
	 * example, corps 1 and 2 with communities 10 and 20 give "1:10,2:20", and a list that
	 * ListUtils reports as empty gives "".
	 */
	public static String getCommunityStr(ArrayList<CorpInfo> communityList) {
		StringBuilder builder = new StringBuilder();
		if (!ListUtils.isEmpty(communityList)) {
			int size = ListUtils.getSize(communityList);
			for (int i = 0; i < size; i++) {
				CorpInfo entity = communityList.get(i);
				builder.append(entity.getCorp_id()).append(":")
						.append(entity.getCommunity_id());
				if (i != (size - 1)) {
					builder.append(",");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * 本地保存用户信息
	 */
	public static void saveUserInfo(Bundle bundle, String userName,
			String password, boolean isCheck) {
		// Expects a Bundle shaped like the output of getJsonLoginResult; both session_id and
		// communities come from it.
		String sessionId = bundle.getString("session_id");
		SharedPreferences.Editor edit = AppShare.getShare("userInfo");
		edit.putString("sessionId", sessionId);
		edit.putString("userName", userName);
		edit.putLong("currentTime", System.currentTimeMillis());
		// The password is kept only when isCheck is true. Otherwise an empty string replaces any
		// earlier saved password, and isSaved records the choice.
		edit.putString("password", isCheck ? password : "");
		edit.putBoolean("isSaved", isCheck);
		edit.putString("community_list",
				getCommunityStr((ArrayList<CorpInfo>) bundle
						.getSerializable("communities")));
		edit.commit();
	}

	/**
	 * 本地保存小区等相关信息
	 */
	public static void saveCorpInfo(CorpInfo corpInfo) {
		// The editor comes from AppShare.getSp here, while clearCorpInfo takes its editor from
		// AppShare.getShare for the same store name.
		SharedPreferences.Editor editor = AppShare.getSp("corpInfo").edit();
		String appId = corpInfo.getApp_id();
		// The app id goes to Config.saveUrl rather than into the corpInfo store. Each stored value
		// passes through StringUtils.getNoEmpty first.
		Config.saveUrl(StringUtils.getNoEmpty(appId));
		editor.putString("corpId", StringUtils.getNoEmpty(corpInfo.getCorp_id()));
		editor.putString("communityId",
				StringUtils.getNoEmpty(corpInfo.getCommunity_id()));
		String name = corpInfo.getName();
		// getJsonLoginResult fills name; community_name is used only when name is empty.
		if (StringUtils.isEmpty(name)) {
			name = corpInfo.getCommunity_name();
		}
		editor.putString("communityName", StringUtils.getNoEmpty(name));
		editor.putString("contact",
				StringUtils.getNoEmpty(corpInfo.getService_phone()));
		editor.putString("access", StringUtils.getNoEmpty(corpInfo.getAccess()));
		editor.commit();
	}

	/**
	 * 判断是否与本地保存的小区相同
	 */
	public static boolean isSameCommunity(String corpId, String communityId,
			String appId) {
		// Any empty argument returns false without reading storage. Otherwise all three values
		// must equal the saved corpId, communityId and appId exactly, and missing saved values
		// read as "".
		if (StringUtils.isEmpty(corpId) || StringUtils.isEmpty(communityId)
				|| StringUtils.isEmpty(appId)) {
			return false;
		}
		SharedPreferences sp = AppShare.getSp("corpInfo");
		String curCorpId = sp.getString("corpId", "");
		String curCommunityId = sp.getString("communityId", "");
		String curAppId = sp.getString("appId", "");
		if (corpId.equals(curCorpId) && communityId.equals(curCommunityId)
				&& appId.equals(curAppId)) {
			return true;
		}
		return false;
	}

	/**
	 * 清除本地缓存的会话信息
	 */
	public static void clearUserInfo() {
		// Only the session id is blanked. The user name, saved password and community list stay in
		// the store.
		AppShare.getShare("userInfo").putString("sessionId", "").commit();
	}

	/**
	 * 清空小区信息缓存
	 */
	public static void clearCorpInfo(boolean isAll) {
		SharedPreferences.Editor editor = AppShare.getShare("corpInfo");
		// isAll removes every key in the store. Otherwise only the five listed keys are set to "",
		// leaving others such as communityName, contact and access in place.
		if (isAll) {
			editor.clear();
		} else {
			editor.putString("community_list", "");
			editor.putString("corpId", "");
			editor.putString("communityId", "");
			editor.putString("property", "");
			editor.putString("park", "");
		}
		editor.commit();
	}
}
