/*
 * Turns a password-recovery server reply into a Bundle with "state" and "msg" entries, or null
 * when the reply is unusable.
 */
package com.login.getPassword;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import utils.StringUtils;

public class GetPasswordUtil {

	/**
	 * 解析找回密码服务器返回的数据
	 * @return 如果解析成功，返回携带解析结果的{@link Bundle}，否则为{@code null}
	 */
	public static Bundle getJsonForGetPassword(String result)
	{
		Bundle bundle = null;
		
		// An empty reply, malformed JSON or a missing "state" key all yield null.
		if(StringUtils.isEmpty(result))
		{
			return null;
		}
		else
		{
			try
			{
				JSONObject json = new JSONObject(result);
				if(json.has("state"))
				{
					bundle = new Bundle();
					// optBoolean gives false for a non-boolean state, and optString gives an empty
					// string for a missing msg.
					boolean state = json.optBoolean("state");
					String msg = json.optString("msg");
					bundle.putBoolean("state", state);
					bundle.putString("msg", msg);
				}
			}
			catch(JSONException e)
			{
				bundle = null;
				return null;
			}
		}
		return bundle;
	}
}
