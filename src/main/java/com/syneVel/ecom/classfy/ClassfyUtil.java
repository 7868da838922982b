/*
 * Turns the category response string into a map holding state, errMsg and errCode, plus a
 * "classfy" list of ClassfyEntity when state is true. Each entry in that list carries its child
 * categories as parsed by JSONHelper. The method returns null for empty input or any JSON error,
 * returns an empty map when state is absent, and is reached through a lazily created shared
 * instance.
 */
package com.syneVel.ecom.classfy;

import com.entity.ClassfyEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.StringUtils;

public class ClassfyUtil {
	private static ClassfyUtil util;
	private ClassfyUtil(){
		
	}
	
	public static ClassfyUtil getInstance(){
		if(util == null){
			util = new ClassfyUtil();
		}
		return util;
	}
	
	public HashMap<String,Object> getJsonToClassFyList(String result){
		HashMap<String,Object> map = new HashMap<String,Object>();
		if(StringUtils.isEmpty(result)){
			// Returns null rather than an empty map; the caller treats both as nothing to show.
			return null;
		}
		// strip a leading byte order mark
		if (result != null && result.startsWith("\ufeff")) {
			result = result.substring(1); 
		}
		try{
			JSONObject json = new JSONObject(result);
			// Without a state key the map is returned empty.
			if(!json.isNull("state")){
				boolean state = json.getBoolean("state");
				// errMsg and errCode are required even on success; if either is missing, the
				// JSONException below makes the whole result null.
				String errMsg = json.getString("errMsg");
				int errCode = json.getInt("errCode");
				if(state){
					JSONArray jsonArray = json.getJSONArray("data");
					if(jsonArray !=null){
						int length = jsonArray.length();
						ArrayList<ClassfyEntity> classfyList = new ArrayList<ClassfyEntity>();
						for(int i = 0;i<length;i++){
							ClassfyEntity entity = new ClassfyEntity();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String cid = jsonObject.getString("cid");
							String name = jsonObject.getString("name");
							String second_name = jsonObject.getString("second_name");
							entity.setCid(cid == null ? "" : cid);
							entity.setName(name == null ? "" : name);
							entity.setSecond_name(second_name == null ? "" : second_name);
							
							// A missing child array on any single entry also throws and discards
							// all categories.
							JSONArray childArray = jsonObject.getJSONArray("child");
							ArrayList<ClassfyEntity> childList = JSONHelper.parseList(childArray, ClassfyEntity.class);
							entity.setChildList(childList);
							classfyList.add(entity);
						}
						map.put("classfy", classfyList);
					}
				}
				map.put("errMsg",errMsg);
				map.put("state", state);
				map.put("errCode", errCode);
			}
		} catch(JSONException e){
			map = null;
		} 
		return map;
	}
}
