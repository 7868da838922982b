/*
 * Wraps a shop server's address, verification, coupon and order HTTP calls, and reads a bundled
 * province list, turning each reply into an Android Bundle or entity list. Each network method
 * posts form pairs, most led by session_id, through HttpHelper.postData, strips a leading
 * byte-order mark, and reads a JSON envelope of state, errCode, errMsg and data. The getJsonTo
 * methods apply the same parsing to reply text fetched elsewhere. An order payload string from
 * getJsonForOrder or getPayParamData is sent as param by getCommitPayResult. Provinces come from
 * an asset, and each entry's region_child text is passed to getCityList to reach the next level.
 */
package com.syneVel.ecom.payment;

import android.content.Context;
import android.os.Bundle;

import com.entity.OrderEntity;
import com.entity.ProvinceEntity;
import com.entity.UserInfoEntity;
import com.syneVel.ecom.entity.DiscountEntity;
import com.syneVel.ecom.entity.PayAddressEntity;
import com.syneVel.ecom.scart.SellerInfo;
import com.syneVel.ecom.search.SearchEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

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

public class PaymentUtil {
	/**
	 * Single shared instance, created lazily; the class keeps no other state, so every method
	 * depends only on its arguments and the server reply.
	 */
	private static PaymentUtil util;

	private PaymentUtil() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static PaymentUtil getInstance() {
		if (util == null) {
			util = new PaymentUtil();
		}
		return util;
	}

