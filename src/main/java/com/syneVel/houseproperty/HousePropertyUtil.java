/*
 * Turns JSON response strings from the server into maps, lists of Bundles or single Bundles, and
 * filters lists of already-parsed location, community and house entities by a substring of their
 * names. Each parser builds a JSONObject from the raw text and reads the boolean "state" before
 * anything in "data", so callers check "state" first and then read the other keys. When the text
 * is not valid JSON or a required key is missing, the JSONException is caught and the method
 * returns null rather than throwing. The filters build a new list on every call, which is empty
 * when nothing matches. The integer constants at the end name the filing states -1 to 3 described
 * by their own comments.
 */
package com.syneVel.houseproperty;

import android.os.Bundle;

import com.entity.CommunityEntity;
import com.entity.CorpInfo;
import com.entity.HouseEntity;
import com.entity.LocationEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.ListUtils;
import utils.StringUtils;

/**
 *@Description:房产信息单例类
 */
public class HousePropertyUtil {

    /**
     * The one shared instance, created on the first getInstance call and reused after that;
     * getHouseListJsonResult is the only member that needs it, since every other method is static.
     */
    private static HousePropertyUtil util;

    private HousePropertyUtil() {
    }

    public static HousePropertyUtil getInstance() {
        if (util == null)
            util = new HousePropertyUtil();
        return util;
    }

