/*
 * Account-security page that shows whether a phone is bound and opens the phone-binding screen.
 * initData posts the session id asynchronously. The success callback stores mobile_state and sets
 * the status text. A tap on the phone row passes the stored mobile_state to ModifyPhoneActivity,
 * so the value given there depends on whether the load has finished.
 */
package com.syneVel.property.personInfo.safeApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;
import com.landerex.Config;
import com.landerex.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import utils.NetState;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 账号安全: 手机绑定状态, 进入手机绑定
 */
public class AccountSaveActivity extends BaseActivity {
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private RelativeLayout phoneLayout;
	private TextView phoneStateText;

	/**
	 * Stays "" until a successful load; a tap on the phone row before then passes "".
	 */
	private String mobileState = ""; // 1 已绑定手机

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_save_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		phoneLayout = (RelativeLayout) findViewById(R.id.account_save_phone_layout);
		phoneStateText = (TextView) findViewById(R.id.account_save_phone_state_text);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		titleText.setText("账号安全");
		if (NetState.isConnectInternet(getApplicationContext())) {
			// With no network, no request is made and the status text keeps its layout value.
			loadData();
		} else {
			Constant.showToast(getApplicationContext(), "网络连接异常", 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "账号安全页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "账号安全页");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.account_save_phone_layout) {
			Intent intent = new Intent(this, ModifyPhoneActivity.class);
			intent.putExtra("mobile_state", mobileState);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** 获取账号安全状态 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		showLoadingProgress();
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Config.GET_SAVE_STATE, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dissLoadingProgress();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if (json.getBoolean("state")) {
								JSONObject data = json.getJSONObject("data");
								mobileState = data.optString("mobile_state");
								String mobile = data.optString("mobile");
								// The row shows bound only when mobile_state is "1" and the number
								// is non-empty; for example, "1" with an empty mobile shows 未绑定,
								// yet "1" is still passed on.
								if ("1".equals(mobileState) && !StringUtils.isEmpty(mobile)) {
									phoneStateText.setText("已绑定 " + mobile);
								} else {
									phoneStateText.setText("未绑定");
								}
							} else {
								// A false state shows the server msg and leaves mobileState and
								// the status text unchanged.
								Constant.showToast(getApplicationContext(), json.optString("msg"), 1000);
							}
						} catch (JSONException e) {
							// Any parse error, including a missing state, or a missing data object
							// when state is true, ends here.
							dissLoadingProgress(R.string.net_connect_outtime);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dissLoadingProgress(R.string.out_time_error);
					}
				});
	}
}
