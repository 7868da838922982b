/*
 * Wraps person-center server calls and local settings, turning JSON responses into Bundles for the
 * screens. The network methods post form fields through HttpHelper.postData and return null when
 * StringUtils.isEmpty reports the response empty. Otherwise they parse it, usually storing the
 * server's state flag under "state" along with either the parsed data or the server's "msg". Their
 * JSON and network exceptions propagate to the caller, such as PersonCenterData. The two
 * string-parsing methods instead catch JSONException and return null. The rest read number lists
 * from a bundled asset and store or load a string list in SharedPreferences as Base64 of a
 * Java-serialized list.
 */
package com.syneVel.personCenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.data.AppShare;
import com.entity.GuaranteeEntity;
import com.entity.NoticeEntity;
import com.entity.PropertyEntity;
import com.entity.SystemEntity;
import com.entity.UserInfoEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.StringUtils;
import utils.https.HttpHelper;

/**
 * 类名:PersonCenterUtil.java
 * 描述: 个人中心相关工作类
 */

public class PersonCenterUtil {
	/**
	 * Created eagerly when the class loads and holding no state, so getInstance returns this one
	 * object every time.
	 */
	private static PersonCenterUtil util = new PersonCenterUtil();

	public static PersonCenterUtil getInstance() {
		return util;
	}
	
