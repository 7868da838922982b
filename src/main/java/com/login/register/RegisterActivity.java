/*
 * Registers a new account with a phone number, password and SMS code, then logs in with the same
 * credentials. The code button sends a type 1 LoginData task to the thread pool, and the submit
 * button sends a type 2 task once validate passes. Both tasks report back through handler, which
 * dismisses the shared progress dialog. A successful code request starts a 120 second countdown:
 * timeMode runs it on its own thread, timeHandler shows it on the button, and moveTime is the
 * state they share. A successful registration calls loadLoginData, whose login opens the main
 * screen for a result that this activity forwards before finishing.
 */
package com.login.register;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.syneVel.houseproperty.HousePropertyMainActivity;
import com.lc.R;
import com.login.LoginData;
import com.login.LoginUtil;
import com.landerex.Constant;

import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout comebackLayout;
	private Button postButton, msgCodeButton;
	private EditText edUserName, edPwd, edConfirmPwd, msgCodeEdit;
	private TextView titleText, rightTitleText,treatyTextView;
	private CheckBox checkBox;
	/**
	 * time holds countdown text such as "120秒后重新开始", and timeMode reads the integer in front of
	 * the "秒" marker from it.
	 */
	private String userName, password, confirmPwd, code, time,bindCode;
	/**
	 * Holds the seconds left; it is written by the countdown thread and read by timeHandler on the
	 * main thread.
	 */
	private int moveTime;
	/**
	 * One dialog field serves both requests, so handler and onDestroy dismiss whichever dialog was
	 * shown last.
	 */
	private ProgressDialog dialog;
	private String op="";
	/**
	 * Request code for the main screen opened after login; onActivityResult matches on it.
	 */
	private static final int REGISTER_FLAG = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_register);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void findView() {
		treatyTextView = (TextView)findViewById(R.id.treaty_text);
		titleText = (TextView) findViewById(R.id.pub_white_head_center_text);
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_white_head_left_layout);
		postButton = (Button) findViewById(R.id.register_post_bt);
		rightTitleText = (TextView) findViewById(R.id.pub_white_head_right_text);
		edUserName = (EditText) findViewById(R.id.fookiiapp_register_username);
		edPwd = (EditText) findViewById(R.id.fookiiapp_register_password);
		edConfirmPwd = (EditText) findViewById(R.id.fookiiapp_register_confirm_password);
		msgCodeEdit = (EditText) findViewById(R.id.fookiiapp_register_message_code);
		msgCodeButton = (Button) findViewById(R.id.fookiiapp_register_message_code_button);
		checkBox = (CheckBox) findViewById(R.id.fookiiapp_register_check);

	}

	/**
	 * Relies on the views assigned in findView, so findView must have run first.
	 */
	@Override
	protected void initData() {
		titleText.setText(R.string.register_head_center_text);
		titleText.setTextSize(20);
		comebackLayout.setVisibility(View.VISIBLE);
		rightTitleText.setText(R.string.register_head_right_text);
		titleText.setVisibility(View.VISIBLE);
		// Prefills the phone number saved under "count" the last time a code was requested.
		edUserName.setText(AppShare.getStringProperty("count"));
		time = AppShare.getStringProperty("time");
		// A stored "time" containing "秒" means a countdown is pending, so the button stays hidden
		// and disabled until timeHandler's first tick makes it visible. Any other text leaves the
		// button ready, and null leaves it as the layout defines it.
		if (time != null) {
			if (time.indexOf("秒") != -1) {
				msgCodeButton.setVisibility(View.GONE);
				msgCodeButton.setClickable(false);
				msgCodeButton.setBackgroundResource(R.drawable.grey_angel_round_button);
				timeMode();
			} else {
				msgCodeButton.setText("获取校验码");
				msgCodeButton.setClickable(true);
				msgCodeButton.setBackgroundResource(R.drawable.blue_angel_round_button_bg);
			}
		}
	}

	@Override
	protected void setListener() {
		treatyTextView.setOnClickListener(this);
		comebackLayout.setOnClickListener(this);
		postButton.setOnClickListener(this);
		msgCodeButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "注册界面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "注册界面");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pub_white_head_left_layout:
			finish();
			break;
		case R.id.register_post_bt:
			// Skips the submit entirely when Constant.isFastDoubleClick reports a repeated tap.
			if (!Constant.isFastDoubleClick()) {
				userName = edUserName.getText().toString().trim();
				password = edPwd.getText().toString().trim();
				confirmPwd = edConfirmPwd.getText().toString().trim();
				code = msgCodeEdit.getText().toString().trim();
				// validate has already shown a toast for the first failing field.
				if (!validate(userName, password, confirmPwd, code)) {
					return;
				}
				// The agreement checkbox must be ticked; otherwise only a toast is shown and no
				// request is sent.
				if (checkBox.isChecked()) {
					dialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.waiting_text));
					// Type 2 registers the account, and its result arrives in handler with what 2.
					Constant.THREAD_POOL_EXECUTOR.execute(new LoginData(handler, 2, userName, password, code, bindCode, op));

				} else {
					Constant.showToast(getApplicationContext(), "请选择同意服务协议!", Toast.LENGTH_SHORT);
				}
			}
			break;
		case R.id.fookiiapp_register_message_code_button:
			userName = edUserName.getText().toString().trim();
			if (StringUtils.isEmpty(userName)) {
				Constant.showToast(getApplicationContext(), "手机号不能为空!", Toast.LENGTH_SHORT);
				return;
			}
			if (!Constant.telMatcher(userName)) {
				Constant.showToast(getApplicationContext(), "请填写正确的手机号!", Toast.LENGTH_SHORT);
				return;
			} else {
				dialog = ProgressDialog.show(RegisterActivity.this, "", getResources().getString(R.string.waiting_text));
				// Type 1 requests the SMS code, and its result arrives in handler with what 1. The
				// number is stored under "count" even if the request later fails.
				Constant.THREAD_POOL_EXECUTOR.execute(new LoginData(handler, 1, userName));
				AppShare.setProperty("count", edUserName.getText().toString());
			}

			break;
		case R.id.treaty_text:
			Intent intent2 =new Intent(this,TreatyActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	// Counts down the seconds taken from "time" and refreshes the code button once per second
	public void timeMode() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Example: "120秒后重新开始" gives 120. Each pass sleeps one second, then decrements
					// and posts, so 120 messages go out carrying 119 down to 0. The button shows
					// 119 through 2 and turns clickable again once the value reaches 1.
					moveTime = Integer.parseInt(time.substring(0, time.indexOf("秒")));
					while (moveTime >= 1) {
						Thread.sleep(1000);
						moveTime--;
						Message timeMsg = new Message();
						timeHandler.sendMessage(timeMsg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}).start();
	}

	Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			msgCodeButton.setVisibility(View.VISIBLE);
			if (moveTime > 1) {
				msgCodeButton.setClickable(false);
				msgCodeButton.setBackgroundResource(R.drawable.correcting_code_a);
				msgCodeButton.setText(moveTime + "秒后重新获取");
			} else {
				msgCodeButton.setText("获取校验码");
				msgCodeButton.setClickable(true);
				msgCodeButton.setBackgroundResource(R.drawable.blue_angel_round_button_bg);
			}

			super.handleMessage(msg);
		};
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both request types show the dialog before starting, so it is dismissed first
			// whatever the outcome.
			if (dialog != null) {
				dialog.dismiss();
			}
			// arg1 other than 0, or no Bundle in obj (an empty reply), is treated as a timeout and
			// only shows a toast.
			if (msg.arg1 == 0 && msg.obj != null) {
				Bundle bundle = (Bundle) msg.obj;
				boolean resultOfState = bundle.getBoolean("state");
				String result = bundle.getString("msg");

				switch (msg.what) { 
				case 1:
					if (resultOfState) {
						// On a successful code request, starts the timeCountService action and
						// restarts the countdown from 120 seconds; in both branches the server
						// message is toasted.
						Intent intent = new Intent("com.login.register.timeCountService");
						startService(intent);
						time = "120秒后重新开始";
						timeMode();
						Constant.pubToast(result, RegisterActivity.this);
					} else {
						Constant.pubToast(result, RegisterActivity.this);
					}
					break;
				case 2:
					if (resultOfState) {
						Constant.pubToast(result, RegisterActivity.this);
						// Logs in with the credentials just registered, which were taken from the
						// fields at submit time.
						loadLoginData(userName, password);
					} else {
						Constant.pubToast(result, RegisterActivity.this);
					}

					break;
				}
			} else {
				Constant.showToast(R.string.out_time_error, RegisterActivity.this);
			}

		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the REGISTER_FLAG screen passes its data back to the caller and
		// closes registration; other results leave this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REGISTER_FLAG:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that is still open if the activity is destroyed while a request runs.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void loadLoginData(final String userName, final String password) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Sends the same trimmed phone number and password that passed validate as form body
		// parameters.
		params.addBodyParameter("userName", userName);
		params.addBodyParameter("password", password);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.server.example/rest_member/zj_login", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// LoginUtil turns the JSON reply into a Bundle; only a non-null bundle with state
				// true saves the user and continues.
				Bundle bundle = LoginUtil.getJsonLoginResult(result);
				if (bundle != null) {
					boolean state = bundle.getBoolean("state");
					if (state) {
						LoginUtil.saveUserInfo(bundle, userName, password, true);
						Intent intent = new Intent(RegisterActivity.this, HousePropertyMainActivity.class);
						// flag 1 is passed to the main screen, which is started for a result under
						// REGISTER_FLAG so that its RESULT_OK can finish this activity.
						intent.putExtra("flag", 1);
						RegisterActivity.this.startActivityForResult(intent, REGISTER_FLAG);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});

	}

	/**
	 * Checks the fields in a fixed order: phone present and well formed, password present and
	 * accepted by Constant.passwordMatcher, confirmation present and equal to the password, then
	 * code present. Only the first failure is toasted, and true is returned only when every check
	 * passes.
	 */
	private boolean validate(String mobile, String password, String confirmPwd, String code) {
		boolean ret = false;
		if (StringUtils.isEmpty(mobile)) {
			Constant.showToast(getApplicationContext(), "手机号码不能为空", 1000);
		} else {
			if (!Constant.telMatcher(mobile)) {
				Constant.showToast(getApplicationContext(), "手机号码格式不正确", 1000);
			} else {
				if (StringUtils.isEmpty(password)) {
					Constant.showToast(getApplicationContext(), "密码不能为空", 1000);
				} else {
					if (!Constant.passwordMatcher(password)) {
						Constant.showToast(getApplicationContext(), getResources().getText(R.string.password_format).toString(), 1000);
					} else {
						if (StringUtils.isEmpty(confirmPwd)) {
							Constant.showToast(getApplicationContext(), "确认密码不能为空", 1000);
						} else {
							if (!StringUtils.isEquals(password, confirmPwd)) {
								Constant.showToast(getApplicationContext(), "两次输入密码不一致", 1000);
							} else {
								if (StringUtils.isEmpty(code)) {
									Constant.showToast(getApplicationContext(), "手机验证码不能为空", 1000);
								} else {
									ret = true;
								}
							}
						}
					}
				}
			}
		}
		return ret;
	}
}
