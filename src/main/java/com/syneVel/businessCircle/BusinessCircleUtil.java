/*
 * Parses business-circle server JSON: a list reply becomes a Bundle keyed by "state", "msg" and
 * the three list names, and a detail reply becomes one BusinessEntity. It also escapes text for
 * JSON. A single lazily created instance serves the parsing calls, and string2Json is static.
 */
package com.syneVel.businessCircle;

import android.os.Bundle;

import com.entity.BusinessEntity;
import com.entity.TypeEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;

/**
 * 社区商圈JsonUtil
 */
public class BusinessCircleUtil {

	private static BusinessCircleUtil util = null;

	private BusinessCircleUtil() {
	}

	/**
	 * Synchronized so that two first calls at once cannot create two instances.
	 */
	public synchronized static BusinessCircleUtil getInstance() {
		if (util == null) {
			util = new BusinessCircleUtil();
		}
		return util;
	}

	/**
	 * 解析商圈内容
	 */
	public Bundle getBusinessJsonList(String result) {
		// Returns null on any JSONException, including a missing "list", "banner_list" or
		// "type_list" when state is true. Any returned bundle holds "state", plus either the three
		// lists or the server's "msg".
		JSONObject jsonObject = null;
		Bundle bundle = null;
		try {
			jsonObject = new JSONObject(result);
			boolean state = jsonObject.getBoolean("state");
			bundle = new Bundle();
			if (state) {
				jsonObject = jsonObject.getJSONObject("data");
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				JSONArray banner = jsonObject.getJSONArray("banner_list");
				JSONArray typeArray = jsonObject.getJSONArray("type_list");
				ArrayList<BusinessEntity> bannerList = JSONHelper.parseList(banner, BusinessEntity.class);
				ArrayList<BusinessEntity> businessList = JSONHelper.parseList(jsonArray, BusinessEntity.class);
				ArrayList<TypeEntity> typeList = JSONHelper.parseList(typeArray, TypeEntity.class);
				bundle.putSerializable("business_list", businessList);
				bundle.putSerializable("type_list", typeList);
				bundle.putSerializable("banner_list", bannerList);
			}else{
				bundle.putString("msg", jsonObject.getString("msg"));
			}
			bundle.putBoolean("state", state);
		} catch (JSONException e) {
			bundle = null;
		}
		return bundle;

	}
	
	public BusinessEntity getJsonToBusinessDetail(String result)throws JSONException{
		// Unlike the list parser, this throws on malformed input or any missing key in "data"
		// instead of returning null.
		JSONObject jsonObject = new JSONObject(result);
		JSONObject jsonObject2 = jsonObject.getJSONObject("data");
		BusinessEntity entity = new BusinessEntity();
		entity.setName(jsonObject2.getString("name"));
		entity.setLogo(jsonObject2.getString("logo"));
		entity.setTel(jsonObject2.getString("tel"));
		entity.setAddress(jsonObject2.getString("address"));
		String bussiness = jsonObject2.getString("bussiness");
		entity.setBussiness(bussiness);
		entity.setBussiness_hour(jsonObject2.getString("bussiness_hour"));
		entity.setDesc(jsonObject2.getString("desc"));
		entity.setLatitude(jsonObject2.getString("latitude"));
		entity.setLongitude(jsonObject2.getString("longitude"));
		return entity;
	}
	
	public static String string2Json(String s) {
        // Escapes quote, backslash, slash and the listed control characters and copies every other
        // character as is, e.g. a"b/c becomes a\"b\/c.
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '/':
                sb.append("\\/");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                sb.append(c);
        }
      }
      return sb.toString(); 
	} 
	
	
}
