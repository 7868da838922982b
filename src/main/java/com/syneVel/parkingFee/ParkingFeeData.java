/*
 * Runs one network request for parking fees off the caller's thread and hands the result back
 * through a Handler message. The constructor's what code picks the request, and only the order
 * request is handled. arg1 reports the outcome: 0 for success, 1 for a protocol error, 2 for an
 * I/O error, 3 for a JSON error.
 */
package com.syneVel.parkingFee;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ParkingFeeData implements Runnable {

	private Handler handler;
	private Message msg;
	private int locationCount = 0;

	public static final int GET_PARKING_ORDER = 0x3;

	private String sessionId, corpId, amount, houseId, cardNumber, plate;

	public ParkingFeeData(Handler handler, int what, String sessionId) {
		this.handler = handler;
		// The message is taken from the handler here, so sendMessage later delivers it to that
		// handler.
		msg = handler.obtainMessage();
		msg.what = what;

		this.sessionId = sessionId;
	}

	public ParkingFeeData(Handler handler, int what, String sessionId,
			String corpId, String houseId) {
		this(handler, what, sessionId);
		this.corpId = corpId;
		this.houseId = houseId;
	}

	public ParkingFeeData(Handler handler, int what, String sessionId,
			String corpId, String amount, String cardNumber, String plate) {
		this(handler, what, sessionId);
		this.corpId = corpId;
		this.amount = amount;
		this.cardNumber = cardNumber;
		this.plate = plate;
	}

	public ParkingFeeData(Handler handler, int what, String sessionId,
			int locationCount) {
		this(handler, what, sessionId);
		this.locationCount = locationCount;
	}

	@Override
	public void run() {

		try {
			switch (msg.what) {

			case GET_PARKING_ORDER:
				msg.obj = ParkingFeeUtil.getInstance().getParkingFeeOrder(
						sessionId, corpId, amount, cardNumber, plate);
				break;
			}
			// This line is reached only when no exception occurs, including for an unmatched what
			// code, which leaves obj null.
			msg.arg1 = 0;

		} catch (ClientProtocolException e) {
			msg.arg1 = 1;
		} catch (IOException e) {
			msg.arg1 = 2;
		} catch (JSONException e) {
			msg.arg1 = 3;
		} finally {
			// The send runs in finally, so the handler gets a reply even on failure. The message
			// is then cleared, which makes each instance good for a single run.
			handler.sendMessage(msg);
			msg = null;
		}

	}
}