    /**
     * 获取房产列表信息
     */
    public HashMap<String, Object> getHouseListJsonResult(String result) {
        // Returns null for an empty string or unparseable JSON. Otherwise it returns a map holding
        // "state" and, when "data" exists, "ownerName" and "ownerMobile" (each only if present),
        // "houseList", and "corpList" only when "join_list" exists.
        HashMap<String, Object> houseMap = null;
        if (result.equals("")) {
            houseMap = null;
        } else {
            JSONObject jsonObject;
            try {
                // The map is created before parsing starts, so a failure partway through still
                // replaces it with null in the catch, and callers never receive half-filled
                // results.
                houseMap = new HashMap<String, Object>();
                jsonObject = new JSONObject(result);
                // getBoolean throws when "state" is missing or not boolean-like, so such a
                // response yields null rather than a map without "state".
                boolean state = jsonObject.getBoolean("state");
                houseMap.put("state", state);
                boolean isHasOwner = jsonObject.has("data");
                if (isHasOwner) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    boolean hasOwnerName = data.has("owner_name");
                    if (hasOwnerName) {
                        String ownerName = data.optString("owner_name");
                        houseMap.put("ownerName", ownerName);
                    }
                    boolean hasOwnerMobile = data.has("owner_mobile");
                    if (hasOwnerMobile) {
                        String ownerMobile = data.optString("owner_mobile");
                        houseMap.put("ownerMobile", ownerMobile);
                    }
                    // "list" is required whenever "data" is present. If it is missing, the
                    // exception discards the owner fields already put and the whole result becomes
                    // null.
                    JSONArray list = data.getJSONArray("list");
                    ArrayList<HouseEntity> houseList = JSONHelper.parseList(list, HouseEntity.class);
                    houseMap.put("houseList", houseList);
                    // "join_list" is optional, so callers must treat a missing "corpList" key as
                    // having no joined units.
                    boolean hasJoinCorps = data.has("join_list");
                    if (hasJoinCorps) {
                        JSONArray communityArray = data.getJSONArray("join_list");
                        ArrayList<CorpInfo> communityList = JSONHelper.parseList(communityArray, CorpInfo.class);
                        houseMap.put("corpList", communityList);
                    }
                }
            } catch (JSONException e) {
                // For example, {"state":true,"data":{}} ends here with null, because "list" is
                // absent.
                houseMap = null;
            }
        }
        return houseMap;
    }

    /**
     * 根据房产ID，获取房产信息
     */
    public static ArrayList<Bundle> getJsonForHouseById(String result) {
        // Returns null only when parsing throws. A missing or false "state" gives an empty list.
        // Otherwise the list holds one Bundle per "data" element, in array order.
        ArrayList<Bundle> houseList = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            houseList = new ArrayList<Bundle>();
            boolean hasState = jsonObject.has("state");
            if (hasState) {
                // optBoolean yields false for a value it cannot read as a boolean, so such a
                // response takes the empty-list branch.
                boolean state = jsonObject.optBoolean("state");
                if (state) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    int len = data.length();
                    for (int i = 0; i < len; i++) {
                        Bundle bundle = new Bundle();
                        JSONObject json = data.optJSONObject(i);
                        // optString gives "" for absent keys, so every Bundle carries both "rowId"
                        // and "address". For example, [{"row_id":"7","address":"A"}] gives one
                        // Bundle with rowId "7" and address "A".
                        String rowId = json.optString("row_id");
                        String address = json.optString("address");

                        bundle.putString("rowId", rowId);
                        bundle.putString("address", address);
                        houseList.add(bundle);
                    }
                    return houseList;
                } else {
                    return houseList;
                }
            } else {
                return houseList;
            }
        } catch (JSONException e) {
            houseList = null;
        }
        return houseList;
    }

    /**
     * 取消申请通知
     */
    public static final Bundle getDelApplyHouseJsonResult(String result) {
        // The cancel, unbind and restore parsers work the same way: "message" holds "errMsg" on
        // failure and the "data" text on success. For example, {"state":true,"data":"ok"} gives
        // state true with message "ok", and {"state":false,"errMsg":"x"} gives state false with
        // message "x".
        Bundle resultBundle = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // When "state" is absent the Bundle stays empty, so the caller's getBoolean("state")
            // reads the Bundle default, false.
            resultBundle = new Bundle();
            boolean hasState = jsonObject.has("state");
            if (hasState) {
                boolean state = jsonObject.optBoolean("state");
                int errCode = jsonObject.optInt("errCode");
                String message = jsonObject.optString("errMsg");
                if (state) {
                    message = jsonObject.optString("data");
                }
                resultBundle.putBoolean("state", state);
                resultBundle.putString("message", message);
            }
        } catch (JSONException e) {
            resultBundle = null;
        }
        return resultBundle;
    }

    /**
     * 解绑
     */
    public static final Bundle getUnbindHouseJsonResult(String result) {
        // Same parsing and same keys as getDelApplyHouseJsonResult.
        Bundle resultBundle = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            resultBundle = new Bundle();
            boolean hasState = jsonObject.has("state");
            if (hasState) {
                boolean state = jsonObject.optBoolean("state");
                int errCode = jsonObject.optInt("errCode");
                String message = jsonObject.optString("errMsg");
                if (state) {
                    message = jsonObject.optString("data");
                }
                resultBundle.putBoolean("state", state);
                resultBundle.putString("message", message);
            }
        } catch (JSONException e) {
            resultBundle = null;
        }
        return resultBundle;
    }

    /**
     * 恢复绑定
     */
    public static final Bundle getRestoreBindHouseJsonResult(String result) {
        // Same parsing and same keys as getDelApplyHouseJsonResult.
        Bundle resultBundle = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            resultBundle = new Bundle();
            boolean hasState = jsonObject.has("state");
            if (hasState) {
                boolean state = jsonObject.optBoolean("state");
                int errCode = jsonObject.optInt("errCode");
                String message = jsonObject.optString("errMsg");
                if (state) {
                    message = jsonObject.optString("data");
                }
                resultBundle.putBoolean("state", state);
                resultBundle.putString("message", message);
            }
        } catch (JSONException e) {
            resultBundle = null;
        }
        return resultBundle;
    }

    /**
     * 获取房屋信息
     */
    public static Bundle getHouseInfoJsonResult(String result) {
        // Unlike the other Bundle parsers, this one returns the server's "errCode" and "errMsg"
        // under their own keys. It adds the parsed "houseEntity" only when state is true.
        Bundle resultBundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean hasState = jsonObject.has("state");
            if (hasState) {
                boolean state = jsonObject.optBoolean("state");
                int errCode = jsonObject.optInt("errCode");
                String errMsg = jsonObject.optString("errMsg");
                if (state) {
                    // optJSONObject returns null when "data" is missing or is not an object, and
                    // that null is handed on to JSONHelper.parseObject.
                    JSONObject data = jsonObject.optJSONObject("data");
                    HouseEntity houseEntity = JSONHelper.parseObject(data, HouseEntity.class);
                    resultBundle.putSerializable("houseEntity", houseEntity);
                }
                resultBundle.putBoolean("state", state);
                resultBundle.putInt("errCode", errCode);
                resultBundle.putString("errMsg", errMsg);
            }
        } catch (JSONException e) {
            // An exception from the constructor or from parseObject replaces the Bundle created
            // above with null.
            resultBundle = null;
        }
        return resultBundle;
    }

    /**
     * 选择房屋
     */
    public static Bundle getJsonForSelectHouseResult(String result) {
        // The select, leave-message, bind-code and apply parsers share this shape. On success the
        // "data" text goes into the key "errMsg", so callers read that key whatever the state is.
        Bundle resultBundle = null;
        try {
            JSONObject json = new JSONObject(result);
            resultBundle = new Bundle();
            boolean hasState = json.has("state");
            if (hasState) {
                boolean state = json.optBoolean("state");
                String message = json.optString("errMsg");
                if (state) {
                    message = json.optString("data");
                }
                resultBundle.putBoolean("state", state);
                resultBundle.putString("errMsg", message);
            }
        } catch (JSONException e) {
            resultBundle = null;
        }
        return resultBundle;
    }

    /**
     * 申请记录留言
     */
    public static Bundle getJsonForLeaveMessageResult(String result) {
        // Same parsing as getJsonForSelectHouseResult, with the message under "errMsg".
        Bundle resultBundle = null;
        try {
            JSONObject json = new JSONObject(result);
            resultBundle = new Bundle();
            boolean hasState = json.has("state");
            if (hasState) {
                boolean state = json.optBoolean("state");
                String message = json.optString("errMsg");
                if (state) {
                    message = json.optString("data");
                }
                resultBundle.putBoolean("state", state);
                resultBundle.putString("errMsg", message);
            }
        } catch (JSONException e) {
            resultBundle = null;
        }
        return resultBundle;
    }

    /**
     * 绑定房屋
     */
    public static Bundle getJsonForBindCodeResult(String result) {
        // Same parsing as getJsonForSelectHouseResult, with the message under "errMsg".
        Bundle resultBundle = null;
        try {
            JSONObject json = new JSONObject(result);
            resultBundle = new Bundle();
            boolean hasState = json.has("state");
            if (hasState) {
                boolean state = json.optBoolean("state");
                String message = json.optString("errMsg");
                if (state) {
                    message = json.optString("data");
                }
                resultBundle.putBoolean("state", state);
                resultBundle.putString("errMsg", message);
            }
        } catch (JSONException e) {
            resultBundle = null;
        }
        return resultBundle;
    }

    /**
     * 申请绑定房屋
     */
    public static Bundle getJsonForApplyHouseResult(String result) {
        // Same parsing as getJsonForSelectHouseResult, with the message under "errMsg".
        Bundle resultBundle = null;
        try {
            JSONObject json = new JSONObject(result);
            resultBundle = new Bundle();
            boolean hasState = json.has("state");
            if (hasState) {
                boolean state = json.optBoolean("state");
                String message = json.optString("errMsg");
                if (state) {
                    message = json.optString("data");
                }
                resultBundle.putBoolean("state", state);
                resultBundle.putString("errMsg", message);
            }
        } catch (JSONException e) {
            resultBundle = null;
        }
        return resultBundle;
    }

    /**
     * @Description 获取string类型包含字符的集合
     */
    public static ArrayList<LocationEntity> getLocationLikeNameList(ArrayList<LocationEntity> locationList, String comparedStr) {
        // Keeps entities whose city name contains comparedStr as a case-sensitive substring, in
        // their original order, and skips entities with empty names. For example, the key "an"
        // keeps both "Shanghai" and "Nanjing". An empty key keeps every entity whose name is not
        // empty.
        ArrayList<LocationEntity> likeStrList = new ArrayList<LocationEntity>();
        if (!ListUtils.isEmpty(locationList)) {
            for (LocationEntity locationEntity : locationList) {
                String locationName = locationEntity.getCity_name();
                if (!StringUtils.isEmpty(locationName)) {
                    if (locationName.contains(comparedStr))
                        likeStrList.add(locationEntity);
                }
            }
        }
        return likeStrList;
    }

    /**
     * @Description 获取小区名称包含字符的集合
     */
    public static ArrayList<CommunityEntity> getSameCommunityList(ArrayList<CommunityEntity> communityList, String compareStr) {
        // Same filtering as getLocationLikeNameList, applied to community names.
        ArrayList<CommunityEntity> likeStrList = new ArrayList<CommunityEntity>();
        if (!ListUtils.isEmpty(communityList)) {
            for (CommunityEntity communityEntity : communityList) {
                String communityName = communityEntity.getCommunity_name();
                if (!StringUtils.isEmpty(communityName)) {
                    if (communityName.contains(compareStr))
                        likeStrList.add(communityEntity);
                }
            }
        }
        return likeStrList;
    }

    /**
     * @Description 获取房屋名称包含字符的集合
     */
    public static ArrayList<HouseEntity> getSameHouseList(ArrayList<HouseEntity> houseList, String compareStr) {
        // Same filtering as getLocationLikeNameList, applied to house names.
        ArrayList<HouseEntity> likeStrList = new ArrayList<HouseEntity>();
        if (!ListUtils.isEmpty(houseList)) {
            for (HouseEntity houseEntity : houseList) {
                String houseName = houseEntity.getHouse_name();
                if (!StringUtils.isEmpty(houseName)) {
                    if (houseName.contains(compareStr))
                        likeStrList.add(houseEntity);
                }
            }
        }
        return likeStrList;
    }

    //==============================应用常量初始化=============================//
    /**
     *业主填报
     */
    public static final int NO_APPLY_FLAG = -1;
    /**
     * 填报中
     */
    public static final int DEALING_APPLY_FLAG = 0;
    /**
     * 填报通过
     */
    public static final int AGREE_APPLY_FLAG = 1;
    /**
     * 填报不通过
     */
    public static final int DISAGREE_APPLY_FLAG = 2;
    /**
     * 清除
     */
    public static final int RELIEVE_APPLY_FLAG = 3;
}
