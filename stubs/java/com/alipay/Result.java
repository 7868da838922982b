/*
 * Stand-in for the Alipay SDK demo's Result: reads the SDK's answer
 * "resultStatus={code};memo={text};result={...}" and gives it back as "message:code", the form
 * its callers split on ":".
 */
package com.alipay;

import java.util.HashMap;
import java.util.Map;

public class Result {
	private static final Map<String, String> STATUS = new HashMap<String, String>();
	static {
		STATUS.put("9000", "支付成功");
		STATUS.put("8000", "正在处理中");
		STATUS.put("4000", "订单支付失败");
		STATUS.put("6001", "支付已取消");
		STATUS.put("6002", "网络连接出错");
	}

	private String resultStatus = "";

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = part.substring("resultStatus=".length()).replace("{", "")
						.replace("}", "");
			}
		}
	}

	/** "message:code", or "" when the answer had no status. */
	public String getResult() {
		if (resultStatus.length() == 0) {
			return "";
		}
		String message = STATUS.get(resultStatus);
		return (message == null ? "其它支付错误" : message) + ":" + resultStatus;
	}
}
