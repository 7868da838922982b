/*
 * Runs the main-data request off the UI thread and reports back through one Message obtained at
 * construction. In that message, what holds the action, obj holds the result text and arg1 holds
 * the status. The finally block sends it whether the request succeeds or fails.
 */
package com.syneVel.property.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class PropertyMainData implements Runnable {
	
	public static final int GET_MAIN_DATA = 1;
	public static final int GET_RECEIVE_DATA = 2;
	
	private Handler handler;
	private Message msg;
	private Bundle bundle;
	
	public PropertyMainData(int action,Handler handler,Bundle bundle) {
		this.handler = handler;
		msg = handler.obtainMessage();
		this.bundle = bundle;
		msg.what = action;
	}

	@Override
	public void run() {
		try {
			switch (msg.what) {
				case GET_MAIN_DATA:
					msg.obj = PropertyMainUtil.getInstance().getMainPageData(bundle.getString("appId"), bundle.getString("corpId"), bundle.getString("communityId"));
					break;
	
				default: break;
			}
			// Status codes are 0 for success, 1 for a protocol error, 2 for an I/O failure and 3
			// for a JSON error. ClientProtocolException is caught before IOException because it is
			// a subclass of it.
			msg.arg1 = 0;//数据请求成功标志
		} catch (ClientProtocolException e) {
			msg.arg1 = 1;
		} catch (IOException e) {
			msg.arg1 = 2;
		} catch (JSONException e) {
			msg.arg1 = 3;
		} finally {
			handler.sendMessage(msg);
			msg = null;
		}
	}
}
