/*
 * Shows a login screen that pre-fills saved credentials, checks the input and posts it to a login
 * endpoint. initConfig reads the "userInfo" preferences into oldName and oldPass. CustomWatcher
 * later uses those two fields to refill or clear the password when the username changes. A
 * successful response stores the user info through LoginUtil, starts the notification service,
 * broadcasts the company info and finishes with RESULT_OK. A RESULT_OK from the registration
 * screen is passed up the same way. The progress dialog is shared by the request callbacks and
 * onDestroy, which both dismiss it.
 */
package com.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.CorpInfo;
import com.lc.R;
import com.login.getPassword.GetPasswordActivity;
import com.login.register.RegisterActivity;
import com.landerex.Constant;

import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 用户登陆的activity
 * 
 * 
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	private TextView loginTitle;
	private RelativeLayout registerLyt;
	private RelativeLayout comebackLyt;
	private TextView rightTitleTxt;
	private Button loginBtn;
	private TextView forgetPassword;
	private EditText edUsername;
	private EditText edPassword;
	private ImageView imgUserDel;
	private ImageView imgPwdDel;
	private ProgressDialog dialog;
	private CheckBox rememberPwd;
	/**
	 * Measured in seconds: 60 * 60 * 72 = 259200, and initConfig compares it against a millisecond
	 * difference divided by 1000.
	 */
	private static final int THREE_DAY = 60 * 60 * 72;//三天时间如果在时间段内免密码登录
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_login);
		// initConfig writes into edUsername, edPassword and rememberPwd, so findView must already
		// have assigned them or these calls hit null.
		initConfig();
	}
	/**
	 * Username and password saved at the last login; CustomWatcher compares against oldName and
	 * restores oldPass.
	 */
	private String oldName = "";
	private String oldPass = "";
	/**
	 * 初始数据
	 */
	private void initConfig() {
		//获取上次登录的用户名和密码
		oldName = AppShare.getSp("userInfo")
				.getString("userName", "");
		oldPass = AppShare.getSp("userInfo")
				.getString("password", "");
		// isSaved is the stored state of the remember-password box and decides whether the saved
		// password may be shown.
		boolean isSaved = AppShare.getSp("userInfo")
				.getBoolean("isSaved", false);
		edUsername.setText(oldName);
		rememberPwd.setChecked(isSaved);
		// 如果记住密码那么加载马上加载用户名和密码
		if (isSaved) {
			//查看当前时间
			long currentTime = System.currentTimeMillis();
			//获取上次登录时间
			long recordTime = AppShare.getSp(
					"userInfo").getLong("currentTime",
					currentTime);
			// 如果在三天内那么就自动加载用户名和密码，否则还是需要重新输入
			if((currentTime- recordTime)/1000<THREE_DAY){
				// With no stored "currentTime", the default is now, so the difference is 0 and the
				// fields are filled. A login recorded two days ago gives 172800 seconds, below
				// 259200, so it is filled too.
				edUsername.setText(oldName);
				edPassword.setText(oldPass);
			}else{
				// Clearing oldPass as well means CustomWatcher cannot bring the expired password
				// back when the old username is typed again.
				oldPass = "";
				edPassword.setText("");
				edUsername.setText("");
			}
		}
	}
	
	@Override
	protected void findView() {
		loginTitle = (TextView) findViewById(R.id.pub_white_head_center_text);
		registerLyt = (RelativeLayout) findViewById(R.id.pub_white_head_right_layout);
		comebackLyt = (RelativeLayout) findViewById(R.id.pub_white_head_left_layout);
		rightTitleTxt = (TextView) findViewById(R.id.pub_white_head_right_text);
		forgetPassword = (TextView) findViewById(R.id.fookiiapp_forget_tv);
		loginBtn = (Button) findViewById(R.id.fookiiapp_login_btn);
		edUsername = (EditText) findViewById(R.id.fookiiapp_login_username);
		edPassword = (EditText) findViewById(R.id.fookiiapp_login_password);
		imgUserDel = (ImageView) findViewById(R.id.login_del_user);
		imgPwdDel = (ImageView) findViewById(R.id.login_del_pwd);
		rememberPwd = (CheckBox) findViewById(R.id.fookiiapp_login_check);
	}

	@Override
	protected void initData() {
		loginTitle.setBackgroundResource(R.drawable.login_log);
		rightTitleTxt.setText(R.string.login_head_right_text);
		loginTitle.setVisibility(View.VISIBLE);
		registerLyt.setVisibility(View.VISIBLE);
		comebackLyt.setVisibility(View.VISIBLE);
		imgUserDel.setVisibility(View.GONE);
		// Both clear icons start hidden; CustomWatcher shows each one once its field holds
		// non-blank text.
		imgPwdDel.setVisibility(View.GONE);
		//实现忘记密码下面添加一横线 的效果
		forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	protected void setListener() {
		registerLyt.setOnClickListener(this);
		comebackLyt.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		imgUserDel.setOnClickListener(this);
		imgPwdDel.setOnClickListener(this);
		edUsername.addTextChangedListener(new CustomWatcher(imgUserDel, 1));
		edPassword.addTextChangedListener(new CustomWatcher(imgPwdDel, 2));
		forgetPassword.setOnClickListener(this);
	}

	/**
	 * 显示监听
	 * 
	 * 
	 */
	private class CustomWatcher implements TextWatcher {

		/**
		 * The clear icon that this watcher shows or hides.
		 */
		private ImageView imageView;
		// 第一个是用户名，第二个是密码
		private int flag;

		/**
		 * @param imageView
		 *            更改的控件
		 * @param flag
		 *            标记用户名或者密码的更改
		 */
		public CustomWatcher(ImageView imageView, int flag) {
			super();
			this.imageView = imageView;
			this.flag = flag;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank or whitespace-only text hides the clear icon, so it only appears when there is
			// something to delete.
			if (StringUtils.isEmpty(s.toString().trim())) {
				imageView.setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.VISIBLE);
			}
			// flag 1 marks the username watcher. When the typed name equals the saved name, the
			// saved password is restored; any other non-blank name empties the password. A blank
			// name leaves the password as it is.
			if (flag == 1) {
				//如果在登录输入信息则需要自动完成密码填写
				String name = s.toString().trim();
				if (!StringUtils.isEmpty(name)) {
					if (name.equals(oldName)) {
						edPassword.setText(oldPass);
					} else{
						edPassword.setText("");
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "登录界面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "登录界面");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 注册
		case R.id.pub_white_head_right_layout:
			Intent registerIntent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivityForResult(registerIntent, 101);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// 登录按钮
		case R.id.fookiiapp_login_btn:
			// Constant.isFastDoubleClick guards this branch so that quick repeated taps do not
			// send a second login request.
			if (!Constant.isFastDoubleClick()) {
				// The raw, untrimmed field values are sent; validate only trims them for its own
				// emptiness check.
				String username = edUsername.getText().toString();
				String password = edPassword.getText().toString();
				if (validate(username, password)) {
					loadLoginData(username,password);
				}
			}
			break;
		// 退出
		case R.id.pub_white_head_left_layout:
			// Closes the screen without setting a result.
			finish();
			break;
		// 删除输入的用户名
		case R.id.login_del_user:
			// requestFocus puts the cursor back in the cleared field so the user can type again
			// straight away.
			edUsername.setText("");
			edUsername.requestFocus();
			break;
		// 删除输入的密码
		case R.id.login_del_pwd:
			edPassword.setText("");
			edPassword.requestFocus();
			break;
		// 记住密码点击事件
		case R.id.fookiiapp_login_check:
			if(rememberPwd.isChecked()){
				rememberPwd.setButtonDrawable(R.drawable.ticked);
				rememberPwd.setChecked(false);
			}else{
				rememberPwd.setButtonDrawable(R.drawable.tick);
				rememberPwd.setChecked(true);
			}
			break;
		// 忘记密码点击事件
		case R.id.fookiiapp_forget_tv:
			Intent intent = new Intent(this, GetPasswordActivity.class);
			// The trimmed username goes to the password recovery screen as "phoneNumber".
			String phoneNumber = edUsername.getText().toString().trim();
			intent.putExtra("phoneNumber",phoneNumber);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	/**
	 * 加载登录的数据
	 */
	private void loadLoginData(String userName,String password) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userName"  ,userName);
		params.addBodyParameter("password",password);
		// The request is POSTed as form body parameters, and the callbacks below share the dialog
		// field with onDestroy.
		utils.send(HttpRequest.HttpMethod.POST, "http://www.app.example/rest_member/zj_login", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created when the request starts and is kept in the field
						// so that every later path can dismiss it.
						dialog = ProgressDialog.show(LoginActivity.this, "",
								getResources()
								.getText(R.string.logining_text));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(dialog!=null)dialog.dismiss();
						String jsonStr = responseInfo.result;
						// LoginUtil.getJsonLoginResult turns the response into a Bundle. A null
						// Bundle takes the generic failure toast below, and otherwise "state"
						// chooses between success and the server's "errormsg".
						Bundle bundle = LoginUtil.getJsonLoginResult(jsonStr);
						if(bundle!=null){
							boolean state = bundle.getBoolean("state");
							if (state) {
								//登录成功保存登录用户信息到share中
								String userName = edUsername.getText().toString().trim();
								String password = edPassword.getText().toString().trim();
								boolean remember = rememberPwd.isChecked();
								LoginUtil.saveUserInfo(bundle, userName, password, remember);
								//获取Serializable对象
								CorpInfo corpInfo = (CorpInfo) bundle
										.getSerializable("corpInfo");
								//登录成功，此时开启notification服务
								Constant.startNotificationService(getApplicationContext());
								// One intent serves both as the "com.notice.name" broadcast and as
								// this activity's result, and both carry corpInfo and login_flag.
								Intent intent = new Intent();
								intent.putExtra("corpInfo", corpInfo);
								intent.setAction("com.notice.name");
								intent.putExtra("login_flag", true);
								sendBroadcast(intent);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}else{
								//登录失败提醒
								String errorMsg = bundle.getString("errormsg");
								Constant.showToast(getApplicationContext(), errorMsg, 1000);
							}
						}else{
							Constant.showToast(getApplicationContext(), "登录失败,请重新尝试!", 1000);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP failure: the dialog is closed and a timeout message is
						// shown instead of a server message.
						if (dialog != null)
							dialog.dismiss();
						//请求连接失败  出现的时间超时提醒
						Constant.showToast(R.string.out_time_error,
								LoginActivity.this);
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any RESULT_OK from a started child, here the registration
		// screen started with 101, finishes this screen as well and passes its data up.
		if(resultCode == Activity.RESULT_OK){
			if(data!=null){
				//如果是注册成功在首页面提醒
				data.putExtra("flag", "register");
			}
			// A null data is still passed on with RESULT_OK; only the "flag" extra is skipped.
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The request may still be running when the activity closes, so the dialog is dismissed
		// here too, keeping it from outliving its window.
		if(dialog!=null) dialog.dismiss();
	}
	
	/**
	 * 验证输入
	 * 
	 * @param name
	 * @param pass
	 * 
	 */
	private boolean validate(String name, String pass) {
		boolean flag = true;
		// The username is checked first; with both fields blank, only the account-empty toast is
		// shown.
		boolean isempty=StringUtils.isEmpty(name.trim());
		if (isempty) {
			flag = false;
			Constant.pubToast(
					"帐号不能为空!",
					LoginActivity.this);
		} else if (StringUtils.isEmpty(pass.trim())) {
			flag = false;
			Constant.pubToast(
					"密码不能为空!",
					LoginActivity.this);
		} 

		return flag;

	}
}
