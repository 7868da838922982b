/*
 * Runs one person-center request off the UI thread and posts the result back through the given
 * Handler. The constructor takes a Message from the handler and stores the request code in what.
 * run dispatches on that code, puts the returned Bundle in obj and a status code in arg1, then
 * sends the message. Because msg is cleared after sending, each instance can run only once.
 */
package com.syneVel.personCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.login.LoginUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class PersonCenterData implements Runnable {
	private Handler handler;
	private Message msg;
	private Bundle bundle;
	public final static int GETPUSHINFO = 0;			//获取推送消息
	public final static int GET_NOTIFY_LIST = 4;		//通知数据界面
	public final static int GET_SYSTEM_CONTENT = 5;		//系统信息内容页面
	public final static int GET_PAY_FEES = 6;		//缴费提醒信息

	public PersonCenterData(int what, Handler handler) {
		this.handler = handler;
		msg = handler.obtainMessage();
		msg.what = what;
	}
	
	/**
	 * bundle carries the request parameters handed to the util call; the two-argument constructor
	 * leaves it null.
	 */
	public PersonCenterData(int what, Handler handler,Bundle bundle) {
		this(what, handler);
		this.bundle = bundle;
	}

	@Override
	public void run() {
		try {
			switch (msg.what) {
			case GETPUSHINFO:
				msg.obj = LoginUtil.getInstance().getPushInfo(bundle);
				break;
			case GET_NOTIFY_LIST://获取相关通知列表
				msg.obj = PersonCenterUtil.getInstance().getNotifyList(bundle);
				break;
			case GET_SYSTEM_CONTENT:
				msg.obj = PersonCenterUtil.getInstance().getSystemContent(bundle);
				break;
				case GET_PAY_FEES:
			msg.obj = PersonCenterUtil.getInstance().getPayFeesList(bundle);
			break;
			}
			// arg1 encodes the outcome: 0 success, 1 protocol error, 2 I/O error, 3 JSON error. An
			// unmatched what code also reports 0, with obj left null.
			msg.arg1 = 0;
		} catch (ClientProtocolException e) {
			msg.arg1 = 1;
		} catch (IOException e) {
			msg.arg1 = 2;
		} catch (JSONException e) {
			msg.arg1 = 3;
		} finally {
			// Sent in finally so the handler hears back on the error paths as well as on success.
			handler.sendMessage(msg);
			msg = null;
		}
	}
}
