/*
 * Blocking HTTP helpers for identity verification, each turning a form POST into a Bundle.
 * saveIdentityInfo copies fourteen named strings from the caller's Bundle into form pairs and
 * returns the reply's state and errMsg. getIdentityInfo posts the session id, an offset and a
 * fixed page size of 20, then hands the body to getJsonForIdentityList. SeeIdentityActivity also
 * calls getJsonForIdentityList directly on its own async reply. A null result stands for an empty
 * reply, and for the list parser also for unusable JSON. appendJSON flattens a FileInfo into a
 * "||"-separated string.
 */
package com.syneVel.ecom.setting.postal;

import android.os.Bundle;

import com.syneVel.ecom.entity.FileInfo;

import java.io.IOException;
import java.util.ArrayList;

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
 * @Description: 实名认证
 */
 
public class PostalIdentityUtil 
{
	private static PostalIdentityUtil util = null;
	
	private  PostalIdentityUtil()
	{
		
	}
	
	/**
	 * The method is synchronized on the class, so two threads calling it first at the same time
	 * cannot create two instances.
	 */
	public synchronized static PostalIdentityUtil getInstance()
	{
		if (util == null){
			util = new PostalIdentityUtil();
		}
		return util;
	}
	
	/**
	 * 保存身份审请
	 * @param idenBundle
	 * @return 
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle saveIdentityInfo(Bundle idenBundle) throws ClientProtocolException, IOException, JSONException
	{
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Bundle.getString returns null for a missing key, so an absent field is posted with a
		// null value and not skipped.
		nameValuePairs.add(new BasicNameValuePair("session_id", idenBundle.getString("session_id")));
		nameValuePairs.add(new BasicNameValuePair("full_name", idenBundle.getString("full_name")));
		nameValuePairs.add(new BasicNameValuePair("id_name", idenBundle.getString("id_name")));
		nameValuePairs.add(new BasicNameValuePair("mobile", idenBundle.getString("mobile")));
		nameValuePairs.add(new BasicNameValuePair("tel", idenBundle.getString("tel")));
		nameValuePairs.add(new BasicNameValuePair("email", idenBundle.getString("email")));
		
		nameValuePairs.add(new BasicNameValuePair("id_type", idenBundle.getString("id_type")));
		nameValuePairs.add(new BasicNameValuePair("card_type", idenBundle.getString("card_type")));
		nameValuePairs.add(new BasicNameValuePair("id_num", idenBundle.getString("id_num")));
		nameValuePairs.add(new BasicNameValuePair("card_valid", idenBundle.getString("card_valid")));
		nameValuePairs.add(new BasicNameValuePair("is_longtime", idenBundle.getString("is_longtime")));
		
		nameValuePairs.add(new BasicNameValuePair("img1", idenBundle.getString("img1")));
		nameValuePairs.add(new BasicNameValuePair("img2", idenBundle.getString("img2")));
		nameValuePairs.add(new BasicNameValuePair("is_authorize", idenBundle.getString("is_authorize")));

		String url = "https://www.shop-api.example/api/user.php?method=save_identity_info&rsa=YOUR_API_KEY";
		// Network and protocol failures propagate to the caller through the declared exceptions,
		// which PostalIdentityData maps to arg1 codes.
		String result = HttpHelper.postData(url, nameValuePairs);
		Bundle bundle = null;
		// An empty reply returns null, not a Bundle holding state false.
		if (StringUtils.isEmpty(result)) {
			bundle = null;
		}else {
			
			// A malformed body throws a JSONException out of this method, unlike
			// getJsonForIdentityList, which catches it.
			JSONObject json = new JSONObject(result);
			bundle = new Bundle();
			// optBoolean yields false and optString yields an empty string when a key is missing,
			// so a reply without "state" reads as a failure.
			boolean state = json.optBoolean("state");
			String errMsg = json.optString("errMsg");
			bundle.putBoolean("state", state);
			bundle.putString("errMsg", errMsg);
		}
		return bundle;
	}
	
	/**
	 * 获取身份信息
	 * @param idenBundle
	 * @return 
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle getIdentityInfo(Bundle idenBundle) throws ClientProtocolException, IOException, JSONException
	{
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session_id", idenBundle.getString("session_id")));
		// getInt returns 0 when "location_count" is absent, so the first page is requested. The
		// page size of 20 matches the last-page check in SeeIdentityActivity.
		nameValuePairs.add(new BasicNameValuePair("location_count", idenBundle.getInt("location_count") + ""));
		nameValuePairs.add(new BasicNameValuePair("count", 20+""));
		
		String url = "https://www.shop-api.example/api/user.php?method=get_identity_info&rsa=YOUR_API_KEY";
		String result = HttpHelper.postData(url, nameValuePairs);
		// getJsonForIdentityList catches JSONException itself, so a bad body here comes back as
		// null instead of throwing.
		return getJsonForIdentityList(result);
	}
	
	/**
	 * 获取身份信息list
	 * @param result
	 * @return
	 */
	public static Bundle getJsonForIdentityList(String result)
	{
		String json = null;
		Bundle bundle = null;
		if (StringUtils.isEmpty(result)) {
			bundle = null;
		}else {
			
			// A leading U+FEFF byte-order mark is dropped because JSONObject would reject it as
			// the first character.
			if (result.startsWith("\ufeff")) {
				json = result.substring(1);
			}else {
				json = result;
			}
			try {
				bundle = new Bundle();
				JSONObject jsonObject = new JSONObject(json);
				// A reply without "state" returns null, which callers treat the same as an empty
				// reply.
				if (jsonObject.has("state")) 
				{
					boolean state = jsonObject.optBoolean("state");
					String errMsg = jsonObject.optString("errMsg");
	
					bundle.putBoolean("state", state);
					bundle.putString("errMsg", errMsg);
					
					// "dataList" is stored only when state is true. For example,
					// {"state":true,"data":[...]} gives state true, errMsg "" and the parsed list.
					if (state) {
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						ArrayList<PostalIdentityEntity> dataList = JSONHelper.parseList(jsonArray, PostalIdentityEntity.class);
						bundle.putSerializable("dataList", dataList);
					}
				}else {
					return null;
				}
			} catch (JSONException e) 
			{
				return null;
			}
		}
		return bundle;
	}
	
	/**
	 * 处理文件Entity
	 * @param info
	 */
	public static String appendJSON(FileInfo info)
	{
		// A null FileInfo yields an empty string.
		String json = "";
		if (info == null) 
		{
			json = "";
		}else {

			String old_filename = info.getOld_filename();
			String real_filename = info.getReal_filename();
			// The separator also leads the string. For example, old name a.jpg, real name b.jpg
			// and size 100 give "||a.jpg||b.jpg||100".
			json = "||" + old_filename + "||" + real_filename + "||" + info.getFilesize();
		}
		return json;
	}

}
