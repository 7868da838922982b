/*
 * Software feedback form. onClick checks for a repeated tap, a non-empty trimmed message and a
 * network connection, in that order, then calls postFeedback. postFeedback sends an asynchronous
 * POST and disables the submit button until one of the two callbacks re-enables it. The page
 * closes only when the server reports a true state.
 */
package com.syneVel.personCenter.feedback_for_soft;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 软件意见反馈
 */
public class FeedbackActivity extends BaseActivity {
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private EditText contentEdit;
	private EditText contactEdit;
	private Button commitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_for_soft_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		contentEdit = (EditText) findViewById(R.id.feedback_content_edit);
		contactEdit = (EditText) findViewById(R.id.feedback_contact_edit);
		commitButton = (Button) findViewById(R.id.feedback_commit_button);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		titleText.setText("意见反馈");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "意见反馈页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "意见反馈页");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.feedback_commit_button) {
			// A tap that Constant.isFastDoubleClick reports as a repeat is ignored before any
			// validation runs.
			if (Constant.isFastDoubleClick()) {
				return;
			}
			String content = contentEdit.getText().toString().trim();
			// The content is trimmed first, so a message of only spaces counts as empty; the
			// contact field is optional.
			if (StringUtils.isEmpty(content)) {
				Constant.showToast(getApplicationContext(), "请输入您的意见或建议!", 1000);
			} else if (!NetState.isConnectInternet(getApplicationContext())) {
				Constant.showToast(getApplicationContext(), "网络连接异常", 1000);
			} else {
				postFeedback(content, contactEdit.getText().toString().trim());
			}
		}
	}

	private void postFeedback(String content, String contact) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("method", "soft_feedback");
		params.addBodyParameter("rsa", "OWNER_RSA_PLACEHOLDER");
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("app_id", Constant.getAppId());
		params.addBodyParameter("content", content);
		params.addBodyParameter("contact", contact);
		// Disabled while the request is pending, so a second tap cannot send another post; each
		// callback re-enables it.
		commitButton.setClickable(false);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Config.POST_FEEDBACK, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						commitButton.setClickable(true);
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// The server msg is shown before state is read. If state is missing,
							// getBoolean throws, so that msg (or "" when absent) is followed by
							// the failure toast.
							String msg = json.optString("msg");
							Constant.showToast(getApplicationContext(), msg, 1000);
							if (json.getBoolean("state")) {
								finish();
							}
						} catch (JSONException e) {
							Constant.showToast(getApplicationContext(), "提交失败", 1000);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						commitButton.setClickable(true);
						// Transport failures leave the page open with the timeout message.
						Constant.showToast(R.string.out_time_error, FeedbackActivity.this);
					}
				});
	}
}