	/**
	 *
	 * 更新用户地址信息
	 *
	 * @param bundle
	 * @param isModify
	 * @return
	 * @throws org.apache.http.client.ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle updateUserAddress(Bundle bundle, boolean isModify)
			throws ClientProtocolException, IOException, JSONException {
		// Each form value is copied from the bundle key of the same name, except the session,
		// which is sent as session_id; a key missing from the bundle is sent with a null value.
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", bundle
				.getString("session")));
		nameValuePair.add(new BasicNameValuePair("username", bundle
				.getString("username")));
		nameValuePair.add(new BasicNameValuePair("province", bundle
				.getString("province")));
		nameValuePair.add(new BasicNameValuePair("city", bundle
				.getString("city")));
		nameValuePair.add(new BasicNameValuePair("area", bundle
				.getString("area")));
		nameValuePair.add(new BasicNameValuePair("address", bundle
				.getString("address")));
		nameValuePair.add(new BasicNameValuePair("zipcode", bundle
				.getString("zipcode")));
		nameValuePair.add(new BasicNameValuePair("email", bundle
				.getString("email")));
		nameValuePair.add(new BasicNameValuePair("mobile", bundle
				.getString("mobile")));
		nameValuePair.add(new BasicNameValuePair("tel", bundle
				.getString("tel")));
		nameValuePair.add(new BasicNameValuePair("is_default", bundle
				.getString("is_default")));
		String url;
		// isModify chooses the modify endpoint and adds address_id to name the record being
		// changed; the add endpoint gets no id.
		if (isModify) {
			nameValuePair.add(new BasicNameValuePair("address_id", bundle
					.getString("address_id")));
			url = "http://www.shop.example/api/user.php?method=modify_user_address&rsa=YOUR_API_KEY";
		} else {
			url = "http://www.shop.example/api/user.php?method=add_user_address&rsa=YOUR_API_KEY";
		}
		String result = HttpHelper.postData(url, nameValuePair);
		// A leading U+FEFF byte-order mark is removed first, because JSONObject requires the text
		// to begin with an opening brace and would otherwise throw.
		if (result != null && result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		JSONObject json = new JSONObject(result);
		Bundle resultBundle = new Bundle();
		// getBoolean, getInt and getString throw JSONException when a key is absent, so the reply
		// must carry state, errCode and errMsg even on success.
		boolean state = json.getBoolean("state");
		int errCode = json.getInt("errCode");
		String errMsg = json.getString("errMsg");
		// data is read as a string and copied only when state is true; on failure the bundle has
		// no data key.
		if (state) {
			String data = json.getString("data");
			resultBundle.putString("data", data);
		}
		resultBundle.putBoolean("state", state);
		resultBundle.putInt("errCode", errCode);
		// In this method the error text is stored under "message", not "errMsg" as in the other
		// methods, so callers must read that key.
		resultBundle.putString("message", errMsg);
		return resultBundle;
	}

	/**
	 * 获取用户地址列表
	 * @param session
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle getUserAddressList(String session)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", session));
		String result = HttpHelper.postData(
				"http://www.shop.example/api/user.php?method=get_user_address_list&rsa=YOUR_API_KEY",
				nameValuePair);
		if (result != null && result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		JSONObject jsonObject = new JSONObject(result);
		boolean state = jsonObject.getBoolean("state");
		int errCode = jsonObject.getInt("errCode");
		String errMsg = jsonObject.getString("errMsg");
		Bundle bundle = new Bundle();
		if (state) {
			// On success the data array is mapped by JSONHelper.parseList into PayAddressEntity
			// items under addressList; no state key is put, so a caller sees failure by the
			// absence of addressList and by errCode.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			ArrayList<PayAddressEntity> list = JSONHelper.parseList(jsonArray,
					PayAddressEntity.class);
			bundle.putSerializable("addressList", list);
		}
		bundle.putString("errMsg", errMsg);
		bundle.putInt("errCode", errCode);
		return bundle;
	}

	/**
	 * 删除用户地址信息
	 * 
	 * @param session
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle deleteUserAddress(String session, String address_id)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", session));
		// Both the session and the id of the address to remove are required by the delete
		// endpoint.
		nameValuePair.add(new BasicNameValuePair("address_id", address_id));
		String result = HttpHelper.postData(
				"http://www.shop.example/api/user.php?method=del_user_address&rsa=YOUR_API_KEY",
				nameValuePair);
		if (result != null && result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		JSONObject json = new JSONObject(result);
		boolean state = json.getBoolean("state");
		String errMsg = json.getString("errMsg");
		int errCode = json.getInt("errCode");
		Bundle bundle = new Bundle();
		// Only a successful reply has its data string copied; errMsg is stored under "errMsg"
		// here.
		if (state) {
			String data = json.getString("data");
			bundle.putString("data", data);
		}
		bundle.putBoolean("state", state);
		bundle.putInt("errCode", errCode);
		bundle.putString("errMsg", errMsg);
		return bundle;
	}

	/**
	 * 获取用户默认信息
	 * 
	 * @param session
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle getUserDefaultInfo(String session)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", session));
		String result = HttpHelper.postData(
				"http://www.shop.example/api/user.php?method=get_user_default_address&rsa=YOUR_API_KEY",
				nameValuePair);
		if (result != null && result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		Bundle bundle;
		// An empty reply yields a null bundle instead of an exception, so callers must check for
		// null before reading keys.
		if (result.equals("")) {
			bundle = null;
		} else {
			bundle = new Bundle();
			JSONObject json = new JSONObject(result);
			boolean state = json.getBoolean("state");
			int errCode = json.getInt("errCode");
			String message = json.getString("errMsg");
			if (state) {
				// On success the eleven address fields of the data object are copied flat into the
				// bundle under the same key names; if any one is missing, getString throws and no
				// bundle is returned.
				JSONObject data = json.getJSONObject("data");
				String addressId = data.getString("address_id");
				String province = data.getString("province");
				String city = data.getString("city");
				String area = data.getString("area");
				String username = data.getString("username");
				String address = data.getString("address");
				String zipCode = data.getString("zipcode");
				String mobile = data.getString("mobile");
				String tel = data.getString("tel");
				String email = data.getString("email");
				String isDefault = data.getString("is_default");
				bundle.putString("province", province);
				bundle.putString("zipcode", zipCode);
				bundle.putString("mobile", mobile);
				bundle.putString("tel", tel);
				bundle.putString("email", email);
				bundle.putString("is_default", isDefault);
				bundle.putString("address", address);
				bundle.putString("username", username);
				bundle.putString("area", area);
				bundle.putString("address_id", addressId);
				bundle.putString("city", city);
			}
			bundle.putBoolean("state", state);
			bundle.putInt("errCode", errCode);
			bundle.putString("errMsg", message);
		}
		return bundle;
	}

	/**
	 * Parses a default-address reply that was fetched elsewhere, giving the same keys as
	 * getUserDefaultInfo; null or empty text, checked by StringUtils.isEmpty before the mark is
	 * stripped, gives a null bundle.
	 */
	public Bundle getJsonToUserDefaultInfo(String result) throws JSONException {
		Bundle bundle;
		if (StringUtils.isEmpty(result)) {
			bundle = null;
		} else {
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			bundle = new Bundle();
			JSONObject json = new JSONObject(result);
			boolean state = json.getBoolean("state");
			int errCode = json.getInt("errCode");
			String message = json.getString("errMsg");
			if (state) {
				JSONObject data = json.getJSONObject("data");
				String addressId = data.getString("address_id");
				String province = data.getString("province");
				String city = data.getString("city");
				String area = data.getString("area");
				String username = data.getString("username");
				String address = data.getString("address");
				String zipCode = data.getString("zipcode");
				String mobile = data.getString("mobile");
				String tel = data.getString("tel");
				String email = data.getString("email");
				String isDefault = data.getString("is_default");
				bundle.putString("province", province);
				bundle.putString("zipcode", zipCode);
				bundle.putString("mobile", mobile);
				bundle.putString("tel", tel);
				bundle.putString("email", email);
				bundle.putString("is_default", isDefault);
				bundle.putString("address", address);
				bundle.putString("username", username);
				bundle.putString("area", area);
				bundle.putString("address_id", addressId);
				bundle.putString("city", city);
			}
			bundle.putBoolean("state", state);
			bundle.putInt("errCode", errCode);
			bundle.putString("errMsg", message);
		}
		return bundle;
	}

