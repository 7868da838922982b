/*
 * Runnable that performs one identity request and reports the outcome through a Handler. The
 * constructor obtains a Message from that handler and stores the operation code in what. run calls
 * the matching PostalIdentityUtil method and puts the returned Bundle in obj. It sets arg1 to 0
 * for success, 1 for a protocol error, 2 for an I/O error or 3 for a JSON error, and sends the
 * message in finally. msg is cleared after sending, so each instance can run only once.
 */
package com.syneVel.ecom.setting.postal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * @Description: 实名认证子线程
 */
public class PostalIdentityData implements Runnable
{
	private Handler handler;
	private Message msg;
	private Bundle bundle;
	 
	// 保存身份审请
	public static final int SAVE_IDENTITY_INFO = 0;
	// 获取身份信息
	public static final int GET_IDENTITY_INFO = 1;
	
	public PostalIdentityData(Handler handler,int operation)
	{
		this.handler = handler;
		msg = handler.obtainMessage();
		// The operation code travels in what, so the receiving handler can tell a save reply from
		// a fetch reply.
		msg.what = operation;
	}
	
	public PostalIdentityData(int operation,Handler handler, Bundle bundle)
	{
		this(handler, operation);
		this.bundle = bundle;
	}
	
	@Override
	public void run() 
	{
		try 
		{
			switch (msg.what) 
			{
			// 保存身份审请
			case SAVE_IDENTITY_INFO:
				
				msg.obj = PostalIdentityUtil.getInstance().saveIdentityInfo(bundle);
				break;
				
			// 获取身份信息
			case GET_IDENTITY_INFO:
				
				msg.obj = PostalIdentityUtil.getInstance().getIdentityInfo(bundle);
				break;

			default:
				break;
			}
			// Reached only when no exception was thrown, so 0 marks success.
			msg.arg1 = 0;
		} catch (ClientProtocolException e) 
		{
			// ClientProtocolException extends IOException, so this catch must come before the
			// IOException one to keep its own code 1.
			msg.arg1 = 1;
			e.printStackTrace();
		} catch (IOException e) 
		{
			msg.arg1 = 2;
			e.printStackTrace();
		} catch (JSONException e) 
		{
			msg.arg1 = 3;
			e.printStackTrace();
		}finally
		{
			// Sending in finally delivers a message on every caught outcome, with obj left null
			// when the request failed.
			handler.sendMessage(msg);
			msg = null;
		}
	}

}
