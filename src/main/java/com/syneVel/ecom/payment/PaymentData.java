/*
 * Fetches payment data for a session on a worker thread and delivers it to the given handler. The
 * what code chosen at construction picks the PaymentUtil call, and param carries the coupon code
 * or order data. The result goes in obj; arg1 is 0 on success or 1, 2 or 3 for the exception type.
 */
package com.syneVel.ecom.payment;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class PaymentData implements Runnable {
	
	public static final int GET_ORDER_ADDRESS = 0;
	public static final int CHECK_COUPON_CODE = 1;
	public static final int COMMIT_ORDER = 2;
	public static final int GET_CARRIAGE = 3;
	private String sessionId;
	private String param;
	private Handler handler;
	private Message msg;
	
	public PaymentData(String sessionId, Handler handler, int what) {
		super();
		this.sessionId = sessionId;
		this.handler = handler;
		// The Message is taken from the caller's handler up front and carries the what code that
		// run switches on.
		this.msg = handler.obtainMessage();
		this.msg.what = what;
	}



	/** with an extra request parameter, e.g. the coupon code or the order data */
	public PaymentData(String sessionId, Handler handler, int what,String param) {
		this(sessionId,handler,what);
		this.param=param;
	}
	
	
	

	@Override
	public void run() {
		try {
			switch (msg.what) {
			case GET_ORDER_ADDRESS:
				msg.obj = PaymentUtil.getInstance().getUserDefaultInfo(sessionId);
				break;
				
			case CHECK_COUPON_CODE:
				msg.obj = PaymentUtil.getInstance().getCheckState(sessionId,param);
				break;
				
			case COMMIT_ORDER:
				msg.obj = PaymentUtil.getInstance().getCommitPayResult(sessionId, param);
				break;

			default:
				break;
			}
			// Set to 0 even when what matches no case, leaving obj unset.
			msg.arg1 = 0;
		} catch (ClientProtocolException e) {
			msg.arg1 = 1;

		} catch (IOException e) {
			msg.arg1 = 2;

		} catch (JSONException e) {
			msg.arg1 = 3;

		} finally {
			handler.sendMessage(msg);
			// The handler owns the sent Message, so each instance runs once.
			msg = null;
		}
		
	}

}
