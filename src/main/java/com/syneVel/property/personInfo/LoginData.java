/*
 * Wraps a set of form-encoded POST calls to user and push endpoints: each method builds name/value
 * pairs, sends them through HttpHelper.postData and unpacks the JSON reply into an Android Bundle
 * or a plain value. The Bundle-returning methods share one shape. An empty reply, or a reply with
 * no "state" key, yields null. Otherwise "state" and "errCode" are copied in, together with a
 * payload or error text chosen by state. Login stores a session_id in the returned entity, and the
 * other user and push calls each take a session_id argument. One shared instance is reached
 * through getInstance.
 */
package com.syneVel.property.personInfo;

import android.os.Bundle;

import com.entity.GoodsEntity;
import com.entity.UserInfoEntity;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.https.HttpHelper;

public class LoginData {
	/**
	 * Created lazily on the first getInstance call and then kept in this static field.
	 */
	private static LoginData instance = null;

	private LoginData() {
	}

	/**
	 * Returns the shared instance, constructing it only while the field is still null.
	 */
	public static LoginData getInstance() {
		if (instance == null) {
			instance = new LoginData();
		}
		return instance;
	}
	/*用户名登录*/
	public Bundle getLoginData(String userName,String password)
			throws ClientProtocolException, IOException, JSONException {
		// Logs in with account and pwd. On success the bundle holds "state", "errCode", an empty
		// "message" and a "user_info" entity. On failure "message" holds the server's errMsg.
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("account", userName));
		nameValuePair.add(new BasicNameValuePair("pwd", password));
		String result = HttpHelper.postData("http://www.site-one.example/api/user.php?method=user_login&rsa=YOUR_RSA_KEY", nameValuePair);
		Bundle bundle = null;
		// An empty reply leaves nothing to parse, so null is returned instead of a bundle, and
		// callers must check for null.
		if (result.equals("")) {
			bundle = null;
		} else {
			// A reply that is not a JSON object throws JSONException out of the method, so no
			// bundle is returned.
			JSONObject json = new JSONObject(result);
			bundle = new Bundle();
			if (json.has("state")) {
				boolean state = json.getBoolean("state");
				// errCode is read with getInt in both branches, so a reply that has "state" but
				// lacks "errCode" throws.
				int errCode = json.getInt("errCode");
				String message = "";
				if (state) {
					// The cast expects "data" to be an object, and every field read below must be
					// present, or getInt/getString throws and the whole call fails.
					JSONObject obj = (JSONObject) json.get("data");
					UserInfoEntity infoEntity = new UserInfoEntity();
					infoEntity.setUid(obj.getInt("uid"));
					infoEntity.setUsername(obj.getString("user_name"));
					infoEntity.setState1(obj.getString("state1"));
					infoEntity.setState2(obj.getString("state2"));
					infoEntity.setState3(obj.getString("state3"));
					infoEntity.setState4(obj.getString("state4"));
					infoEntity.setState5(obj.getString("state5"));
					infoEntity.setSession_id(obj.getString("session_id"));
					
					// Stored only when state is true; on failure the bundle has no "user_info"
					// key.
					bundle.putSerializable("user_info", infoEntity);
				} else {
					message = json.getString("errMsg");
				}
				bundle.putBoolean("state", state);
				bundle.putString("message", message);
				bundle.putInt("errCode", errCode);
			} else {
				// A JSON reply without "state" is treated the same as an empty reply.
				bundle = null;
			}

		}
		return bundle;
	}
	
	/**
	 * Registers with the same account/pwd pair as login and returns the same bundle shape without
	 * an entity. On success "message" carries the server's "data" string, and on failure it
	 * carries errMsg.
	 */
	public Bundle getRegisterData(String userName,String password)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("account", userName));
		nameValuePair.add(new BasicNameValuePair("pwd", password));
		String result = HttpHelper.postData("http://www.site-one.example/rest_member/zj_register", nameValuePair);
		Bundle bundle = null;
		if (result.equals("")) {
			bundle = null;
		} else {
			JSONObject json = new JSONObject(result);
			bundle = new Bundle();
			if (json.has("state")) {
				boolean state = json.getBoolean("state");
				int errCode = json.getInt("errCode");
				String message = "";
				if (state) {
					// Here "data" is read as a string, whereas login reads it as an object.
					message = json.getString("data");
				} else {
					message = json.getString("errMsg");
				}
				bundle.putBoolean("state", state);
				bundle.putString("message", message);
				bundle.putInt("errCode", errCode);
			} else {
				bundle = null;
			}

		}
		return bundle;
	}

	/*我的商品收藏*/
	public Bundle getMyFav(String session_id ,int location_count,int count)
			throws ClientProtocolException, IOException, JSONException {
		// Created before the request, so the bundle carries an empty list when state is false or
		// "data" has no entries.
		ArrayList<GoodsEntity> list = new ArrayList<GoodsEntity>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", session_id));
		// Both numbers are sent as decimal text; for example, 20 and 10 go out as "20" and "10".
		nameValuePair.add(new BasicNameValuePair("location_count", String.valueOf(location_count)));
		nameValuePair.add(new BasicNameValuePair("count", String.valueOf(count)));
		// This request goes to a different host from the login and profile calls.
		String result = HttpHelper.postData("http://www.site-two.example/api/user.php?method=get_user_fav&rsa=YOUR_RSA_KEY", nameValuePair);
		Bundle bundle = null;
		if (result.equals("")) {
			bundle = null;
		} else {
			JSONObject json = new JSONObject(result);
			bundle = new Bundle();
			if (json.has("state")) {
				boolean state = json.getBoolean("state");
				int errCode = json.getInt("errCode");
				if (state) {
					// getJSONArray throws if "data" is missing or is not an array.
					JSONArray arr = json.getJSONArray("data");
					if (arr != null) {
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = (JSONObject) arr.get(i);
							GoodsEntity entity = new GoodsEntity();
							entity.setGoodsName(obj.getString("pname"));
							entity.setGoodsId(obj.getString("pid"));
							entity.setFavId(obj.getString("fav_id"));
							entity.setUnitPrice(obj.getString("price"));
							// "img" is optional; without it the entity's image URL is never set.
							if (obj.has("img")) {
								entity.setImageUrl(obj.getString("img"));
							}
							list.add(entity);
						}
					}
				}
				bundle.putBoolean("state", state);
				bundle.putInt("errCode", errCode);
				// "list" is put whatever the state, so readers get an empty list rather than a
				// missing key.
				bundle.putSerializable("list", list);
			} else {
				bundle = null;
			}

		}
		return bundle;
	}
	/*我的资料*/
	public Bundle myInfo(String session_id)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> listNum = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", session_id));
		String result = HttpHelper.postData("http://www.site-one.example/api/user.php?method=my_info&rsa=YOUR_RSA_KEY", nameValuePair);
		Bundle bundle = null;
		if (result.equals("")) {
			bundle = null;
		} else {
			JSONObject json = new JSONObject(result);
			bundle = new Bundle();
			if (json.has("state")) {
				boolean state = json.getBoolean("state");
				int errCode = json.getInt("errCode");
				// Created before state is checked, so on failure "entity" still holds an empty
				// UserInfoEntity.
				UserInfoEntity entity  = new UserInfoEntity();
				if (state) {
					JSONObject obj = json.getJSONObject("data");
							entity.setAccount(obj.getString("account"));
							entity.setMobile(obj.getString("mobile"));
							entity.setEmail(obj.getString("email"));
							// The server's "name" fills username, and further down
							// "original_mobile" fills original_phone.
							entity.setUsername(obj.getString("name"));
							entity.setSex(obj.getString("sex"));
							
							entity.setBirthday(obj.getString("birthday"));
							entity.setProvince(obj.getString("province"));
							entity.setCity(obj.getString("city"));
							entity.setArea(obj.getString("area"));
							entity.setAddress(obj.getString("address"));
							
							entity.setEmail_state(obj.getString("email_state"));
							entity.setMobile_state(obj.getString("mobile_state"));
							
							entity.setOriginal_email(obj.getString("original_email"));
							entity.setOriginal_phone(obj.getString("original_mobile"));
							
				}
				bundle.putBoolean("state", state);
				bundle.putInt("errCode", errCode);
				bundle.putSerializable("entity", entity);
			} else {
				bundle = null;
			}

		}
		return bundle;
	}
	/*查询订单状态和积分*/
	public Bundle getOrderState(String session_id)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> listNum = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", session_id));
		String result = HttpHelper.postData("http://www.site-one.example/api/user.php?method=my_account&rsa=YOUR_RSA_KEY", nameValuePair);
		Bundle bundle = null;
		if (result.equals("")) {
			bundle = null;
		} else {
			JSONObject json = new JSONObject(result);
			bundle = new Bundle();
			if (json.has("state")) {
				boolean state = json.getBoolean("state");
				int errCode = json.getInt("errCode");
				// Unlike myInfo, the entity stays null on failure, so "entity" in the bundle is
				// null when state is false.
				UserInfoEntity entity  = null;
				if (state) {
					entity  = new UserInfoEntity();
					JSONObject obj = json.getJSONObject("data");
					entity.setState1(obj.getString("state1"));
					entity.setState2(obj.getString("state2"));
					entity.setState3(obj.getString("state3"));
					entity.setState4(obj.getString("state4"));
					entity.setState5(obj.getString("state5"));
					// The server's "scores" value is stored as the entity's point.
					entity.setPoint(obj.getString("scores"));// 积分
				}
				bundle.putBoolean("state", state);
				bundle.putInt("errCode", errCode);
				bundle.putSerializable("entity", entity);
			} else {
				bundle = null;
			}
		}
		return bundle;
	}
	/*修改我的资料*/
	public Bundle saveMyInfo(String session_id ,String email,String mobile,String name,String address,String sex,String birthday,
			String province,String city,String area)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> listNum = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		// All ten arguments are sent as form pairs under the keys shown, in this order.
		nameValuePair.add(new BasicNameValuePair("session_id", session_id));
		nameValuePair.add(new BasicNameValuePair("email", email));
		nameValuePair.add(new BasicNameValuePair("mobile", mobile));
		nameValuePair.add(new BasicNameValuePair("name", name));
		nameValuePair.add(new BasicNameValuePair("address", address));
		
		nameValuePair.add(new BasicNameValuePair("sex", sex));
		nameValuePair.add(new BasicNameValuePair("birthday", birthday));
		nameValuePair.add(new BasicNameValuePair("province", province));
		nameValuePair.add(new BasicNameValuePair("city", city));
		nameValuePair.add(new BasicNameValuePair("area", area));
		String result = HttpHelper.postData("http://www.site-one.example/api/user.php?method=save_my_info&rsa=YOUR_RSA_KEY", nameValuePair);
		Bundle bundle = null;
		if (result.equals("")) {
			bundle = null;
		} else {
			JSONObject json = new JSONObject(result);
			bundle = new Bundle();
			if (json.has("state")) {
				boolean state = json.getBoolean("state");
				int errCode = json.getInt("errCode");
				// Success text goes under "msg" and failure text under "errMsg", not the "message"
				// key used by login and register.
				if (state) {
					String message = json.getString("data");
					bundle.putString("msg", message);
				}else{
					String errMsg = json.getString("errMsg");
					bundle.putString("errMsg", errMsg);
				}
				bundle.putBoolean("state", state);
				bundle.putInt("errCode", errCode);
			} else {
				bundle = null;
			}
		}
		return bundle;
	}
	
	/**推送token注册**/
	public void pushRegister(String session_id ,String token) throws ClientProtocolException, IOException, JSONException{
			ArrayList<NameValuePair> listNum = new ArrayList<NameValuePair>();
			// Sends the session and push token together.
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("session_id", session_id));
			nameValuePair.add(new BasicNameValuePair("token", token));
			
		// The reply is discarded, so the caller learns nothing of the server's answer.
		HttpHelper.postData("http://push.site-three.example/?ct=rest_push&action=android_register", nameValuePair);
	}
	/**获取推送状态**/
	public String getPushInfo(String session_id) throws ClientProtocolException, IOException, JSONException{
		// Returns the "isopen" string when state is true, and null when it is false.
		ArrayList<NameValuePair> listNum = new ArrayList<NameValuePair>();
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", session_id));
		String result = HttpHelper.postData("http://push.site-three.example/?ct=rest_push&action=get_isopen", nameValuePair);
		// Unlike the Bundle methods there is no empty-reply check, so an empty or non-JSON reply
		// throws JSONException.
		JSONObject jsonObject = new JSONObject(result);
		boolean state = jsonObject.getBoolean("state");
		if (!state) {
			return null;
		}else{
			String isOpen = jsonObject.getString("isopen");
			return isOpen;
		}
	}
	/**设置是否接收推送**/
	public Boolean setPushInfo(String session_id ,String set_open) throws ClientProtocolException, IOException, JSONException{
		// set_open is sent exactly as passed in.
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", session_id));
		nameValuePair.add(new BasicNameValuePair("set_open", set_open));
		String result = HttpHelper.postData("http://push.site-three.example/?ct=rest_push&action=set_isopen", nameValuePair);
		JSONObject jsonObject = new JSONObject(result);
		// The server's state flag is the result; a reply without "state" throws JSONException.
		boolean state = jsonObject.getBoolean("state");
		return state;
	}
}
