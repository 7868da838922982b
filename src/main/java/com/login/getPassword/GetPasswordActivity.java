/*
 * A password-recovery screen: the user enters a phone number, requests a verification code, then
 * submits the code with a new password typed twice. Both steps are asynchronous form POSTs whose
 * JSON replies are parsed by GetPasswordUtil into a Bundle holding a state flag and a message. A
 * background thread drives a countdown on the request-code button through timeHandler, sharing the
 * time and moveTime fields with the UI thread. A countdown string saved under "time2" is read when
 * the screen starts, so the countdown can resume on reopening.
 */
package com.login.getPassword;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.lc.R;
import com.landerex.Constant;

import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class GetPasswordActivity extends BaseActivity {
	private RelativeLayout comebackLayout;
	private TextView titleText;
	
	private EditText phoneNumberEdit;
	private EditText checkCodeEdit;
	private EditText newPasswordEdit;
	private EditText verifyPasswordEdit;
	private Button getCheckCodeButton;
	private Button postButton;
	
	private AppShare share;
	
	/**
	 * Countdown text whose leading digits, up to the seconds character, give the remaining
	 * seconds, for example "120秒…" gives 120.
	 */
	private String time;
	/**
	 * Seconds left. Written by the countdown thread and read by timeHandler on the UI thread.
	 */
	private int moveTime;
	
	/**
	 * Progress dialog shared by both requests. Each request's onStart replaces it, and its
	 * callbacks dismiss whichever dialog is current.
	 */
	private ProgressDialog dialog;
	
	public static final String tag = "msg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_password_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) this
				.findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) this
				.findViewById(R.id.pub_common_titlebar_center_txt);
		
		phoneNumberEdit = (EditText) this.findViewById(R.id.et_phonenumber);
		checkCodeEdit = (EditText) this.findViewById(R.id.et_checkcode);
		newPasswordEdit = (EditText) this.findViewById(R.id.et_newPassword);
		verifyPasswordEdit = (EditText) this.findViewById(R.id.et_verifyNewPassword);
		getCheckCodeButton = (Button) this.findViewById(R.id.bt_checkcode);
		postButton = (Button) this.findViewById(R.id.bt_post);
	}

	@Override
	protected void initData() {
		titleText.setText(R.string.password_getback);
		comebackLayout.setVisibility(View.VISIBLE);
		
		Intent intent  = getIntent();
		// A phone number passed in the launching Intent pre-fills the field.
		String phoneNumber = StringUtils.getNoEmpty(intent.getStringExtra("phoneNumber"));
		phoneNumberEdit.setText(phoneNumber);
		
		time = AppShare.getStringProperty("time2");
		if(time != null)
		{
			// A saved string containing the seconds character means a countdown is still running.
			// The button is hidden until the first tick of timeMode makes it visible again.
			// Without a saved string, the button keeps its layout defaults.
			if(time.indexOf("秒") != -1)
			{
				getCheckCodeButton.setVisibility(View.GONE);
				getCheckCodeButton.setClickable(false);
				getCheckCodeButton.setBackgroundResource(R.drawable.correcting_code_a);
				timeMode();
			}
			else
			{
				getCheckCodeButton.setText("获取校验码");
				getCheckCodeButton.setClickable(true);
				getCheckCodeButton.setBackgroundResource(R.drawable.blue_angle_button);
			}
		}
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		getCheckCodeButton.setOnClickListener(this);
		postButton.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "找回密码");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "找回密码");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);		
		switch(v.getId())
		{
		case R.id.pub_common_titlebar_left:
			finish();
			break;
		
		case R.id.bt_checkcode:
			final String passwordMobile = StringUtils.getNoEmpty(phoneNumberEdit.getText().toString());
			// 判断手机号是否合法
			if(validateCheckCode(passwordMobile))
	    	{
				sendMessageByTel(passwordMobile);
				// Saved right after the request is queued, before any reply arrives, so the number
				// is stored even if sending the code later fails.
				AppShare.setProperty("count2", phoneNumberEdit.getText().toString());
	    	}
			
			break;
		case R.id.bt_post:
			// Rapid repeat taps are ignored so the reset request is not submitted twice.
			if(!Constant.isFastDoubleClick())
        	{
				StringUtils.getNoEmpty(phoneNumberEdit.getText().toString());
				String tel = StringUtils.getNoEmpty(phoneNumberEdit.getText().toString());
				String checkCode = checkCodeEdit.getText().toString();
				String newPassword  = newPasswordEdit.getText().toString();
				String verifyNewPassword  = verifyPasswordEdit.getText().toString();
				
				if(validatePassword(tel, checkCode, newPassword, verifyNewPassword))
				{
					postNewPassword(tel, checkCode, newPassword);
				}
			
        	}
			break;
		}
	}
	
	/**
	 * 关于倒计时
	 */
	public void timeMode(){
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				try {
					
					// Parses the digits before the seconds character. If time has no such
					// character, indexOf returns -1 and substring throws, which only the initData
					// check prevents.
					moveTime = Integer.parseInt(time.substring(0, time.indexOf("秒")));
					//得到的是秒
					while(moveTime >= 1){
						// Each pass waits one second, decrements, then posts an empty message.
						// With 120 seconds, 120 messages are posted and the loop ends when
						// moveTime reaches 0.
						Thread.sleep(1000);
						moveTime--;
						Message timeMsg = new Message();
						timeHandler.sendMessage(timeMsg);	
						
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	

	private Handler timeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			getCheckCodeButton.setVisibility(View.VISIBLE);
			// The handler reads moveTime when it runs, not when the message was posted. While more
			// than one second remains, the button stays disabled and shows the count. The tick
			// that brings it to 1 already restores the enabled "get code" state.
			if(moveTime > 1){
				getCheckCodeButton.setClickable(false);
				getCheckCodeButton.setBackgroundResource(R.drawable.correcting_code_a);
				getCheckCodeButton.setText(moveTime+"秒后重新获取");
			}
			else{
				getCheckCodeButton.setText("获取校验码");
				getCheckCodeButton.setClickable(true);
				getCheckCodeButton.setBackgroundResource(R.drawable.blue_angle_button);
			}
			super.handleMessage(msg);
		}
	};
	
    
    /**
     * 发送验证码
     */
    private void sendMessageByTel(String passwordMobile)
    {
    	HttpUtils httpUtils = new HttpUtils();
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("mobile", passwordMobile);
    	httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/rest_member/get_pwd_back_i", params, new RequestCallBack<String>()
    	{
    		@Override
    		public void onStart()
    		{
    			super.onStart();
    			// Shown on the UI thread before the request is sent and dismissed in both
    			// onSuccess and onFailure.
    			dialog = Constant.showDialog(GetPasswordActivity.this, "","正在获取验证码...");
    			
    		}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if(dialog != null){
					dialog.dismiss();
				}
				
				String result = responseInfo.result;
				// A null Bundle covers an empty body, invalid JSON, or JSON without a "state" key.
				// All three are shown as the same failure toast.
				Bundle bundle = GetPasswordUtil.getJsonForGetPassword(result);
				if(bundle == null)
				{
					Constant.showToast(getApplicationContext(), "验证码获取失败", 1000);
				}
				else
				{
					boolean state = bundle.getBoolean("state");
					String msg = bundle.getString("msg");
					Log.i(tag, msg);
					if(state)
					{
						//开启服务。倒计时
						Intent intent = new Intent("com.login.getPassword.timeCountService");
						startService(intent);
						time = "120秒后重新开始";
						timeMode(); 
						Constant.pubToastTrue("验证码已获取，请注意查收", GetPasswordActivity.this);
					}
					else
					{
						Constant.showToast(getApplicationContext(), msg, 1000);
					}
					
				}
			}
			@Override
			public void onFailure(HttpException error, String msg)
			{
				if(dialog != null){
					dialog.dismiss();
				}
				Constant.showToast(getApplicationContext(), "验证码获取失败", 1000);
				
			}
    	});
    }
    
    /**
     * Sends the phone number, code and new password. The screen closes only when the reply's state
     * is true.
     */
    private void postNewPassword(String tel, String checkCode, String newPassword)
    {
    	HttpUtils httpUtils = new HttpUtils();
    	RequestParams params = new RequestParams();
    	params.addBodyParameter("mobile", tel);
    	params.addBodyParameter("code", checkCode);
    	params.addBodyParameter("pwd", newPassword);
    	httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/rest_member/get_pwd_back_ii", params, new RequestCallBack<String>()
    	{
    		 
    		@Override
    		public void onStart()
    		{
    			super.onStart();
    			dialog = Constant.showDialog(GetPasswordActivity.this, "","正在提交数据...");
    			
    		}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if(dialog != null){
					dialog.dismiss();
				}
				String result = responseInfo.result;
				Bundle bundle = GetPasswordUtil.getJsonForGetPassword(result);
				if(bundle == null)
				{
					Constant.showToast(getApplicationContext(), "提交失败", 1000);
				}
				else
				{
					boolean state = bundle.getBoolean("state");
					String msg = bundle.getString("msg");
					if(state)
					{
						Constant.pubToastTrue(msg, GetPasswordActivity.this);
						finish();
					}
					else
					{
						Constant.showToast(getApplicationContext(), msg, 1000);
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg)
			{
				if(dialog != null){
					dialog.dismiss();
				}
				Constant.showToast(getApplicationContext(), "很抱歉，服务请求失败，请稍后再试", 1000);
			}
    	});
    }
	
    /**
     * 判断电话号码
     */
    private boolean validateCheckCode(String passwordMobile) 
    {
    	// Rejects an empty number, then any number that Constant.telMatcher refuses. In either
    	// case it shows a toast and moves focus to the phone field.
    	if(passwordMobile.equals(""))
    	{
    		Constant.showToast(getApplicationContext(), "手机号码不能为空", 1000);
    		phoneNumberEdit.requestFocus();
    	}
    	else if(!Constant.telMatcher(passwordMobile))
    	{
    		Constant.showToast(getApplicationContext(), "请输入正确的手机号!", 1000);
    		phoneNumberEdit.requestFocus();
    	}
    	else
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * 验证密码的合法性
     */
    private boolean validatePassword(String tel, String checkCode, String newPassword, String verifyNewPassword)
    {
    	// Checks run in a fixed order, and only the first failure is reported, with focus moved to
    	// the field at fault. The method returns true only when every check passes.
    	if(StringUtils.isEmpty(tel)){			// 电话号不能为空
    		Constant.showToast(getApplicationContext(), "手机号不能为空!", 1000);
    		phoneNumberEdit.requestFocus();
    		
    	}else if(!Constant.telMatcher(tel)){	// 电话号码不合法
    		Constant.showToast(getApplicationContext(), "请输入正确的手机号！", 1000);
    		phoneNumberEdit.requestFocus();
    		
    	}else if(StringUtils.isEmpty(checkCode)){	// 验证码不能为空
    		Constant.showToast(getApplicationContext(), "验证码不能为空", 1000);
    		checkCodeEdit.requestFocus();
    		
    	}else if(checkCode.length() != 6){			//验证码长度不合法
    		// The code must be exactly six characters, so "12345" and "1234567" are both rejected
    		// here.
    		Constant.showToast(getApplicationContext(), "验证码长度应为6位整数", 1000);
    		checkCodeEdit.requestFocus();
    		
    	}else if(StringUtils.isEmpty(newPassword)){		// 新密码不能为空
    		Constant.showToast(getApplicationContext(), "新密码不能为空", 1000);
    		newPasswordEdit.requestFocus();
    		
    	}else if(StringUtils.isEmpty(verifyNewPassword)){	//验证密码不能为空
    		Constant.showToast(getApplicationContext(), "确认密码不能为空", 1000);
    		verifyPasswordEdit.requestFocus();
    	
    	}else if(newPassword.length() < 6){						//新密码的长度不能小于6 位
    		Constant.showToast(getApplicationContext(), "新密码不得小于6位数", 1000);
    		newPasswordEdit.requestFocus();
    	
    	}else if(verifyNewPassword.length() < 6){				//确认密码的长度不能小于6位
    		Constant.showToast(getApplicationContext(), "确认密码不得小于6位数", 1000);
    		verifyPasswordEdit.requestFocus();
    		
    	}else if(!newPassword.equals(verifyNewPassword)){		//新密码与确认密码不一致
    		Constant.showToast(getApplicationContext(), "两次密码输入不一致", 1000);
    		newPasswordEdit.setText("");
    		verifyPasswordEdit.setText("");
    		newPasswordEdit.requestFocus();
    			
    	}else{
    		return true;
    	}
    	
    	return false;
    }
}
