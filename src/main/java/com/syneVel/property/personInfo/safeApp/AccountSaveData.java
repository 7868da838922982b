/*
 * Runnable that posts form pairs to one of two endpoints, chosen by the state code given to the
 * constructor. The server's JSON is reduced to a Bundle, and a single Message obtained from the
 * handler carries it back. arg1 reports the outcome: 0 for success, 1 for a protocol error, 2 for
 * an I/O error, 3 for a JSON error.
 */
package com.syneVel.property.personInfo.safeApp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.landerex.Config;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import utils.https.HttpHelper;

/**
 * 账号安全请求线程: 3 验证手机号码并发送验证码, 2 绑定(修改)手机
 */
public class AccountSaveData implements Runnable {
	public final static int BIND_PHONE = 2; // 绑定手机
	public final static int SEND_PHONE_MSG = 3; // 发送验证码

	private Handler handler;
	private Message msg;
	private ArrayList<NameValuePair> pairs;

	public AccountSaveData(int state, Handler handler, ArrayList<NameValuePair> pairs) {
		this.handler = handler;
		this.pairs = pairs;
		// One Message per instance, created here and sent at the end of run, so each instance
		// serves one request.
		msg = handler.obtainMessage();
		msg.what = state;
	}

	@Override
	public void run() {
		try {
			switch (msg.what) {
			case SEND_PHONE_MSG:
				msg.obj = getResult(HttpHelper.postData(Config.SEND_PHONE_MSG, pairs), "message");
				break;
			case BIND_PHONE:
				msg.obj = getResult(HttpHelper.postData(Config.MODIFY_PHONE_ADDRESS, pairs), "msg");
				break;
			}
			msg.arg1 = 0;
		} catch (ClientProtocolException e) {
			msg.arg1 = 1;
		} catch (IOException e) {
			msg.arg1 = 2;
		} catch (JSONException e) {
			msg.arg1 = 3;
		} finally {
			// Sent in finally, so the handler hears back on every outcome; an unknown state code
			// sends a null obj with arg1 0.
			handler.sendMessage(msg);
		}
	}

	/** {"state":bool, key:str} */
	private Bundle getResult(String result, String key) throws JSONException {
		// For example, {"state":true,"msg":"ok"} with key "msg" gives state=true and msg="ok". A
		// missing key gives "", and a missing state throws and becomes arg1 3.
		JSONObject json = new JSONObject(result);
		Bundle bundle = new Bundle();
		bundle.putBoolean("state", json.getBoolean("state"));
		bundle.putString(key, json.optString(key));
		return bundle;
	}
}
