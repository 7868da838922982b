/*
 * Collects a report on an owner-circle entry and submits it through OwnerCircleData. initData
 * builds one request Bundle holding the session, app, corp and entry ids and a default report
 * type. The radio listener updates the type, and a commit adds the content and contact, validates
 * them and queues the request. handler shows the server's message and closes the page on success,
 * or shows an error toast.
 */
package com.syneVel.ownerCircle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.lc.R;
import com.login.LoginActivity;
import com.landerex.Constant;

import utils.StringUtils;

public class OwnerCircleJubaoActivity extends BaseActivity {
	private RelativeLayout comebackBtn;
	private TextView titleText;
	private RadioButton falseBtn, telBtn;
	private RadioGroup jubaoRg;
	private Button commitBtn;
	private EditText introduceTv, telTv;
	
	/**
	 * "1" stands for falseBtn and "2" for telBtn; the default matches falseBtn being checked in
	 * initData.
	 */
	private String reportType = "1";
	private Bundle bundle;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_ownercircle_jubao_layout);
	}

	@Override
	protected void findView() {
		comebackBtn = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		
		introduceTv = (EditText) findViewById(R.id.ownercircle_jubao_introduce_msg);
		telTv = (EditText) findViewById(R.id.ownercircle_jubao_tel_msg);
		
		jubaoRg = (RadioGroup) findViewById(R.id.ownercircle_jubao_radiogp);
		
		falseBtn = (RadioButton) findViewById(R.id.ownercircle_jubao_false_btn);
		telBtn = (RadioButton) findViewById(R.id.ownercircle_jubao_tel_btn);
		
		commitBtn = (Button) findViewById(R.id.ownercircle_jubao_commit);
		
	}

	@Override
	protected void initData() {
		titleText.setText(getResources().getString(R.string.ownercicle_jubao));
		showLoadingProgress();
		// Falls back to an empty string when the shared preferences hold no corpId.
		String corpId = AppShare.getSp("corpInfo").getString(
				"corpId", "");
		// The request bundle is built once here and filled by the listeners; the session, content
		// and contact are added on commit.
		bundle = new Bundle();
		bundle.putString("sessionId", Constant.getSessionId());
		bundle.putString("appId", Constant.getAppId());
		bundle.putString("corpId", corpId);
		// The id of the entry being reported, passed in by the detail screen.
		bundle.putString("sqId", getIntent().getStringExtra("serviceId"));
		bundle.putString("reportType", reportType);
		
		falseBtn.setChecked(true);
		telBtn.setChecked(false);
		
		
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// dialog exists only after a commit has passed validation.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (msg.arg1 == 0) {
				switch (msg.what) {
				case OwnerCircleData.GET_ADDREPORT:
					// Reads the reply into a local bundle so the request bundle stays intact
					// for another commit.
					Bundle bundle = (Bundle) msg.obj;
					if (bundle != null) {
						boolean state = bundle.getBoolean("state");
						if (state) {
							String data = bundle.getString("data");
							Constant.pubToastTrue(data, OwnerCircleJubaoActivity.this);
							finish();
						} else {
							Constant.pubToast(bundle.getString("errMsg"), OwnerCircleJubaoActivity.this);
						}
					}
					break;
				}
			} else {
				// Any nonzero arg1, whatever the failure, shows the same timeout message.
				Constant.showToast(R.string.out_time_error,
						OwnerCircleJubaoActivity.this);
			}
		}
	};
	
	private void getAddReportData() {
		Constant.THREAD_POOL_EXECUTOR.execute(new OwnerCircleData(
				OwnerCircleData.GET_ADDREPORT, handler, bundle));
	}

	@Override
	protected void setListener() {
		comebackBtn.setOnClickListener(this);
		jubaoRg.setOnCheckedChangeListener(listener);
		commitBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "业主商圈举报页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "业主商圈举报页");
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Any id other than falseBtn's is taken as type "2". Both buttons are set explicitly
			// so the pair stays consistent.
			if (checkedId == falseBtn.getId()) {
				reportType = "1";
				falseBtn.setChecked(true);
				telBtn.setChecked(false);
			} else {
				reportType = "2";
				falseBtn.setChecked(false);
				telBtn.setChecked(true);
			}
			// Written into the shared request bundle so that the next commit sends the chosen
			// type.
			bundle.putString("reportType", reportType);
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pub_common_titlebar_left:
			finish();
			break;
		case R.id.ownercircle_jubao_commit:
			if(!Constant.isFastDoubleClick()){
				// Without a session the user is sent to login instead of submitting.
				if (StringUtils.isEmpty(Constant.getSessionId())) {
					startActivity(new Intent(getApplicationContext(),LoginActivity.class));
				} else {
					String content = introduceTv.getText().toString();
					String contact = telTv.getText().toString();
					// The session is read again here because the user may have logged in after
					// initData ran.
					bundle.putString("sessionId", Constant.getSessionId());
					// These values go into the bundle before validation, so a rejected commit
					// leaves them stored until the next commit overwrites them.
					bundle.putString("content", content);
					bundle.putString("contact", contact);
					if(validate(content, contact)){
						dialog = Constant.showDialog(OwnerCircleJubaoActivity.this, "",
								getResources().getString(R.string.waiting_text));
						getAddReportData();
					}else{
						// Also reached when the content is empty, after validate has shown its own
						// toast.
						Constant.showToast(OwnerCircleJubaoActivity.this,"手机号码格式不正确!",1000);
					}
				}
			}
			break;
		}
	}

	private boolean validate(String content, String contact) {
		// Empty content fails. Otherwise the contact must match telMatcher or be empty; for
		// example, content "x" with an empty contact passes.
		boolean flag = false;
		if (content.equals("")) {
			Constant.pubToast("补充说明不能为空", this);
		} else {
			if (Constant.telMatcher(contact) || StringUtils.isEmpty(contact)) {
				flag = true;
			}
		}

		return flag;
	}

}
