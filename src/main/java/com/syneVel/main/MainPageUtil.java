/*
 * Static helpers for the main page: they build the grid's label and icon lists, parse two server
 * JSON replies into Bundles, and check community membership. getMainBannerJsonData writes
 * per-feature flags into the "corpInfo" preferences. getMainText and getMainImage later read the
 * "mutual" flag from there to decide whether the first grid entry appears. The parsing methods
 * return null on empty input or malformed JSON, so callers must check for null before reading the
 * Bundle.
 */
package com.syneVel.main;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.data.AppShare;
import com.entity.BannerEntity;
import com.entity.OnlineNoticeEntity;
import com.entity.PropertyFeeNoticeEntity;
import com.lc.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.ListUtils;
import utils.StringUtils;

public class MainPageUtil {
	private static MainPageUtil util = new MainPageUtil();

	private MainPageUtil() {
	}

	public static MainPageUtil getInstance() {
		return util;
	}

	/**
	 * Labels in grid order; index i must match index i of getMainImage, so any entry added,
	 * removed or moved here needs the same change there. With "mutual" true or never stored the
	 * list has 9 entries, otherwise 8.
	 */
	public static ArrayList<Integer> getMainText() {
		ArrayList<Integer> textList = new ArrayList<Integer>();
		SharedPreferences sp = AppShare.getSp("corpInfo");
		boolean mutual = sp.getBoolean("mutual", true);
		if (mutual) {
			textList.add(R.string.hui_life);
		}
		textList.add(R.string.convenience_info);
		textList.add(R.string.common_telephone);
		textList.add(R.string.complaint_repairs);
		textList.add(R.string.property_fee);
		textList.add(R.string.parking_fee);
		textList.add(R.string.now_delivery);
		textList.add(R.string.community_area);
		textList.add(R.string.proprietor_area);
		return textList;
	}

	/**
	 * Icons parallel to getMainText, gated by the same "mutual" flag with the same default, so
	 * both lists keep the same length and order.
	 */
	public static ArrayList<Integer> getMainImage() {
		ArrayList<Integer> imageList = new ArrayList<Integer>();
		SharedPreferences sp = AppShare.getSp("corpInfo");
		boolean mutual = sp.getBoolean("mutual", true);
		if (mutual) {
			imageList.add(R.drawable.icon_for_huilife_bg);
		}
		imageList.add(R.drawable.convenience_info_bg);
		imageList.add(R.drawable.common_mobile_bg);
		imageList.add(R.drawable.complaint_repairs_bg);
		imageList.add(R.drawable.property_fee_bg);
		imageList.add(R.drawable.parking_fee_bg);
		imageList.add(R.drawable.property_store_bg);
		imageList.add(R.drawable.community_area_bg);
		imageList.add(R.drawable.proprietor_area_bg);

		return imageList;
	}

	/**
	 * Returns null for empty input, malformed JSON, a missing "banner" array, or a reply without
	 * "state". Otherwise the Bundle always carries "state" and "errMsg", and carries the banner,
	 * logo and access entries only when state is true and "data" exists.
	 */
	public static Bundle getMainBannerJsonData(String result) {
		Bundle bundle = null;
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		try {
			bundle = new Bundle();
			JSONObject json = new JSONObject(result);
			if (json.has("state")) {
				boolean state = json.optBoolean("state");
				String errMsg = json.optString("errMsg");
				if (state) {
					if (json.has("data")) {
						JSONObject data = json.optJSONObject("data");
						String exitBanner = data.optString("exists_banner");

						// Any value other than "Y", including a missing key read as an empty
						// string by optString, means no banner.
						if (exitBanner.equals("Y")) {
							bundle.putBoolean("hasBanner", true);

						} else {
							bundle.putBoolean("hasBanner", false);
						}
						JSONArray bannerArray = data.getJSONArray("banner");
						ArrayList<BannerEntity> bannerList = JSONHelper
								.parseList(bannerArray, BannerEntity.class);
						// A one-entry list is padded with a second reference to the same entry, so
						// a single banner yields a two-element list.
						if (ListUtils.getSize(bannerList) == 1) {
							bannerList.add(bannerList.get(0));
						}
						bundle.putSerializable("bannerList", bannerList);

						if (data.has("access")) {
							JSONObject accessJson = data
									.getJSONObject("access");
							// Only keys present in "access" are written; absent ones keep their
							// previously stored values, and commit saves the batch synchronously.
							SharedPreferences.Editor editor = AppShare.getShare("corpInfo");

							if (accessJson.has("mutual")) {
								editor.putBoolean("mutual", str2Boolean(accessJson
										.optString("mutual")));
							}
							if (accessJson.has("notice")) {
								editor.putBoolean("notice", str2Boolean(accessJson
										.optString("notice")));
							}
							if (accessJson.has("bm")) {
								// The reply key "bm" is stored under "common_tel"; every other
								// flag keeps its reply key as the preference name.
								editor.putBoolean("common_tel", str2Boolean(accessJson
										.optString("bm")));
							}
							if (accessJson.has("repair")) {
								editor.putBoolean("repair", str2Boolean(accessJson
										.optString("repair")));
							}
							// 物业费
							if (accessJson.has("property")) {
								editor.putBoolean("property", str2Boolean(accessJson
										.optString("property")));
							}
							// 停车服务
							if (accessJson.has("park")) {
								editor.putBoolean("park", str2Boolean(accessJson
										.optString("park")));
							}
							// 小区资讯
							if (accessJson.has("report")) {
								editor.putBoolean("report", str2Boolean(accessJson
										.optString("report")));
							}
							editor.commit();
						}

						String exitLog = data.optString("exists_logo");
						if (exitLog.equals("Y")) {
							bundle.putBoolean("hasLog", true);
							String logo = data.optString("logo");
							bundle.putString("logo", logo);
						} else {
							bundle.putBoolean("hasLog", false);
						}
					}
				}
				bundle.putBoolean("state", state);
				bundle.putString("errMsg", errMsg);
				return bundle;
			}
		} catch (JSONException e) {
			return null;
		}

		return null;
	}