	/**
	 * 判断当前验证信息，是否正确。
	 * 
	 * @param sessionId
	 * @param code
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle getCheckState(String sessionId, String code)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		nameValuePair.add(new BasicNameValuePair("code", code));
		String result = HttpHelper.postData(
				"http://www.shop.example/api/user.php?method=check_code&rsa=YOUR_API_KEY",
				nameValuePair);
		if (result != null && result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		Bundle bundle;
		// Empty reply gives null; otherwise the text must be a JSON object with a boolean state.
		if (result.equals("")) {
			bundle = null;
		} else {
			JSONObject obj = new JSONObject(result);
			boolean state = obj.getBoolean("state");
			bundle = new Bundle();
			bundle.putBoolean("state", state);
			// The bundle holds state plus either data on success or errMsg on failure; no errCode
			// is read or stored.
			if (state) {
				bundle.putString("data", obj.getString("data"));
			} else {
				bundle.putString("errMsg", obj.getString("errMsg"));
			}
		}
		return bundle;
	}

	/**
	 * 拼装最终付款Json数据
	 * 
	 * @param sellerInfoList
	 *            总商品信息
	 * @param amount
	 *            产品总金额
	 * @param payAmount
	 *            实际付款
	 * @param coupon
	 *            优惠金额
	 * @param code
	 *            优惠码
	 * @param addressId
	 *            地址Id
	 * @param delivery
	 *            配送方式
	 * @param payType
	 *            支付方式
	 * @return
	 */
	public String getJsonForOrder(ArrayList<SellerInfo> sellerInfoList,
			String amount, String payAmount, String coupon, String code,
			String addressId, String delivery, String payType) {
		// Builds a nested order object: the totals, coupon, code, address, delivery and pay type
		// at the top, then buy_list with one entry per store, each holding store_id, note and a
		// goods_list of pid, spec_id, price and number; for example one store with two goods
		// yields one buy_list entry whose goods_list has two objects.
		JSONObject json = new JSONObject();
		String s = "";
		try {
			json.put("amount", amount);
			json.put("pay_amount", payAmount);
			json.put("coupon", coupon);
			json.put("code", code);
			json.put("address_id", addressId);
			json.put("delivery", delivery);
			json.put("pay_type", payType);
			JSONArray jsonArray = new JSONArray();
			// sellerInfoList and each store's goods list are iterated directly, so both must be
			// non-null; an empty list gives an empty buy_list.
			for (SellerInfo sellerInfo : sellerInfoList) {
				JSONObject json1 = new JSONObject();
				json1.put("store_id", sellerInfo.getStore_id());
				json1.put("note", StringUtils.getNoEmpty(sellerInfo.getSellerMsg()));
				JSONArray jsonArray1 = new JSONArray();
				for (SearchEntity entity : sellerInfo.getGoodsInfoList()) {
					JSONObject json2 = new JSONObject();
					json2.put("pid", entity.getPid());
					json2.put("spec_id", StringUtils.getNoEmpty(entity.getSpec_id()));
					json2.put("price", entity.getRealPrice());
					json2.put("number", entity.getNum());
					jsonArray1.put(json2);
				}
				json1.put("goods_list", jsonArray1);
				jsonArray.put(json1);
			}
			json.put("buy_list", jsonArray);
			// s is set only after every put succeeds; a JSONException from any put leaves s as the
			// empty string, so callers receive "" rather than an exception.
			s = json.toString();
		} catch (JSONException e) {
		}
		return s;
	}

