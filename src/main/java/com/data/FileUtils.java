/*
 * Converts lists of uploaded-file descriptions into two text forms and parses an upload reply.
 * getAttachList joins FileInfo fields into one delimited string, and appendJSON builds a JSON
 * array of three fields per file. getUploadFileResultJson turns a response into a Bundle keyed by
 * state, message and fileInfo.
 */
package com.data;

import android.os.Bundle;

import com.syneVel.ecom.entity.FileInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.ListUtils;
import utils.StringUtils;

public class FileUtils {
	public static String getAttachList(ArrayList<FileInfo> fileList) {
		StringBuilder sb = new StringBuilder();
		if (fileList == null || fileList.size() == 0) {
			return "";
		}
		int len = fileList.size();
		for (int i = 0; i < len; i++) {
			FileInfo file = fileList.get(i);
			String fileNum = file.getFileNum();
			// An empty fileNum writes nothing before the first separator. For example, fileNum "",
			// old "a.jpg", real "b.jpg" and size 10 give "||a.jpg||b.jpg||10"; a second file
			// follows after a comma, with no trailing comma.
			if (!fileNum.equals("")) {// 表示更新
				sb.append(fileNum);
			}
			sb.append("||");
			String old_filename = file.getOld_filename();// 老文件
			sb.append(old_filename);
			sb.append("||");
			String real_filename = file.getReal_filename();// 新文件
			sb.append(real_filename);
			sb.append("||");
			sb.append(file.getFilesize());
			if (i != len - 1) {
				sb.append(",");
			}			
		}		
		return sb.toString();
	}
	
	public static String appendJSON(ArrayList<FileInfo> files){
		// Stays "[]" if building fails, because the JSONException is caught and this initial value
		// is returned.
		String json="[]";
		try{
		int len=ListUtils.getSize(files);
		JSONArray array=new JSONArray();
		for(int i=0;i<len;i++){			
			FileInfo finfo=files.get(i);
			JSONObject object=new JSONObject();
			object.put("old_filename", finfo.getOld_filename());
			object.put("filesize", finfo.getFilesize());
			object.put("real_filename", finfo.getReal_filename());
			array.put(object);
		}
		json=array.toString();
		}catch(JSONException ex){
			
		}
		return json;
		
	}
	/**
	 * 返回上传文件返回码
	 * @param result
	 * @return
	 */
	public static Bundle getUploadFileResultJson(String result){
		if(StringUtils.isEmpty(result))
			return null;
		Bundle bundle = null;
		try{
			// Unparseable text yields null through the catch, and a reply without "state" yields
			// an empty Bundle. Only state true adds the parsed "data" object; optBoolean reads a
			// non-boolean state as false.
			JSONObject object = new JSONObject(result);
			bundle = new Bundle();
			if(object.has("state")){
				boolean state = object.optBoolean("state");
				String msg = object.optString("msg");				
				bundle.putBoolean("state", state);
				bundle.putString("message", msg);
				if(state)
				{
					JSONObject data = object.optJSONObject("data");					
					FileInfo fileInfo = JSONHelper.parseObject(data, FileInfo.class);
					bundle.putSerializable("fileInfo", fileInfo);
				}
			}
			
		}catch(JSONException ex){
			bundle = null;
		}
		return bundle;
	}
}