	/**
	 * Only the exact string "1" maps to true; empty text, "0", "true" or any other text maps to
	 * false.
	 */
	private static boolean str2Boolean(String result) {
		if (StringUtils.isEmpty(result)) {
			return false;
		} else {
			return result.equals("1") ? true : false;
		}
	}

	/**
	 * 验证权限，权限为true时，为进入，false为未物业认证
	 * 
	 * @param corpId
	 * @param communityId
	 * @return
	 */
	public static boolean getLimit(String corpId, String communityId) {
		// The stored list is comma-separated "corpId:communityId" pairs, and the match is exact.
		// With "12:5,12:7", corpId "12" and communityId "7" give "12:7" and true, while a stored
		// "12:70" would not match. An empty stored list splits into one empty string and so yields
		// false.
		String communityList = AppShare.getSp("userInfo").getString("community_list",
				"");
		String corpAndCommunityId = new StringBuilder(String.valueOf(corpId))
				.append(":").append(communityId).toString();
		String[] s = communityList.split(",");
		return Arrays.asList(s).contains(corpAndCommunityId);
	}

	/**
	 * 功能描述：获取到商询信息通知数目的json格式数据
	 * @param result
	 * @return
	 */
	public static Bundle getJsonForNoticeNum(String result) {
		// Returns null for empty input or malformed JSON, including a missing "list" array; a
		// reply without "state" also leaves the result null.
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		Bundle bundle = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("state")) {
				bundle = new Bundle();
				boolean state = jsonObject.optBoolean("state");
				int errCode = jsonObject.optInt("errCode");
				bundle.putBoolean("state", state);
				bundle.putInt("errCode", errCode);
				if (state) {
					JSONObject dataJson = jsonObject.optJSONObject("data");
					JSONObject noticeJson = dataJson.optJSONObject("notice");
					JSONObject repairOrfeedbackJson = dataJson
							.optJSONObject("feedback_repaire");
					JSONObject houseJson = dataJson.optJSONObject("house");
					JSONObject propertyFeeJson = dataJson
							.optJSONObject("property");
					
					int num = noticeJson.optInt("num");
					String ids = noticeJson.optString("ids");
					OnlineNoticeEntity entity = new OnlineNoticeEntity();
					entity.setNum(num);
					entity.setIds(ids);
					bundle.putSerializable("notice", entity);

					// A new entity is created for each section, so the Bundle entries stay
					// separate objects even though the variable is reused.
					entity = new OnlineNoticeEntity();
					int feedbackOrRepairNum = repairOrfeedbackJson
							.optInt("num");
					String feedback = repairOrfeedbackJson
							.optString("feedback");
					String repair = repairOrfeedbackJson.optString("repaire");
					entity.setNum(feedbackOrRepairNum);
					entity.setFeedback(feedback);
					entity.setRepaire(repair);
					bundle.putSerializable("feedback_repaire", entity);

					entity = new OnlineNoticeEntity();
					int houseNum = houseJson.optInt("num");
					String houseIds = houseJson.optString("ids");
					entity.setNum(houseNum);
					entity.setIds(houseIds);
					bundle.putSerializable("house", entity);

					int propertyFeeNum = propertyFeeJson.optInt("num");
					JSONArray feeArray = propertyFeeJson.getJSONArray("list");
					ArrayList<PropertyFeeNoticeEntity> feeNoticeList = JSONHelper
							.parseList(feeArray, PropertyFeeNoticeEntity.class);
					bundle.putInt("propertyFeeNum", propertyFeeNum);
					// Callers must read the list back under this exact key spelling.
					bundle.putSerializable("properyFeeNoticeList", feeNoticeList);
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return bundle;
	}
}
