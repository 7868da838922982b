/*
 * Stand-in for the project's Alipay wrapper (com.alipay.AlipayUtil around the Alipay SDK). No
 * money moves and no Alipay app is opened. Every pay answers unpaid (resultStatus 6001, the
 * user left the payment) unless a test has called setPaid(true): then that one pay answers
 * 9000 and, as Alipay's server would, posts the order's notify_url first (out_trade_no,
 * total_fee, trade_status TRADE_SUCCESS). The answer goes to the caller's handler as
 * what SDK_PAY_FLAG with the result text as obj. The last order handed over is kept for tests.
 */
package com.alipay;

import android.app.Activity;
import android.os.Handler;

import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class AlipayUtil {
	public static final int SDK_PAY_FLAG = 1;

	private static AlipayUtil instance = new AlipayUtil();
	private static boolean paid;

	public static String lastOrderNo;
	public static String lastSubject;
	public static String lastAmount;
	public static String lastNotifyUrl;

	public static AlipayUtil getInstance() {
		return instance;
	}

	/** Only a test calls this: the next pay answers paid (once). */
	public static void setPaid(boolean paidNext) {
		paid = paidNext;
	}

	public void pay(Activity activity, final Handler handler, String orderNo, String subject,
			String amount, String notifyUrl) {
		lastOrderNo = orderNo;
		lastSubject = subject + orderNo;
		lastAmount = amount;
		lastNotifyUrl = notifyUrl;
		if (!paid) {
			handler.obtainMessage(SDK_PAY_FLAG, "resultStatus={6001};memo={用户中途取消};result={}")
					.sendToTarget();
			return;
		}
		paid = false;
		RequestParams params = new RequestParams();
		params.addBodyParameter("out_trade_no", orderNo);
		params.addBodyParameter("subject", lastSubject);
		params.addBodyParameter("total_fee", amount);
		params.addBodyParameter("trade_status", "TRADE_SUCCESS");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, notifyUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						handler.obtainMessage(SDK_PAY_FLAG,
								"resultStatus={9000};memo={};result={success=\"true\"}").sendToTarget();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.obtainMessage(SDK_PAY_FLAG,
								"resultStatus={6002};memo={网络连接出错};result={}").sendToTarget();
					}
				});
	}
}
