/*
 * Turns server JSON replies for parking cards, fee orders and payment records into Bundles for the
 * UI, through one shared instance. Each parser returns null for an empty reply. A non-null bundle
 * carries the boolean state and, on success, the payload under keys such as cardList, orderNo or
 * order_list, and otherwise the server msg. getJsonToParkingFeeData and getJsonToFeeRecordList
 * turn a JSONException into a null result. getParkingFeeOrder and getJsonToParkingFeeOrder instead
 * pass it to the caller. getParkingFeeOrder also posts the order itself through HttpHelper before
 * parsing the reply.
 */
package com.syneVel.parkingFee;

import android.os.Bundle;

import com.data.AppShare;
import com.entity.OrderEntity;
import com.entity.ParkingFeeEntity;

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

public class ParkingFeeUtil {

	/**
	 * Created eagerly; the class has no other fields.
	 */
	private static ParkingFeeUtil util = new ParkingFeeUtil();

	public static ParkingFeeUtil getInstance() {
		return util;
	}

	/**
	 * 将json转换成卡数据
	 * 
	 * @param results
	 * @return
	 */
	public Bundle getJsonToParkingFeeData(String results) {
		if (StringUtils.isEmpty(results)) {
			return null;
		} else {
			try {
				Bundle bundle = new Bundle();
				JSONObject jsonObject = new JSONObject(results);
				// getBoolean throws if state is missing, and the catch below turns that into a
				// null result.
				boolean state = jsonObject.getBoolean("state");
				bundle.putBoolean("state", state);
				if (state) {
					// A success reply must include data with fee_rate and card_list; a missing key
					// throws JSONException and gives null.
					JSONObject data = jsonObject.getJSONObject("data");
					String rate = data.getString("fee_rate");
					bundle.putString("feeRate", rate);
					JSONArray carResult = data.getJSONArray("card_list");
					if (carResult != null) {
						ArrayList<ParkingFeeEntity> cardList = new ArrayList<ParkingFeeEntity>();
						for (int i = 0; i < carResult.length(); i++) {
							JSONObject json = carResult.getJSONObject(i);
							ParkingFeeEntity entity = new ParkingFeeEntity();
							String validTime = json.getString("valid_time");
							String cardNumber = json.getString("card_number");
							String cardFeeRate = json.getString("fee_rate");
							String plateNumber = json.getString("plate_number");
							String rent = json.getString("rent");
							String cardType = json.getString("card_type");
							if (StringUtils.isEmpty(validTime)) {
								validTime = "";
							}
							entity.setValid_time(validTime);
							if (StringUtils.isEmpty(cardNumber)) {
								cardNumber = "";
							}
							entity.setCard_number(cardNumber);
							if (StringUtils.isEmpty(cardFeeRate)) {
								cardFeeRate = "";
							}
							entity.setFee_rate(cardFeeRate);
							if (StringUtils.isEmpty(plateNumber)) {
								plateNumber = "";
							}
							entity.setPlate_number(plateNumber);
							if (StringUtils.isEmpty(rent)) {
								rent = "";
							}
							entity.setRent(rent);
							if (StringUtils.isEmpty(cardType)) {
								cardType = "";
							}
							entity.setCard_type(cardType);
							// 解析续费订单
							JSONArray renewResult = json
									.getJSONArray("renew_period");
							// Each card's renew_period array is mapped by JSONHelper onto
							// ParkingFeeEntity objects; a missing array throws, and the whole
							// result becomes null.
							ArrayList<ParkingFeeEntity> renew = JSONHelper.parseList(renewResult,ParkingFeeEntity.class);
							entity.setRenewPeriod(renew);
							cardList.add(entity);
						}
						bundle.putSerializable("cardList", cardList);
						return bundle;
					}
				} else {
					// On failure only msg is added, so a caller reading cardList gets null.
					String msg = jsonObject.getString("msg");
					bundle.putString("msg", msg);
				}
				return bundle;
			} catch (JSONException e) {
				return null;
			}
		}
	}

	/**
	 * 提交停车费订单
	 * 
	 * @param sessionId
	 * @param corpId
	 * @param amount
	 * @param cardNumber
	 * @param period
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public Bundle getParkingFeeOrder(String sessionId, String corpId,
			String amount, String cardNumber, String period)
			throws ClientProtocolException, IOException, JSONException {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("session_id", sessionId));
		list.add(new BasicNameValuePair("corp_id", corpId));
		list.add(new BasicNameValuePair("amount", amount));
		list.add(new BasicNameValuePair("card_number", cardNumber));
		list.add(new BasicNameValuePair("period", period));
		// The base URL is read from the same corpInfo preference as the other requests, and the
		// order goes to the /pu_charge/submit_order_car path.
		String url = AppShare.getSp("corpInfo").getString("url", "");
		String results = HttpHelper.postData(url
				+ "/pu_charge/submit_order_car", list);
		if (StringUtils.isEmpty(results)) {
			return null;
		} else {
			JSONObject json = new JSONObject(results);
			Bundle bundle = new Bundle();
			boolean state = json.getBoolean("state");
			bundle.putBoolean("state", state);
			// msg is required in both success and failure replies; if it is absent, getString
			// throws JSONException, which reaches the caller.
			String msg = json.getString("msg");
			bundle.putString("msg", msg);
			if (state) {
				String orderNo = json.getString("order_sn");
				bundle.putString("orderNo", orderNo);
			}
			return bundle;
		}
	}

	/**
	 * 获取停车缴费订单
	 * 
	 * @param results
	 * @return
	 * @throws JSONException
	 */
	public Bundle getJsonToParkingFeeOrder(String results) throws JSONException {
		// Parses the same way as getParkingFeeOrder, but for a reply the caller has already
		// fetched; JSON errors are passed on rather than caught.
		if (StringUtils.isEmpty(results)) {
			return null;
		} else {
			JSONObject json = new JSONObject(results);
			Bundle bundle = new Bundle();
			boolean state = json.getBoolean("state");
			bundle.putBoolean("state", state);
			String msg = json.getString("msg");
			bundle.putString("msg", msg);
			if (state) {
				String orderNo = json.getString("order_sn");
				bundle.putString("orderNo", orderNo);
			}
			return bundle;
		}
	}

	/**
	 * 将json数据转换为缴费记录
	 * 
	 * @param results
	 * @return
	 */
	public Bundle getJsonToFeeRecordList(String results) {
		if (StringUtils.isEmpty(results)) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(results);
				Bundle bundle = new Bundle();
				// A reply without state gives null, which the record screen handles the same as an
				// empty reply.
				if (json.has("state")) {
					boolean state = json.getBoolean("state");
					bundle.putBoolean("state", state);
					if (state) {
						// On success, data must be an array of records, mapped onto OrderEntity; a
						// failure reply carries only state and no order_list.
						JSONArray data = json.getJSONArray("data");
						ArrayList<OrderEntity> orderList = JSONHelper
								.parseList(data, OrderEntity.class);
						// Stored as Serializable under order_list, the key the record screen reads
						// back and casts to ArrayList<OrderEntity>.
						bundle.putSerializable("order_list", orderList);
					}
				} else {
					return null;
				}
				return bundle;
			} catch (JSONException e) {
				return null;
			}
		}
	}
}
