/*
 * Stand-in for the WeChat SDK's API handle: WeChat is not installed here unless a test says so
 * (WXAPIFactory.installed), and the last request sent is kept in WXAPIFactory.lastReq.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
