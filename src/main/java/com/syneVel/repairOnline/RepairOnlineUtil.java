/*
 * Static helpers that turn server JSON into Bundles and lists for the repair screens, plus one
 * serializer for uploaded file info. Each parser returns null for empty input or on a
 * JSONException. Most fill the Bundle only when a marker key ("state" or "bSession") is present,
 * and otherwise return an empty Bundle. The Bundle keys written here must match the keys callers
 * read; the reply screen, for example, reads "state", "message", "content", "postTime",
 * "picAttach", "audioAttach" and "replyList".
 */
package com.syneVel.repairOnline;

import android.os.Bundle;

import com.entity.AttachEntity;
import com.entity.HouseEntity;
import com.entity.RepairEntity;
import com.entity.ReplyEntity;
import com.syneVel.ecom.entity.FileInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.ListUtils;
import utils.StringUtils;

/**
 *
 * 投诉报修________数据解析相关
 */
public class RepairOnlineUtil {
	
	/**
	 * @param jsonStr
	 * @return 投诉报修_报修历史
	 */
	public static Bundle getJsonForRepairRecordList(String jsonStr){
		if(StringUtils.isEmpty(jsonStr)){return null;}
		try {
			JSONObject jsonObject=new JSONObject(jsonStr);
			Bundle bundle=new Bundle();
			boolean state=false;			/**接口状态*/
			String message="";				/**接口消息*/
			// Without "state" the Bundle comes back empty, so callers reading "state" get false.
			if(jsonObject.has("state")){
				state=jsonObject.optBoolean("state");
				// errMsg is stored as the message whatever the state is.
				message=jsonObject.optString("errMsg");
				bundle.putBoolean("state", state);
				bundle.putString("message", message);
				// getJSONArray throws when "data" is missing or not an array, and the whole method
				// then returns null even though state was read.
				JSONArray jsonArray=jsonObject.getJSONArray("data");
				ArrayList<RepairEntity> repairList=JSONHelper.parseList(jsonArray, RepairEntity.class);
				bundle.putSerializable("repairList", repairList);
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * @param jsonStr
	 * @return post请求  投诉报修_报修历史_报修情详情列表数据
	 */
	public static Bundle getJsonForRepairReplyDetail(String jsonStr){
		if(StringUtils.isEmpty(jsonStr)){return null;}
		try {
			JSONObject jsonObject=new JSONObject(jsonStr);
			Bundle bundle=new Bundle();
			boolean state=false;			/**接口状态*/
			String message="";				/**接口消息*/
			if(jsonObject.has("state")){
				state=jsonObject.optBoolean("state");
				message=jsonObject.optString("errMsg");
				bundle.putBoolean("state", state);
				bundle.putString("message", message);
				// optJSONObject yields null for a missing or non-object value, so data and detail
				// are both optional.
				JSONObject json_data=jsonObject.optJSONObject("data");
				JSONObject json_detail=json_data==null?null:json_data.optJSONObject("detail");
				// Without a detail object the Bundle holds only state and message, with no
				// replyList.
				if(json_detail==null){return bundle;}
				// optString gives "" for absent keys, so these four values are never null.
				String content=json_detail.optString("content");
				String postTime=json_detail.optString("post_time");
				// Attachments stay raw JSON text here and are parsed later by getJsonForAttach.
				String picAttach=json_detail.optString("attachment_pic");
				String audioAttach=json_detail.optString("attachment_audio");
				bundle.putString("content", content);
				bundle.putString("postTime", postTime);
				bundle.putString("picAttach", picAttach);
				bundle.putString("audioAttach", audioAttach);
				// Unlike detail, "comment" is required; a missing array turns the whole result
				// into null.
				JSONArray jsonArray=json_data.getJSONArray("comment");
				ArrayList<ReplyEntity> replyList=JSONHelper.parseList(jsonArray, ReplyEntity.class);
				bundle.putSerializable("replyList", replyList);
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * @param jsonStr 解析的数据
	 * @param num 1.表示添加的图片的类型, 2表示添加录音的类型
	 * @return 返回当前获取的ArrayList<AttachEntity> 的对象
	 * 解析通用
	 */
	public static ArrayList<AttachEntity> getJsonForAttach(String jsonStr,int num){
		// An empty object string counts as no attachments; any other text that is not a JSON array
		// throws and also yields null.
		if(StringUtils.isEmpty(jsonStr)||jsonStr.equals("{}")){return null;}
		try {
			JSONArray jsonArray=new JSONArray(jsonStr);
			ArrayList<AttachEntity> attachList=JSONHelper.parseList(jsonArray, AttachEntity.class);
			// num 1 sets type "1", num 2 sets type "2", and any other num, such as the adapter's
			// 0, leaves the parsed type as it is.
			for (AttachEntity attachEntity : attachList) {
				if(num==1){
					attachEntity.setType("1");
				}else if(num==2){
					attachEntity.setType("2");
				}
			}
			return attachList;
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * @param jsonStr
	 * @return post请求  回复消息
	 */
	public static Bundle getJsonForReplyMessage(String jsonStr) {
		if (StringUtils.isEmpty(jsonStr)) {return null;}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			Bundle bundle = new Bundle();
			boolean bSession = false;		/**会话状态*/
			boolean state = false;			/**接口状态*/
			String message = "";			/**接口消息*/
			// This parser keys on "bSession" rather than "state". Once that key exists, "state"
			// and "msg" are required, and a missing one returns null.
			if (jsonObject.has("bSession")) {
				bSession = jsonObject.getBoolean("bSession");
				state = jsonObject.getBoolean("state");
				message = jsonObject.getString("msg");
				bundle.putBoolean("bSession", bSession);
				bundle.putBoolean("state", state);
				bundle.putString("message", message);
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * @param jsonStr 解析的数据
	 * @return 提交报修信息
	 */
	public static Bundle getJsonForCommitRepair(String jsonStr){
		if(StringUtils.isEmpty(jsonStr)){return null;}
		try {
			JSONObject jsonObject=new JSONObject(jsonStr);
			Bundle bundle=new Bundle();
			boolean state=false;		/**接口状态*/
			String message="";			/**接口消息*/
			if(jsonObject.has("state")){
				state=jsonObject.getBoolean("state");
				// The message comes from "data" on success and from "errMsg" on failure. For
				// example, {"state":true,"data":"ok"} gives message "ok"; the branch's key must be
				// present or the result is null.
				message=state?jsonObject.getString("data"):jsonObject.getString("errMsg");
				bundle.putBoolean("state", state);
				bundle.putString("message", message);
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * @param jsonStr 解析的数据
	 * @return 获取房屋信息
	 */
	public static Bundle getJsonForHouseInfo(String jsonStr){
		if(StringUtils.isEmpty(jsonStr)){return null;}
		try {
			JSONObject jsonObject=new JSONObject(jsonStr);
			boolean bSession=false;			/**会话状态*/
			if(jsonObject.has("bSession")){
				bSession=jsonObject.getBoolean("bSession");
			}
			// Here "state" is required outright, so JSON without it returns null instead of an
			// empty Bundle.
			boolean state=jsonObject.getBoolean("state");
			Bundle bundle=new Bundle();
			bundle.putBoolean("state", state);
			if(state){
				// On success, contact, owner_name and list must all be present, or the method
				// returns null.
				String contact=jsonObject.getString("contact");	 
				String ownerName=jsonObject.getString("owner_name");
				JSONArray jsonArray=jsonObject.getJSONArray("list");
				ArrayList<HouseEntity> houseList=JSONHelper.parseList(jsonArray, HouseEntity.class);
				bundle.putString("contact", contact);
				bundle.putString("ownerName", ownerName);
				bundle.putSerializable("houseList", houseList);
			}
			return bundle;
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * @param fileInfos 添加文件集合的对象
	 * @return 返回当前对象集合的json对象对应的成员变量
	 */
	public static String appendJsonForFile(ArrayList<FileInfo> fileInfos){
		// "[]" is returned for null or empty input and on any JSON error, so callers always get
		// array text.
		String pictures="[]";
		if(ListUtils.isEmpty(fileInfos)){return pictures;}
		try {
			JSONArray jsonArray=new JSONArray();
			for (FileInfo fileInfo : fileInfos) {
				JSONObject jsonObject=new JSONObject();
				String old_filename=fileInfo.getOld_filename();
				String filesize=fileInfo.getFilesize();
				String real_filename=fileInfo.getReal_filename();
				// Every field goes through getNoEmpty before being put. One file gives an array
				// with one object holding old_filename, filesize and real_filename, in list order.
				jsonObject.put("old_filename",StringUtils.getNoEmpty(old_filename));
				jsonObject.put("filesize",StringUtils.getNoEmpty(filesize));
				jsonObject.put("real_filename",StringUtils.getNoEmpty(real_filename));
				jsonArray.put(jsonObject);
			}
			return jsonArray.toString();
		} catch (JSONException e) {
			return pictures;
		}
	}
}