	/**
	 * 创建订单所要的参数信息
	 * 
	 * @param amount
	 * @param payAmount
	 * @param coupon
	 * @param addressId
	 * @param delivery
	 * @param paytype
	 * @param note
	 * @param code
	 * @param list
	 * @return
	 */
	public String getPayParamData(String amount, String payAmount,
			String coupon, String addressId, String delivery, String paytype,
			String note, String code, ArrayList<SearchEntity> list) {
		// Builds the order JSON by hand, with every value written as a quoted string, so a price
		// of 10 appears as "10". Fields passed through isNull become "" when null, while code,
		// pay_type, note and provider_id go straight to escapeJson, where a null becomes the text
		// null.
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("\"amount\":\"");
		sb.append(isNull(amount)).append("\",");
		sb.append("\"address_id\":\"");
		sb.append(isNull(addressId)).append("\",");
		sb.append("\"pay_amount\":\"");
		sb.append(isNull(payAmount)).append("\",");
		sb.append("\"coupon\":\"");
		sb.append(isNull(coupon)).append("\",");
		sb.append("\"code\":\"");
		sb.append(escapeJson(code)).append("\",");
		sb.append("\"delivery\":\"");
		sb.append(isNull(delivery)).append("\",");
		sb.append("\"pay_type\":\"");
		sb.append(escapeJson(paytype)).append("\",");
		sb.append("\"note\":\"");
		sb.append(escapeJson(note)).append("\",");
		sb.append("\"prod_list\":[");
		// list must be non-null; an empty list produces "prod_list":[] with no items.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			SearchEntity entity = list.get(i);
			sb.append("{");
			sb.append("\"pid\":\"");
			String pid = entity.getPid();
			sb.append(isNull(pid)).append("\",");
			sb.append("\"number\":\"");
			String number = entity.getNum();
			sb.append(isNull(number)).append("\",");
			sb.append("\"price\":\"");
			String price = entity.getRealPrice();
			sb.append(isNull(price)).append("\",");
			sb.append("\"attr\":\"");
			String attr = entity.getSelectAttrId();
			sb.append(isNull(attr)).append("\",");
			String provider_id = entity.getProvider_id();
			sb.append("\"provider_id\":\"");
			sb.append(escapeJson(provider_id)).append("\"");
			sb.append("}");
			// A comma is appended after every item but the last, so for two items the output is
			// [{...},{...}] with no trailing comma.
			if (i != size - 1) {
				sb.append(",");
			}
		}
		sb.append("]}");
		return sb.toString();
	}

	/**
	 * 从assets中的provinces.txt读取省数据
	 * 
	 * @param context
	 * @return
	 */
	private String getProvinceData(Context context) {
		// Returns the whole provinces.txt asset decoded as UTF-8, or "" if opening or reading
		// throws any exception.
		String res = "";
		try {
			InputStream in = context.getAssets().open("provinces.txt");
			// The buffer is sized by available() and filled with a single read, so the decoded
			// text is whatever that one call returned.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * 获取省的列表，用于初始化
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<ProvinceEntity> getProvinceList(Context context) {
		// If the asset could not be read, res is "" and the JSONObject constructor throws, which
		// the catch below turns into an empty list.
		String res = getProvinceData(context);
		ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
		try {
			JSONObject json = new JSONObject(res);
			boolean state = json.getBoolean("state");
			if (state) {
				JSONArray data = json.getJSONArray("data");
				int len = data.length();
				for (int i = 0; i < len; i++) {
					ProvinceEntity entity = new ProvinceEntity();
					JSONObject jsons = data.getJSONObject(i);
					String regionId = jsons.getString("region_id");
					String regionName = jsons.getString("region_name");
					// region_child is kept as raw JSON array text for a later getCityList call; at
					// this level it is required, since getString throws when it is missing.
					String regionChild = jsons.getString("region_child");
					entity.setRegion_child(regionChild);
					entity.setRegion_id(regionId);
					entity.setRegion_name(regionName);
					list.add(entity);
				}
			}
		} catch (JSONException e) {
		}
		// The list is empty when state is false or the text does not parse; if an entry fails part
		// way, the entries before it are kept.
		return list;
	}


	/**
	 * 获取城市列表
	 * @param regionChild
	 * @return
	 */
	public ArrayList<ProvinceEntity> getCityList(String regionChild) {
		// Parses one region_child array text into entities for the next level down; the result is
		// used the same way as getProvinceList's, so a selected entry's region_child can be fed
		// back in.
		ArrayList<ProvinceEntity> list = new ArrayList<ProvinceEntity>();
		try {
			JSONArray array = new JSONArray(regionChild);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				ProvinceEntity entity = new ProvinceEntity();
				JSONObject jsons = array.getJSONObject(i);
				String regionId = jsons.getString("region_id");
				String regionName = jsons.getString("region_name");
				// Unlike the province level, region_child is optional here; an entity without it
				// keeps its region_child unset, which marks the deepest level.
				if (jsons.has("region_child")) {
					String regionChilds = jsons.getString("region_child");
					entity.setRegion_child(regionChilds);
				}
				entity.setRegion_id(regionId);
				entity.setRegion_name(regionName);
				list.add(entity);
			}
		} catch (JSONException e) {
			// On a parse error the stack trace is printed and the entities collected so far are
			// returned.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 字段为null时返回空字符串
	 * 
	 * @param name
	 * @return
	 */
	private String isNull(String name) {
		// Null maps to an empty string; any other value is escaped for use inside a quoted JSON
		// string.
		return name == null ? "" : escapeJson(name);
	}

	private String escapeJson(String value) {
		// JSONObject.quote wraps and escapes the text, and the outer quotes are cut off; for
		// example a"b becomes "a\"b" and then a\"b. String.valueOf turns null into the text null.
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * 得到所提交订单的结果
	 * 
	 * @param sessionId
	 *            当前用户SessionId
	 * @param param
	 *            参数
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle getCommitPayResult(String sessionId, String param)
			throws ClientProtocolException, IOException, JSONException {
		// param is the order payload string, as built by getJsonForOrder or getPayParamData, sent
		// unchanged.
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		nameValuePair.add(new BasicNameValuePair("param", param));
		String result = HttpHelper.postData(
				"http://www.shop.example/api/order.php?method=submit_order&rsa=YOUR_API_KEY",
				nameValuePair);
		// The bundle is created before the check and is replaced by null when the reply is empty.
		Bundle bundle = new Bundle();
		if (result != null && result.startsWith("\ufeff")) {
			result = result.substring(1);
		}
		if (result.equals("")) {
			bundle = null;
		} else {
			JSONObject json = new JSONObject(result);
			boolean state = json.getBoolean("state");
			int errCode = json.getInt("errCode");
			String errMsg = json.getString("errMsg");
			// On success the data object's msg goes under "data" and its order_sn under
			// "order_sn", which getNowPaymentInfo takes to fetch payment details.
			if (state) {
				JSONObject data = json.getJSONObject("data");
				bundle.putString("data", data.getString("msg"));
				bundle.putString("order_sn", data.getString("order_sn"));
			} else {
				// errCode 6 is the one failure whose data object is read: its illegal_prod value
				// is stored as error_id so the caller can tell which products were refused; other
				// failures carry only the envelope.
				if (errCode == 6) {
					String illegalProd = json.getJSONObject("data").getString(
							"illegal_prod");
					bundle.putString("error_id", illegalProd);
				}
			}
			bundle.putBoolean("state", state);
			bundle.putInt("errCode", errCode);
			bundle.putString("errMsg", errMsg);
		}
		return bundle;
	}

	/**
	 * Parses a submit-order reply fetched elsewhere with the same rules and keys as
	 * getCommitPayResult; null or empty text gives a null bundle.
	 */
	public Bundle getJsonToCommitPayResult(String result) throws JSONException {
		Bundle bundle;
		if (StringUtils.isEmpty(result)) {
			bundle = null;
		} else {
			bundle = new Bundle();
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			JSONObject json = new JSONObject(result);
			boolean state = json.getBoolean("state");
			int errCode = json.getInt("errCode");
			String errMsg = json.getString("errMsg");
			if (state) {
				JSONObject data = json.getJSONObject("data");
				bundle.putString("data", data.getString("msg"));
				bundle.putString("order_sn", data.getString("order_sn"));
			} else {
				if (errCode == 6) {
					String illegalProd = json.getJSONObject("data").getString(
							"illegal_prod");
					bundle.putString("error_id", illegalProd);
				}
			}
			bundle.putBoolean("state", state);
			bundle.putInt("errCode", errCode);
			bundle.putString("errMsg", errMsg);
		}
		return bundle;

	}

	/**
	 * 获取优惠券列表
	 *
	 * @param sessionId
	 * @param isuse     是否使用过优惠券
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle getDiscountList(String sessionId, String isuse)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		// isuse is passed to the server as given and also read back per coupon below.
		nameValuePair.add(new BasicNameValuePair("isuse", isuse));
		String result = HttpHelper.postData(
				"http://www.shop.example/api/user.php?method=exchange_list&rsa=YOUR_API_KEY",
				nameValuePair);
		Bundle bundle = new Bundle();
		ArrayList<DiscountEntity> discountList;
		DiscountEntity entity;
		// An empty reply gives a null bundle; the mark is stripped only after this check.
		if (result.equals("")) {
			bundle = null;
		} else {
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			JSONObject json = new JSONObject(result);
			boolean state = json.getBoolean("state");
			int errCode = json.getInt("errCode");
			String errMsg = json.getString("errMsg");
			if (state) {
				JSONArray data = json.getJSONArray("data");
				// Each array element is cast to JSONObject and its favcode, atime, money,
				// use_score and isuse strings are copied into a DiscountEntity; the list goes
				// under "list" and is empty when data is an empty array.
				if (data != null) {
					discountList = new ArrayList<DiscountEntity>();
					for (int i = 0; i < data.length(); i++) {
						entity = new DiscountEntity();
						JSONObject object = (JSONObject) data.get(i);
						entity.setFavcode(object.getString("favcode"));
						entity.setAtime(object.getString("atime"));
						entity.setMoney(object.getString("money"));
						entity.setUse_score(object.getString("use_score"));
						entity.setIsuse(object.getString("isuse"));
						discountList.add(entity);
					}
					bundle.putSerializable("list", discountList);
				}
			}
			bundle.putBoolean("state", state);
			bundle.putInt("errCode", errCode);
			bundle.putString("errMsg", errMsg);
		}
		return bundle;
	}

	/**
	 * 获取当前付款信息
	 *
	 * @param sessionId
	 * @param orderSn
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle getNowPaymentInfo(String sessionId, String orderSn)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		nameValuePair.add(new BasicNameValuePair("order_sn", orderSn));
		String result = HttpHelper.postData(
				"http://www.shop.example/api/order.php?method=payment&rsa=YOUR_API_KEY",
				nameValuePair);
		Bundle bundle = new Bundle();
		if (result.equals("")) {
			bundle = null;
		} else {
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			JSONObject json = new JSONObject(result);
			boolean state = json.getBoolean("state");
			int errCode = json.getInt("errCode");
			String errMsg = json.getString("errMsg");
			if (state) {
				// data holds the order fields, an order_detail array and a nested
				// user_address_info object.
				JSONObject data = json.getJSONObject("data");
				OrderEntity entity = new OrderEntity();
				JSONArray arr = data.getJSONArray("order_detail");
				if(arr != null) {
					ArrayList<OrderEntity> orderDetailList=new ArrayList<OrderEntity>();
					for (int i=0;i< arr.length();i++){
						OrderEntity entity1=new OrderEntity();
						// optJSONObject and optString are used for detail entries, so a missing
						// order_sn or store_name becomes an empty string rather than an exception.
						JSONObject jsonObj= arr.optJSONObject(i);
						entity1.setOrder_sn(jsonObj.optString("order_sn"));
						entity1.setStore_name(jsonObj.optString("store_name"));
						orderDetailList.add(entity1);
					}
					entity.setOrderDetailList(orderDetailList);
				}
				// order_delivery, pay_type and pay_amount are required and throw when absent;
				// status_desc is optional and defaults to "".
				entity.setOrder_delivery(data.getString("order_delivery"));
				entity.setPayType(data.getString("pay_type"));
				entity.setStatus_desc(data.optString("status_desc"));
				entity.setPay_amount(data.getString("pay_amount"));
				bundle.putSerializable("orderEntity", entity);

				// data is reassigned to the nested address object, so every order field must be
				// read from the outer object before this line.
				data = data.getJSONObject("user_address_info");
				UserInfoEntity userInfoEntity = new UserInfoEntity();
				userInfoEntity.setUsername(data.getString("username"));
				userInfoEntity.setAddress(data.getString("address"));
				userInfoEntity.setZipcode(data.getString("zipcode"));
				userInfoEntity.setMobile(data.getString("mobile"));
				userInfoEntity.setTel(data.getString("tel"));
				// A successful bundle carries both orderEntity and userEntity; a failed one has
				// only state, errCode and errMsg.
				bundle.putSerializable("userEntity", userInfoEntity);
			}
			bundle.putBoolean("state", state);
			bundle.putInt("errCode", errCode);
			bundle.putString("errMsg", errMsg);
		}
		return bundle;
	}

	/**
	 * 验证优惠券是否有效
	 *
	 * @param sessionId
	 * @param coupon
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle vertifyInfo(String sessionId, String coupon)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		nameValuePair.add(new BasicNameValuePair("session_id", sessionId));
		nameValuePair.add(new BasicNameValuePair("coupon", coupon));
		String result = HttpHelper.postData(
				"http://www.shop.example/api/user.php?method=check_coupon&rsa=YOUR_API_KEY",
				nameValuePair);
		Bundle bundle = new Bundle();
		if (result.equals("")) {
			bundle = null;
		} else {
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			JSONObject json = new JSONObject(result);
			boolean state = json.getBoolean("state");
			// money is read from the data object only on success; errCode and errMsg are still
			// required in every reply.
			if (state) {
				bundle.putString("money", json.getJSONObject("data").getString(
						"money"));
			}
			int errCode = json.getInt("errCode");
			String errMsg = json.getString("errMsg");
			bundle.putBoolean("state", state);
			bundle.putInt("errCode", errCode);
			bundle.putString("errMsg", errMsg);
		}
		return bundle;
	}

}
