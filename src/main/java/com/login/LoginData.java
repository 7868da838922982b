/*
 * Runs one login-related request off the calling thread and sends its result back through a
 * Handler. The constructor gets a Message from the handler and stores the request type in
 * msg.what. run() uses what to pick a LoginUtil call, puts the result in msg.obj and an error code
 * in msg.arg1, and always sends the message. Each constructor sets only the fields its request
 * type reads.
 */
package com.login;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 用户登陆相关功能的线程事物处理
 * 对返回的消息进行处理
 * 
 */
public class LoginData implements Runnable {
	
	private Message msg;// 消息对象
	private String userName;
	private String password;
	private String mobile;
	private String applyCode;
	private String code;
	private String op;
	private Handler handler;// handler对象
	
	public static final int LOGIN_RESULT = 0;//登录
	public static final int MSG_CODE = 1;//短信
	public static final int REGISTER_RESULT = 2;//注册
	public static final int GET_CDKEY = 3;//公司码
	public static final int COMMIT_CDKEY = 4;//提交公司码
	public static final int BIND_COMMUNITY = 5;//绑定社区
	public static final int UNBIND_COMMUNITY = 6;//解绑社区

	// 用一个工参数的构造函数
	public LoginData(Handler handler, int what) {
		this.handler = handler;
		// The message comes from the given handler, so sendMessage in run() delivers it back to
		// that same handler.
		msg = this.handler.obtainMessage();
		msg.what = what;
	}
	
	// 用户名，密码用
	public LoginData(Handler handler, int what, String username, String password) {
		this(handler, what);
		this.userName = username;
		this.password = password;
	}
	
	// 注册用
	public LoginData(Handler handler, int what, String mobile, String password,
			String code, String applyCode, String op) {
		// Chains through the single-parameter constructor so that the SMS code ends up in the code
		// field.
		this(handler, what, code);
		this.mobile = mobile;
		this.password = password;
		this.applyCode = applyCode;
		this.op = op;
	}
	
	// 单个参数（验证码等）用
	public LoginData(Handler handler, int what, String param) {
		this(handler, what);
		this.code = param;
	}

	// 重写run方法
	@Override
	public void run() {
		try {
			Object obj;
			// COMMIT_CDKEY and BIND_COMMUNITY read userName and password, so they need the
			// four-argument constructor. An unknown what leaves obj null and arg1 at 0.
			switch (msg.what) {
			case LOGIN_RESULT:
				obj = LoginUtil.getInstance().getLoginData(userName, password);
				msg.obj = obj;
				break;
			case MSG_CODE:
				obj = LoginUtil.getInstance().getRegisterMsgCode(code);
				msg.obj = obj;
				break;
			case REGISTER_RESULT:
				obj = LoginUtil.getInstance().userRegister(mobile, password, code,
						applyCode, op);
				msg.obj = obj;
				break;
			case GET_CDKEY:
				obj = LoginUtil.getInstance().getCdKey(code);
				msg.obj = obj;
				break;
			case COMMIT_CDKEY:
				obj = LoginUtil.getInstance().commitCdKey(userName, password);
				msg.obj = obj;
				break;
			case BIND_COMMUNITY:
				obj = LoginUtil.getInstance().bindCommunity(userName, password);
				msg.obj = obj;
				break;
			case UNBIND_COMMUNITY:
				obj = LoginUtil.getInstance().unBindCommunity(code);
				msg.obj = obj;
				break;
			}
			// arg1 0 means success, 1 a ClientProtocolException, 2 another IOException, 3 a
			// JSONException. ClientProtocolException extends IOException, so it has to be caught
			// first.
			msg.arg1 = 0;
		} catch (ClientProtocolException e) {
			msg.arg1 = 1;
			e.printStackTrace();
		} catch (IOException e) {
			msg.arg1 = 2;
			e.printStackTrace();
		} catch (JSONException e) {
			msg.arg1 = 3;
			e.printStackTrace();
		} finally {
			// The message is sent even when an unchecked exception escapes. Clearing msg
			// afterwards means a second run() on this object fails with a NullPointerException.
			handler.sendMessage(msg);
			msg = null;
		}

	}
}
