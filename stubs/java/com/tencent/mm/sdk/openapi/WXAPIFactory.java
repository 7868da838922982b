/*
 * Stand-in for the WeChat SDK's factory. WeChat counts as not installed unless a test sets
 * installed; the last request it was handed stays in lastReq.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static boolean installed;
	public static SendMessageToWX.Req lastReq;

	/**
	 * appId and checkSignature are ignored here, unlike the WeChat SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return installed;
			}

			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean isWXAppSupportAPI() {
				return installed;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (!installed) {
					return false;
				}
				lastReq = req;
				return true;
			}
		};
	}
}
