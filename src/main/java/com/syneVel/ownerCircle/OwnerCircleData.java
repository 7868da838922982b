/*
 * Runs one owner-circle request off the main thread and hands its result to a Handler as a single
 * Message. The constructor takes the Message from the caller's Handler and stores the request code
 * in what. run() uses that code to pick the OwnerCircleUtil call, passing either the parameter
 * list or the Bundle, then puts the result in obj and a status code in arg1. Callers queue an
 * instance on an executor and read arg1 in handleMessage.
 */
package com.syneVel.ownerCircle;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class OwnerCircleData implements Runnable {
	public static final int GET_OWNERCIRCLE_LIST = 0;
	public static final int GET_OWNERCIRCLE_DETAIL = 1;
	public static final int GET_ADDREPORT = 2;
	public static final int GET_PUBLISH_INFO = 3;//获取发布信息
	public static final int SAVE_PUBLISH_INFO = 4;//保存发布信息

	private Handler handler;
	private Message msg;
	private ArrayList<NameValuePair> list;
	private Bundle bundle;

	public OwnerCircleData(int status, Handler handler) {
		this.handler = handler;
		// Taking the Message from this Handler makes the Handler its target, so sendMessage in
		// run() delivers it to the caller.
		this.msg = handler.obtainMessage();
		msg.what = status;
	}

	public OwnerCircleData(int status, Handler handler,
			ArrayList<NameValuePair> list) {
		this(status, handler);
		this.list = list;
	}

	public OwnerCircleData(int status, Handler handler, Bundle mBundle) {
		this(status, handler);
		this.bundle = mBundle;
	}

	@Override
	public void run() {
		try {
			switch (msg.what) {
			case GET_OWNERCIRCLE_LIST:
				msg.obj = OwnerCircleUtil.getInstance().getOwnerCirleList(list);
				break;
			case GET_OWNERCIRCLE_DETAIL:
				msg.obj = OwnerCircleUtil.getInstance().getOwnerCirleDetail(list);
				break;
			case GET_ADDREPORT:
				msg.obj = OwnerCircleUtil.getInstance().getAddReport(bundle);
				break;
			case GET_PUBLISH_INFO:
				msg.obj = OwnerCircleUtil.getInstance().getPublishInfo(bundle);
				break;
			case SAVE_PUBLISH_INFO:
				msg.obj = OwnerCircleUtil.getInstance().savePublishInfo(bundle);
				break;
			}
			// Reached only when the call returns normally, so 0 tells the handler that obj holds
			// the result. A code outside the five constants leaves obj null and still reports 0.
			msg.arg1 = 0;
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it must be caught first to
			// report 1 instead of 2.
			msg.arg1 = 1;
		} catch (IOException e) {
			msg.arg1 = 2;
		} catch (JSONException e) {
			msg.arg1 = 3;
		} finally {
			// Sent in finally, so the handler also hears back on the caught failures, with obj
			// still null: 1 for protocol, 2 for other I/O, 3 for JSON parsing.
			this.handler.sendMessage(msg);
			msg = null;
		}
	}
}