	/**
	 * 描述:获取个人信息
	 * 参数:
	 * @param sessionId
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException 
	 */
	public Bundle getPersonInfo(String sessionId) 
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
		String results = HttpHelper.postData("http://www.service.example/rest_user/get_owner_detail",nameValuePairs);
		Bundle bundle=null;
		// An empty response gives null, so callers must check for null before reading "state".
		if (StringUtils.isEmpty(results)) {
			return bundle;
		} else {
			bundle = new Bundle();
			JSONObject jsonObject = new JSONObject(results);
			// getBoolean throws JSONException when "state" is missing, and that exception reaches
			// the caller.
			boolean state = jsonObject.getBoolean("state");
			bundle.putBoolean("state", state);
			if(state){
				JSONObject data = jsonObject.optJSONObject("data");
				UserInfoEntity entity = new UserInfoEntity();
				// img is only set when the key is present, otherwise the entity keeps its own
				// default. The other fields use optString, which gives "" for a missing key.
				if(data.has("img")){
					entity.setImg(data.optString("img"));
				}
				entity.setRealName(data.optString("real_name"));
				entity.setAccount(data.optString("account"));
				entity.setUsername(data.optString("nickname"));
				entity.setSex(data.optString("sex"));
				entity.setAddress(data.optString("address"));
				entity.setBirthday(data.optString("birthday"));
				entity.setProfession(data.optString("profession"));
				entity.setFav(data.optString("fav"));
				// On success the whole entity goes under "user_entity"; on failure the bundle
				// holds "msg" instead.
				bundle.putSerializable("user_entity", entity);
			}else{
				String msg = jsonObject.optString("msg");
				bundle.putString("msg", msg);
			}
		}
		return bundle;
	}
	
	/**
	 * 描述:保存修改后的个人信息
	 * 参数:
	 * @param sessionId
	 * @param map
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	@SuppressWarnings("static-access")
	public Bundle savePersonInfo(String sessionId,HashMap<String ,String> map) 
			throws ClientProtocolException, IOException, JSONException{
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
		// The map must use these exact keys; missing ones yield null values. Only app_id is named
		// differently, coming from the map key appId.
		nameValuePairs.add(new BasicNameValuePair("app_id", map.get("appId")));
		nameValuePairs.add(new BasicNameValuePair("img",  map.get("img")));
		nameValuePairs.add(new BasicNameValuePair("nickname",  map.get("nickname")));
		nameValuePairs.add(new BasicNameValuePair("sex",  map.get("sex")));
		nameValuePairs.add(new BasicNameValuePair("real_name", map.get("real_name")));
		nameValuePairs.add(new BasicNameValuePair("address",  map.get("address")));
		nameValuePairs.add(new BasicNameValuePair("birth",  map.get("birth")));
		nameValuePairs.add(new BasicNameValuePair("profession",  map.get("profession")));
		nameValuePairs.add(new BasicNameValuePair("fav",  map.get("fav")));
		nameValuePairs.add(new BasicNameValuePair("rsa",  map.get("rsa")));
		String results = HttpHelper.postData("http://www.portal.example/api/owner.php?method=save_owner_detail",nameValuePairs);
		Bundle bundle=null;
		if (StringUtils.isEmpty(results)) {
			return bundle;
		}else{
			JSONObject jsonObject = new JSONObject(results);
			boolean state = jsonObject.getBoolean("state");
			bundle = new Bundle();
			bundle.putBoolean("state", state);
			// On success the server's "data" string is stored under "msg". On failure the bundle
			// holds only state, with no message.
			if(state){
				String msg = jsonObject.getString("data");
				bundle.putString("msg", msg);
			}
		}
		return bundle;
	}
	
	/**
	 * 描述:获取相关通知数据信息
	 * 参数:
	 * @param sessionId
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException 
	 */
	@SuppressWarnings("static-access")
	public Bundle getNotifyInfo(String sessionId,String corpId,String communityId) 
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", sessionId));
		nameValuePairs.add(new BasicNameValuePair("corp_id", corpId));
		nameValuePairs.add(new BasicNameValuePair("community_id", communityId));
		String results = HttpHelper.postData("http://www.service.example/rest_user/get_message_num",nameValuePairs);
		Bundle bundle=null;
		if (StringUtils.isEmpty(results)) {
			return bundle;
		} else {
			JSONObject jsonObject = new JSONObject(results);
			boolean state = jsonObject.getBoolean("state");
			// The bundle is only created when state is true, so a null result means either an
			// empty response or a false state, and callers cannot tell the two apart.
			if(state){
				bundle = new Bundle();
				JSONObject obj = jsonObject.getJSONObject("data");
				// The server key "repaire" is renamed to "repair_num". All four counts are copied
				// as strings, and each must exist or getString throws.
				bundle.putString("repair_num", obj.getString("repaire"));
				bundle.putString("feedback_num", obj.getString("feedback"));
				bundle.putString("notice_num", obj.getString("notice_num"));
				bundle.putString("system_num", obj.getString("system_num"));
			}
		}
		return bundle;
	}
	
	/**
	 * 描述:获取相关通知公告
	 * 参数:
	 * @param listBundle
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	@SuppressWarnings("static-access")
	public Bundle getNotifyList(Bundle listBundle)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// listBundle must hold sessionId, corpId, communityId and type. The type also picks the
		// parsing below, so a null type throws NullPointerException at the first equals.
		nameValuePairs.add(new BasicNameValuePair("session_id", listBundle.getString("sessionId")));
		nameValuePairs.add(new BasicNameValuePair("corp_id", listBundle.getString("corpId")));
		nameValuePairs.add(new BasicNameValuePair("community_id", listBundle.getString("communityId")));
		nameValuePairs.add(new BasicNameValuePair("type", listBundle.getString("type")));
		String results = HttpHelper.postData("http://www.service.example/rest_user/get_message_list",nameValuePairs);
		JSONArray jsonArr = null;
		Bundle bundle=null;
		ArrayList<NoticeEntity> noticeList = null;       //通知公告
		ArrayList<SystemEntity> sysList = null;          //系统消息
		ArrayList<PropertyEntity> propertyList = null;   //物业反馈信息
		ArrayList<GuaranteeEntity> repaireList = null;   //保修信息
		if (StringUtils.isEmpty(results)) {
			return bundle;
		} else {
			bundle = new Bundle();
			JSONObject jsonObject = new JSONObject(results);
			boolean state = jsonObject.getBoolean("state");
			// The value is discarded, but getBoolean still throws JSONException when "bSession" is
			// absent, so the response must carry it.
			jsonObject.getBoolean("bSession");
			bundle.putBoolean("state", state);
			if(state){
				jsonArr = jsonObject.getJSONArray("data");
				if(jsonArr ==null) {
					return null;
				} else {
					// The type picks the entity class and the bundle key: notice goes to
					// noticeList, system to systemList, feedback to propertyList and repaire to
					// guaranteeList. Any other type returns only the state.
					if(listBundle.getString("type").equals("notice")) {
						noticeList = JSONHelper.parseList(jsonArr, NoticeEntity.class);
						bundle.putSerializable("noticeList", noticeList);
					}else if(listBundle.getString("type").equals("system")) {
						sysList = JSONHelper.parseList(jsonArr, SystemEntity.class);
						bundle.putSerializable("systemList", sysList);
					}else if(listBundle.getString("type").equals("feedback")) {
						propertyList = JSONHelper.parseList(jsonArr, PropertyEntity.class);
						bundle.putSerializable("propertyList", propertyList);
					}else if(listBundle.getString("type").equals("repaire")) {
						// Repair entries are mapped by hand: title to no (optional, via
						// optString), content, post_time, request_id to uuid and row_id to
						// corp_id. A missing required field throws JSONException.
						repaireList = new ArrayList<GuaranteeEntity>();
						JSONObject object = null;
						for(int i =0;i<jsonArr.length();i++) {
							object = jsonArr.getJSONObject(i);
							GuaranteeEntity entity = new GuaranteeEntity();
							entity.setNo(object.optString("title"));
							entity.setContent(object.getString("content"));
							entity.setPost_time(object.getString("post_time"));
							entity.setUuid(object.getString("request_id"));
							entity.setCorp_id(object.getString("row_id"));
							repaireList.add(entity);
						}
						bundle.putSerializable("guaranteeList", repaireList);
					}
				}
			}else{
				// The failure branch reads "msg" with getString, so a failed response without a
				// message throws.
				bundle.putString("msg", jsonObject.getString("msg"));
			}
		}
		return bundle;
	}
	
	/**
	 * 描述:处理系统公告的数据,以及判断页面是否再次刷新以及Session是否超时
	 * 参数:
	 * @param result
	 * @return
	 */
	public static Bundle getJsonForSystemNotice(String result) {
		// Parses an already-fetched response string; unlike the network methods, it handles
		// JSONException itself and returns null.
		JSONObject jsonObject = null;
		Bundle bundle = null;
		ArrayList<SystemEntity> sysList = null;
		boolean state = false;
		boolean b = false;
		if (StringUtils.isEmpty(result)) {
			return null;
		} else {
			try {
				bundle = new Bundle();
				jsonObject = new JSONObject(result);
				// Both keys must exist for anything to be filled. Otherwise an empty bundle, not
				// null, is returned, and reading "state" from it gives false; for example
				// {"state":true} alone yields an empty Bundle.
				if(jsonObject.has("bSession") && jsonObject.has("state")) {
					state = jsonObject.getBoolean("state");
					b = jsonObject.getBoolean("bSession");
					bundle.putBoolean("state", state);
					// bSession is passed through so the caller can check whether the session is
					// still valid.
					bundle.putBoolean("bSession", b);
					if(state) {
						JSONArray jsonArr = jsonObject.getJSONArray("data");
						if(jsonArr ==null) {
							return null;
						} else {//系统消息
							sysList = JSONHelper.parseList(jsonArr, SystemEntity.class);
							bundle.putSerializable("systemList", sysList);
						}
					}else {
						bundle.putString("msg", jsonObject.getString("msg"));
					}
				}
			} catch (JSONException e) {
				// A parse error discards the bundle even if some keys were already put into it.
				bundle = null;
			}
		}
		return bundle;
	}
	
	/**
	 * 描述:请求系统公告详情
	 */
	@SuppressWarnings("static-access")
	public Bundle getSystemContent(Bundle listBundle)
			throws ClientProtocolException, IOException, JSONException {
		// listBundle must hold sessionId and rowId.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", listBundle.getString("sessionId")));
		nameValuePairs.add(new BasicNameValuePair("row_id", listBundle.getString("rowId")));
		String results = HttpHelper.postData("http://www.service.example/rest_user/get_system_content", nameValuePairs);
		Bundle bundle=null;
		JSONObject json = null;
		if (StringUtils.isEmpty(results)) {
			return bundle;
		} else {
			bundle = new Bundle();
			JSONObject jsonObject = new JSONObject(results);
			boolean state = jsonObject.getBoolean("state");
			jsonObject.getBoolean("bSession");
			bundle.putBoolean("state", state);
			if(state) {
				json = jsonObject.getJSONObject("data");
					// The four detail fields are copied as strings, and each must exist or
					// getString throws.
					bundle.putString("row_id", json.getString("row_id"));
					bundle.putString("title", json.getString("title"));
					bundle.putString("content", json.getString("content"));
					bundle.putString("post_time", json.getString("post_time"));
			}else {
				bundle.putString("msg", jsonObject.getString("msg"));
			}
		}
		return bundle;
	}
	
	/**
	 * 描述:缴费提醒信息
	 * 参数:
	 * @param listBundle
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	@SuppressWarnings("static-access")
	public Bundle getPayFeesList(Bundle listBundle)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", listBundle.getString("sessionId")));
		nameValuePairs.add(new BasicNameValuePair("corp_id", listBundle.getString("corpId")));
		nameValuePairs.add(new BasicNameValuePair("community_id", listBundle.getString("communityId")));
		nameValuePairs.add(new BasicNameValuePair("type", listBundle.getString("type")));
		// Same endpoint and parameters as getNotifyList, but the list is parsed as NoticeEntity
		// whatever the type and stored under "feeList".
		String results = HttpHelper.postData("http://www.service.example/rest_user/get_message_list",nameValuePairs);
		JSONArray jsonArr = null;
		Bundle bundle=null;
		ArrayList<NoticeEntity> feeList = null; 
		if (StringUtils.isEmpty(results)) {
			return bundle;
		} else {
			bundle = new Bundle();
			JSONObject jsonObject = new JSONObject(results);
			boolean state = jsonObject.getBoolean("state");
			jsonObject.getBoolean("bSession");
			bundle.putBoolean("state", state);
			if(state){
				jsonArr = jsonObject.getJSONArray("data");
				if(jsonArr ==null) {
					return null;
				} else {
					feeList = JSONHelper.parseList(jsonArr, NoticeEntity.class);
					bundle.putSerializable("feeList", feeList);
				}
			}else{
				// optString is used here, so a missing msg yields "" rather than throwing.
				bundle.putString("msg", jsonObject.optString("msg"));
			}
		}
		return bundle;
	}

	/**
	 * 描述:个人中心信息获取
	 * 参数:
	 * @return
	 */
	public Bundle getPersonCenterInfo(String result) {
		// Parses an already-fetched response string and catches JSONException itself, returning
		// null on a parse error.
		Bundle bundle = null;
		JSONObject jsonObject = null;
		JSONObject obj = null;
		boolean re = false;
		if (StringUtils.isEmpty(result)) {
			return bundle;
		} else {
			try {
				bundle = new Bundle();
				jsonObject = new JSONObject(result);
				// state is only read when bSession exists and is true; otherwise the bundle stays
				// empty with no "state" key. For example, {"bSession":false,"state":true} yields
				// an empty bundle.
				if(jsonObject.has("bSession")) {
					re = jsonObject.getBoolean("bSession");
					if(re) {
						re = jsonObject.getBoolean("state");
						bundle.putBoolean("state", re);
						if(re) {
							obj = jsonObject.getJSONObject("data");
							// The four fields are copied as strings; a missing one throws and the
							// catch below turns the result into null.
							bundle.putString("avatar", obj.getString("avatar"));
							bundle.putString("owner_sort", obj.getString("owner_sort"));
							bundle.putString("total", obj.getString("total"));
							bundle.putString("isopen", obj.getString("isopen"));
						}
					}
				}
			} catch (JSONException e) {
				bundle = null;
			}
		}
		return bundle;
	}

	/**
	 * 描述:获取时间的数据
	 * 参数:
	 * @return
	 */
	public Bundle getTimeList(Context context) {
		Bundle bundle = null;
		// When the asset cannot be read, getTimeData returns no JSON text. Parsing then throws,
		// and the empty catch leaves bundle null.
		String res = getTimeData(context);
		ArrayList<Integer> yearList = null;
		ArrayList<Integer> monthList = null;
		ArrayList<Integer> dayList = null;
		JSONArray yearArr = null;
		JSONArray monthArr = null;
		JSONArray dayArr = null;
		JSONObject json = null;
		boolean state = false;

		try {
			json = new JSONObject(res);
			state = json.getBoolean("state");
			// The bundle is only built when state is true, otherwise the method returns null.
			if(state) {
				bundle = new Bundle();
				yearArr = json.getJSONArray("year");
				monthArr = json.getJSONArray("month");
				dayArr = json.getJSONArray("day");
				
				yearList = new ArrayList<Integer>();
				monthList = new ArrayList<Integer>();
				dayList = new ArrayList<Integer>();
				
				// Each array is copied in order as ints, so "month":[1,2,3] becomes month_list
				// [1,2,3]. An element that cannot be read as an int throws, and because bundle
				// already exists, it is returned without the list keys.
				for(int i = 0;i<yearArr.length();i++) {
					yearList.add(yearArr.getInt(i));
				}

				for(int i = 0;i<monthArr.length();i++) {
					monthList.add(monthArr.getInt(i));
				}

				for(int i = 0;i<dayArr.length();i++) {
					dayList.add(dayArr.getInt(i));
				}
				
				bundle.putIntegerArrayList("year_list", yearList);
				bundle.putIntegerArrayList("month_list", monthList);
				bundle.putIntegerArrayList("day_list", dayList);
			}
			
		} catch (JSONException e) {}
		return bundle;
	}
	
	/** 
	 * 从文件中读取时间数据 
	 * 
	 * @return 
	 */  
	private String getTimeData(Context context) {  
		String res = "";
		InputStream in;  
		try {
			in = context.getAssets().open("time.txt");
			// Reads the whole asset in one call, using available() as the buffer size. Any
			// failure, such as a missing time.txt, is swallowed and res stays empty.
			int length = in.available();  
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) { }
		return res;  
	} 
	
	/** 
	 * 修改缴费提醒功能设置状态
	 */  
	public void setReadedFeesConfig(Context context,ArrayList<String> list) {
		
		// Editor for the "feeConfig" store; readFeesConfig reads the same store and the same
		// "feeRemind" key.
		SharedPreferences.Editor editor = AppShare.getShare("feeConfig");
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		try {
			// The list is Java-serialized and then Base64-encoded so it fits in a string
			// preference; on IOException an empty string is written instead.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(list);
			String strBase64 = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));  
			editor.putString("feeRemind", strBase64);
		} catch (IOException e) {
			editor.putString("feeRemind", "");
		}
		// commit writes synchronously, so a later readFeesConfig sees the new value.
		editor.commit();
	}
	
	/**
	 * 读取缴费提醒已读数据
	 * 
	 * @return
	 */
	public ArrayList<String> readFeesConfig(Context context) {
		ArrayList<String> list = new ArrayList<String>();

		String strBase64 = AppShare.getSp("feeConfig").getString("feeRemind", "");

		if (strBase64 != null) {
			// Reverses setReadedFeesConfig by decoding the Base64 and then deserializing. Any
			// failure, including nothing having been stored, leaves the empty list created above.
			byte[] base64Bytes = Base64.decode(strBase64, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				if (ois != null) {
					// 从输入流中读取一个数据对象
					list = (ArrayList<String>) ois.readObject();
				}
			} catch (Exception e) {}
		}
		return list;
	}
}
