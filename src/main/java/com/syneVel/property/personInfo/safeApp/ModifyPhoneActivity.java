/*
 * Lets a signed-in user rebind their phone number. The code-button click and the submit click each
 * check the password and number, show a progress dialog and call loadData. loadData packs the
 * session, password, mobile and code into pairs and runs an AccountSaveData task on
 * Constant.THREAD_POOL_EXECUTOR, which reports back through handler. The handler dismisses the
 * dialog. For what 3 it starts the 120-second TimeCount that disables and relabels the code
 * button; for what 2, a successful bind opens AccountSaveActivity and closes this screen.
 * setListener and initData use views assigned in findView, so findView has to run before them.
 */
package com.syneVel.property.personInfo.safeApp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import utils.NetState;
import utils.StringUtils;

/**
 * 修改手机绑定
 */
public class ModifyPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout comebackLayout;
	private TextView titleText;

	private EditText passwordEdit; // 登录密码
	private EditText phoneEdit; // 手机号码
	private EditText checkCodeEdit; // 校验码

	private Button commitButton; // 提交
	private Button checkCodeButton; // 获取验证码按钮
	private ProgressDialog dialog;

	private String mobileState; // 是否绑定了手机
	private String password; // 登录密码
	private String mobile; // 手机号码
	private String oldMobile; // 当前的手机号码

	/**
	 * Built once in initData and started only when the server confirms that a code was sent, so a
	 * failed request leaves the button usable.
	 */
	private TimeCount timeCount; // 计时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_modify_mobile_layout);
	}

	// 实例化布局
	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);

		passwordEdit = (EditText) findViewById(R.id.app_modify_mobile_password_edit);
		phoneEdit = (EditText) findViewById(R.id.app_modify_mobile_number_edit);
		checkCodeEdit = (EditText) findViewById(R.id.app_modify_mobile_code_edit);
		commitButton = (Button) findViewById(R.id.app_modify_mobile_commit_button);
		checkCodeButton = (Button) findViewById(R.id.app_modify_mobile_code_button);
	}

	@Override
	protected void initData() {
		titleText.setText("手机绑定");
		// Runs for 120000 ms in total and ticks every 1000 ms, so the button counts down in whole
		// seconds from about 120 before onFinish restores it.
		timeCount = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		mobileState = getIntent().getStringExtra("mobile_state");
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		checkCodeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	// 统计页面启动
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "修改联系方式页");
	}

	// 统计页面结束
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "修改联系方式页");
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id; the title-bar back area simply closes the screen.
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.app_modify_mobile_commit_button) {
			// 点击提交
			if (!Constant.isFastDoubleClick())

				if (NetState.isConnectInternet(getApplicationContext())) {// 判断网络状态
					String code = checkCodeEdit.getText().toString().trim();
					String phoneNum = phoneEdit.getText().toString().trim();
					String loginpwd = passwordEdit.getText().toString().trim();
					// The checks run in a fixed order: password, empty number, number format, then
					// code. Only the first failure is shown, and nothing is sent until all of them
					// pass.
					if (StringUtils.isEmpty(loginpwd)) {
						Constant.showToast(ModifyPhoneActivity.this,
								"登录密码不能为空!", 0);
					} else if (StringUtils.isEmpty(phoneNum)) {
						Constant.showToast(ModifyPhoneActivity.this,
								"手机号码不能为空!", 0);
					} else if (!Constant.telMatcher(phoneNum)) {
						Constant.showToast(ModifyPhoneActivity.this,
								"手机号码格式不正确!", 0);
					} else if (StringUtils.isEmpty(code)) {
						Constant.showToast(ModifyPhoneActivity.this,
								"校验码不能为空!", 0);
					} else {
						dialog = Constant.showDialog(ModifyPhoneActivity.this,
								"", "正在提交数据...");
						// State 2 is the bind request, and the handler's case 2 is the bind
						// branch.
						loadData(loginpwd, phoneNum, code, 2);
					}
				} else {
					Constant.showToast(getApplicationContext(), "网络连接异常",
							1000);
				}
		} else if (id == R.id.app_modify_mobile_code_button) {
			// 点击获取验证码
			String phoneNum = phoneEdit.getText().toString().trim();
			String loginpwd = passwordEdit.getText().toString().trim();
			if (StringUtils.isEmpty(loginpwd)) {
				Constant.showToast(ModifyPhoneActivity.this, "登录密码不能为空!", 0);
			} else if (StringUtils.isEmpty(phoneNum)) {
				Constant.showToast(ModifyPhoneActivity.this, "手机号码不能为空!", 0);
			} else if (!Constant.telMatcher(phoneNum)) {
				Constant.showToast(ModifyPhoneActivity.this, "手机号码格式不正确!", 0);
			} else {
				checkCodeButton.setFocusable(false);
				dialog = Constant
						.showDialog(ModifyPhoneActivity.this, "", "正在提交数据...");
				// State 3 asks for a verification code, so the code field is sent empty.
				loadData(loginpwd, phoneNum, "", 3);
			}
		}
	}

	/**
	 * 提交绑定手机或获取验证码的请求
	 */
	private void loadData(String pwd, String mobile, String code, int state) {
		// Both requests send the same four keys; only the code value and state differ between
		// them.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("session_id", Constant.getSessionId()));
		pairs.add(new BasicNameValuePair("pwd", pwd));
		pairs.add(new BasicNameValuePair("mobile", mobile));
		pairs.add(new BasicNameValuePair("code", code));
		// The request runs off the UI thread, so every screen update has to come back through
		// handler rather than from the task.
		Constant.THREAD_POOL_EXECUTOR.execute(new AccountSaveData(state,
				handler, pairs));
	}

	// 获得数据后交给handler来处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before any branch, so it also closes on the error path where
			// arg1 is not 0.
			if (ModifyPhoneActivity.this.dialog != null) {
				ModifyPhoneActivity.this.dialog.dismiss();
			}
			// Only arg1 0 leads to result handling; any other arg1 is read into a local and
			// nothing else happens.
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case 3:
					// 获取手机验证码
					Bundle vertifyBundle = (Bundle) msg.obj;
					boolean vertifyState = vertifyBundle.getBoolean("state");
					String vertifyMessage = vertifyBundle.getString("message");
					if (vertifyState) {
						timeCount.start();
						Constant.pubToastTrue(vertifyMessage,
								ModifyPhoneActivity.this);
					} else {
						Constant.showToast(ModifyPhoneActivity.this,
								vertifyMessage, 0);
					}
					break;
				case 2:
					// 绑定手机
					Bundle bindBundle = (Bundle) msg.obj;
					if (bindBundle.getBoolean("state")) {
						String bindMsg = bindBundle.getString("msg");
						Constant.showToast(ModifyPhoneActivity.this, bindMsg, 0);
						// On success the server's message is shown, AccountSaveActivity opens with
						// a slide-left animation, and finish removes this screen, so Back does not
						// return to it.
						startActivity(new Intent(ModifyPhoneActivity.this,
								AccountSaveActivity.class));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
						// 成功
					} else {
						String bindMsg = bindBundle.getString("msg");
						Constant.showToast(ModifyPhoneActivity.this, bindMsg, 0);
					}
					break;

				default:
					break;
				}
			} else {
				int data = msg.arg1; // 错误代码
			}
		}
	};

	// 计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label, clickability and blue background that onTick changed.
			checkCodeButton.setText("获取验证码");
			checkCodeButton.setClickable(true);
			checkCodeButton.setBackgroundResource(R.drawable.blue_angle_button);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			checkCodeButton.setBackgroundResource(R.drawable.correcting_code_a);
			checkCodeButton.setClickable(false);
			// Integer division drops the fraction, so 45500 ms left shows "45秒后重新获取".
			checkCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

}
