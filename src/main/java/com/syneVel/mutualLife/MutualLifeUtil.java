/*
 * Builds signed request URLs for a business-listing API and parses its JSON responses into
 * category names or MutualLifeEntity lists. getSignedUrl calls getSign, which hashes the app key,
 * the sorted parameter names and values, and the secret, then appends appkey, sign and every
 * parameter to the base URL. Each parse method returns null for a non-OK status or any missing
 * field, and an empty list when an OK response has no entries.
 */
package com.syneVel.mutualLife;

import com.entity.MutualLifeEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.StringUtils;

/**
 * 点评接口的签名方法，签名规则： Sign=SHA1(AppKey+params+SecretKey)  
 *
 */
public class MutualLifeUtil {
	/**
	 * Created eagerly and returned by getInstance; it holds no state, and only the parse methods
	 * need an instance.
	 */
	private static MutualLifeUtil util = new MutualLifeUtil();
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String APP_SECRET = "YOUR_APP_SECRET";
		
	public static MutualLifeUtil getInstance(){
		return util;
	}
	/**
	 * 获取签名并且拼接URL
	 * 
	 * @param restRequestUrl
	 * @param paramMap
	 * @return
	 */
	public static String getSignedUrl(final String restRequestUrl,HashMap<String, String> paramMap) {
	
		final StringBuilder signedUrl = new StringBuilder();
		// The signature is computed from the raw, unencoded values before anything is appended.
		final String signature = getSign(paramMap);
		// The base URLs passed in end with "?", so appkey becomes the first query parameter.
		signedUrl.append(restRequestUrl).append("appkey=");
		signedUrl.append(APP_KEY).append("&sign=").append(signature);
		// The URL lists parameters in HashMap order. The signature was computed over the sorted
		// keys, so the order here does not affect it. Values are URL encoded as UTF-8 when appended.
		for (final Map.Entry<String, String> entry : paramMap.entrySet()) {
			signedUrl.append('&').append(entry.getKey()).append('=');
			String value = entry.getValue();
			try {
				signedUrl.append(URLEncoder.encode(StringUtils.getNoEmpty(value), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this path does not run
				// in practice.
				throw new IllegalStateException(e);
			}
			
		}
	
		return signedUrl.toString();
	}
	
	private static String getSign(HashMap<String, String> paramMap){
		// Sorting makes the signed string independent of HashMap order; e.g. {page=1, limit=20}
		// yields APP_KEY + "limit20page1" + APP_SECRET.
		final String[] keys = paramMap.keySet().toArray(new String[] {});
		Arrays.sort(keys);
		final StringBuilder signBuilder = new StringBuilder();
		signBuilder.append(APP_KEY);
		for (final String key : keys) {
			signBuilder.append(key).append(paramMap.get(key));
		}
		signBuilder.append(APP_SECRET);
		// The SHA-1 digest becomes 40 uppercase hex characters.
		final String signature = new String(Hex.encodeHex(DigestUtils.sha(signBuilder.toString()))).toUpperCase();
		return signature;
	}
	 public  ArrayList<String> parseClassify(String result){
   	  ArrayList<String> classifyList = new ArrayList<String>();
   	  try{
   		  JSONObject jsonObject = new JSONObject(result);
   		  // getString throws when status is missing, and the catch turns that into null, just like
   		  // a non-OK status.
   		  String status = jsonObject.getString("status");
   		  if(status.equals("OK")){
 
   			  JSONArray jsonArray = jsonObject.getJSONArray("categories");
   			  int jsonLength = jsonArray.length();
   			  for (int i = 0; i < jsonLength; i++) {
   				  // Each element is read as text and parsed again as an object, and only
   				  // category_name is kept.
   				  String maincategories = jsonArray.optString(i);
   				  JSONObject jt = new JSONObject(maincategories);
   				  String categoryName = jt.getString("category_name");
   				  classifyList.add(categoryName);
   			  }
   		  }else{
   			  classifyList = null;
   		  }
   	  }catch (JSONException e) {  
   		  classifyList = null;
   	  }
   	  return classifyList;
     }
     
     /**
      * 解析附近信息列表
      * @param result
      * @return
      */
     public ArrayList<MutualLifeEntity> parseBussinessImformation(String result){
   	  ArrayList<MutualLifeEntity> informationList = new ArrayList<MutualLifeEntity>();
   	  try{
   		  JSONObject jsonObject = new JSONObject(result);
   		  String status = jsonObject.getString("status");
   		  if(status.equals("OK")){
 
   			  JSONArray jsonArray = jsonObject.getJSONArray("businesses");
   			  int jsonLength = jsonArray.length();
   			  for (int i = 0; i < jsonLength; i++) {
   				  MutualLifeEntity entity = new MutualLifeEntity();
   				  String maincategories = jsonArray.optString(i);
   				  JSONObject jt = new JSONObject(maincategories);
   				  // Every field is required: if any one business lacks one of these keys, the
   				  // whole result becomes null, not just that entry.
   				  String name  = jt.getString("name");
   				  String branch_name  = jt.getString("branch_name");
   				  String rating_img_url = jt.getString("rating_img_url");
   				  String s_photo_url = jt.getString("s_photo_url");
   				  String avg_price = jt.getString("avg_price");
   				  String distance = jt.getString("distance");
   				  String business_id = jt.getString("business_id");
   				  
   				  JSONArray regionArray = jt.getJSONArray("regions");
   				  // When regions is empty, index -1 is out of range and optString returns an empty
   				  // string.
   				  String region = regionArray.optString(regionArray.length()-1);//获取所属街道，对应接口中"regions"
   				  
   				  JSONArray categoryArray = jt.getJSONArray("categories");
   				  String category = categoryArray.optString(0);//获取类别，对应接口中的categories
   				  
   				  entity.setName(name);
   				  entity.setBranchName(branch_name);
   				  entity.setRatingImgUrl(rating_img_url);
   				  entity.setsPhotoUrl(s_photo_url);
   				  entity.setAvgPrice(avg_price);
   				  // An "m" suffix is added here, so 350 is stored as "350m" and passed on in that
   				  // form to the detail screen.
   				  entity.setDistance(distance +"m");
   				  entity.setRegions(region);
   				  entity.setCategories(category);
   				  entity.setBusiness_id(business_id);
   				  informationList.add(entity);
   			  }
   		  }else{
   			  informationList = null;
   		  }
   	  }catch (JSONException e) {  
   		  informationList = null;
   	  }
   	  return informationList;
     }
     
     /**
      * Reads the same businesses array but fills address, telephone, coordinates, hours and the
      * three scores instead of price, distance, region and category; as above, any missing key
      * makes the result null.
      */
     public ArrayList<MutualLifeEntity> parseBussinessDetail(String result){
    	  ArrayList<MutualLifeEntity> informationList = new ArrayList<MutualLifeEntity>();
    	  try{
    		  JSONObject jsonObject = new JSONObject(result);
    		  String status = jsonObject.getString("status");
    		  if(status.equals("OK")){
  
    			  JSONArray jsonArray = jsonObject.getJSONArray("businesses");
    			  int jsonLength = jsonArray.length();
    			  for (int i = 0; i < jsonLength; i++) {
    				  MutualLifeEntity entity = new MutualLifeEntity();
    				  String maincategories = jsonArray.optString(i);
    				  JSONObject jt = new JSONObject(maincategories);
    				  String name  = jt.getString("name");
    				  String branch_name  = jt.getString("branch_name");
    				  String address  = jt.getString("address");
    				  String telephone  = jt.getString("telephone");
    				  String latitude  = jt.getString("latitude");
    				  String longitude  = jt.getString("longitude");
    				  String hours  = jt.getString("hours");
    				  String product_score  = jt.getString("product_score");
    				  String decoration_score  = jt.getString("decoration_score");
    				  String service_score  = jt.getString("service_score");
    				  
    				  String rating_img_url = jt.getString("rating_img_url");
    				  String s_photo_url = jt.getString("s_photo_url");
    				  
    				  entity.setName(name);
    				  entity.setBranchName(branch_name);
    				  entity.setRatingImgUrl(rating_img_url);
    				  entity.setsPhotoUrl(s_photo_url);
    				  entity.setAddress(address);
    				  entity.setTelephone(telephone);
    				  entity.setLatitude(latitude);
    				  entity.setLongitude(longitude);
    				  entity.setHours(hours);
    				  entity.setProductScore(product_score);
    				  entity.setDecorationScore(decoration_score);
    				  entity.setServiceScore(service_score);
    				  informationList.add(entity);
    			  }
    		  }else{
    			  informationList = null;
    		  }
    	  }catch (JSONException e) {  
    		  informationList = null;
    	  }
    	  return informationList;
      }
}
