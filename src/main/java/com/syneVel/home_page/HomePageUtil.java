/*
 * Static helpers that turn server JSON responses of the form {"state": ..., "data": [...]} into
 * entity lists or Bundles. They also store the category list and the search history in the
 * "systemInfo" SharedPreferences as Base64 text of a Java-serialized ArrayList. The parsers return
 * null for empty input, for malformed JSON, and (except getJsonForHotSearch) for a missing or
 * false state. The loaders return an empty list when nothing readable is stored.
 * HomePageMainAdapter saves through saveCategory, and HomepageContentListAdapter parses picture
 * URLs through getImageUrls.
 */
package com.syneVel.home_page;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import com.entity.HomePageEntity;
import com.entity.SearchResultEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.ListUtils;
import utils.StringUtils;

public class HomePageUtil {

	
	/**
	 * For example, {"state":true,"data":[...]} gives the parsed list, and {"state":false} gives
	 * null. A true state without "data" makes getJSONArray throw, and the catch also returns null.
	 */
	public static ArrayList<HomePageEntity> getCategoryForHomePage(String result) {
		ArrayList<HomePageEntity> list = null;
		if (StringUtils.isEmpty(result)) {
			return list;
		}
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("state")) {
				boolean state = json.optBoolean("state");
				if (state) {
					JSONArray jsonArray = json.getJSONArray("data");
					list = JSONHelper.parseList(jsonArray, HomePageEntity.class);
				}
			}
		} catch (JSONException e) {
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Returns a new, empty list on each call.
	 */
	public static ArrayList<HomePageEntity> getDefaultCategory() {
		ArrayList<HomePageEntity> categoryList = new ArrayList<HomePageEntity>();
		return categoryList;
	}
	
	/**
	 * Same shape and null rules as getCategoryForHomePage, but the elements are parsed as
	 * HomepageContentEntity.
	 */
	public static ArrayList<HomepageContentEntity> getCategoryDetailList(String result) {
		ArrayList<HomepageContentEntity> list = null;
		if (StringUtils.isEmpty(result)) {
			return list;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("state")) {
				boolean state = jsonObject.optBoolean("state");
				if (state) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					list = JSONHelper.parseList(jsonArray, HomepageContentEntity.class);
				}
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
	
	/**
	 * Expects a bare JSON array rather than a state wrapper. For example, ["u1","u2"] gives [u1,
	 * u2], while an object or plain text fails to parse and gives null.
	 */
	public static ArrayList<String> getImageUrls(String result) {
		ArrayList<String> list = null;
		if (StringUtils.isEmpty(result)) {
			return list;
		}
		try {
			JSONArray jsonArray = new JSONArray(result);
			int len = jsonArray.length();
			list = new ArrayList<String>();
			for (int index = 0; index < len; index++) {
				String url = jsonArray.optString(index);
				list.add(url);
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}
	
	
	/**
	 * 存储定制的功能
	 * @param context
	 * @param list
	 */
    public static void saveCategory(Context context, ArrayList<HomePageEntity> list) {
    	// The whole list goes through Java serialization, so every element must be Serializable.
    	// Base64 turns the bytes into text that a string preference can hold, and commit writes it
    	// before returning.
    	SharedPreferences preferences = context.getSharedPreferences("systemInfo", Context.MODE_PRIVATE);		// 获取当前的sharedpreference	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();					// 创建一个字节数组输出流	
		SharedPreferences.Editor editor = preferences.edit();											// 创建编辑者
		try {	
			ObjectOutputStream oos = new ObjectOutputStream(baos);					// 创建对象输出流
			oos.writeObject(list);													// 写入list对象	
			//保存该序列化的字符串	
			String listBase64 = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));	
			editor.putString("home_page", listBase64);	
			editor.commit();													
		} catch (IOException e) {	
			editor.putString("home_page", "");	
		}										
    }
    /**
     * 获取定制的功能列表
     * @param context
     * @return
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<HomePageEntity> getCategoryList(Context context) {
    	// An empty stored string decodes to no bytes, so the stream cannot read its header. That
    	// exception is swallowed, and the empty list made above is returned. Corrupt data or a
    	// changed class ends the same way.
    	SharedPreferences preferences = context.getSharedPreferences("systemInfo", Context.MODE_PRIVATE);	
		String listBase64 = preferences.getString("home_page", "");	
		ArrayList<HomePageEntity> categoryList = new ArrayList<HomePageEntity>();
		if(listBase64!=null){	
			//将标准的base64字符串还原成字节数组	
			byte[] base64Bytes = Base64.decode(listBase64, Base64.DEFAULT);	
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);	
			try { 	
				//创建输入流对象	
				ObjectInputStream ois = new ObjectInputStream(bais);	
				if (ois!=null) {
					// The cast is unchecked, and a stored object of another type throws
					// ClassCastException, which the same catch absorbs.
					categoryList= (ArrayList<HomePageEntity>) ois.readObject();
				}
			} catch (Exception e) {		
			}	
		}	
		return categoryList;	
    }
    /**
	 * 存储搜索记录
	 * @param context
	 * @param list
	 */
    public static void saveSearchHistory(Context context, ArrayList<String> list) {
    	// Same scheme as saveCategory but under the "search_history" key in the same preferences
    	// file, so the two keys must stay distinct.
    	SharedPreferences preferences = context.getSharedPreferences("systemInfo", Context.MODE_PRIVATE);		// 获取当前的sharedpreference	
		ByteArrayOutputStream baos = new ByteArrayOutputStream();					// 创建一个字节数组输出流	
		SharedPreferences.Editor editor = preferences.edit();											// 创建编辑者
		try {	
			ObjectOutputStream oos = new ObjectOutputStream(baos);					// 创建对象输出流
			oos.writeObject(list);													// 写入list对象	
			//保存该序列化的字符串	
			String listBase64 = new String(Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));	
			editor.putString("search_history", listBase64);	
			editor.commit();													
		} catch (IOException e) {	
			editor.putString("search_history", "");	
		}										
    }
    
    /**
     * 获取搜索记录
     * @param context
     * @return
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<String> getSearchHistory(Context context) {
    	// Reads back what saveSearchHistory wrote, and gives an empty list when nothing is stored
    	// or it cannot be read.
    	SharedPreferences preferences = context.getSharedPreferences("systemInfo", Context.MODE_PRIVATE);	
		String listBase64 = preferences.getString("search_history", "");	
		ArrayList<String> searchList = new ArrayList<String>();
		if(listBase64!=null){	
			//将标准的base64字符串还原成字节数组	
			byte[] base64Bytes = Base64.decode(listBase64, Base64.DEFAULT);	
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);	
			try { 	
				//创建输入流对象	
				ObjectInputStream ois = new ObjectInputStream(bais);	
				if (ois!=null) {
					searchList= (ArrayList<String>) ois.readObject();
				}
			} catch (Exception e) {		
			}	
		}	
		return searchList;	
    }
    
    public static ArrayList<SearchResultEntity> getJsonForSearchResult(String result) {
    	ArrayList<SearchResultEntity> list = null;
    	if (StringUtils.isEmpty(result)) {
    		return list;
    	}
    	try {
    		JSONObject jsonObject = new JSONObject(result);
    		if (jsonObject.has("state")) {
    			boolean state = jsonObject.optBoolean("state");
    			// Checks for "data" up front, so a true state without it returns null directly
    			// rather than through the exception.
    			if (state && jsonObject.has("data")) {
    				JSONArray jsonArray = jsonObject.getJSONArray("data");
    				list = JSONHelper.parseList(jsonArray, SearchResultEntity.class);
    			}
    		}
    	} catch (JSONException e) {
    		list = null;
    	}
    	return list;
    }

    /**
     * The list is created before the state check. Parseable JSON with a false or missing state
     * therefore yields an empty list, while empty input or bad JSON yields null.
     */
    public static ArrayList<Bundle> getJsonForHotSearch(String result) {
    	ArrayList<Bundle> list = null;
    	if (StringUtils.isEmpty(result)) {
    		return list;
    	}
    	try {
    		JSONObject jsonObject = new JSONObject(result);
    		list = new ArrayList<Bundle>();
    		if (jsonObject.has("state")) {
    			boolean state = jsonObject.optBoolean("state");
    			if (state) {
    				JSONArray jsonArray = jsonObject.getJSONArray("data");
    				int len = jsonArray.length();
    				for (int index = 0; index < len; index++) {
    					JSONObject json = jsonArray.optJSONObject(index);
    					// optString gives "" for a missing field, so each Bundle always has both
    					// the rowId and title keys.
    					String rowId = json.optString("row_id");
    					String title = json.optString("title");
    					Bundle bundle = new Bundle();
    					bundle.putString("rowId", rowId);
    					bundle.putString("title", title);
    					list.add(bundle);
    				}
    			}
    		}
    	} catch (JSONException e) {
    		list = null;
    	}
    	return list;
    }
    

    
    /**
     * Only the last entity whose title equals the fixed text is removed. With matches at positions
     * 1 and 4, only position 4 goes. The same list object is returned.
     */
    public static ArrayList<HomePageEntity> clearSurvey(ArrayList<HomePageEntity> list) {
    	int index = -1;
    	int size = ListUtils.getSize(list);
    	for (int i = 0; i < size; i++) {
    		HomePageEntity entity = list.get(i);
    		if (entity.getTitle().equals("问卷抽奖")) {
    			index = i;
    		}
    	}
    	if (index != -1) {
    		list.remove(index);
    	}
    	return list;
    }
    
    
	
}
