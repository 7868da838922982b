/*
 * Shows the customer-service screen: a title, the service phone number from a string resource and,
 * when the launching Intent carries a UserInfoEntity under "entity", a line with three order
 * counts. Tapping the call button opens the dialer prefilled with that same number, and the back
 * area finishes the activity. Page-view statistics start in onResume and end in onPause under one
 * page name.
 */
package com.syneVel.ecom.setting.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.UserInfoEntity;
import com.lc.R;

import utils.StringUtils;

/**
 * 海外直供在线客服: 客服电话, 以及当前订单状况(extra entity)
 */
public class SettingInLineServiceActivity extends BaseActivity {
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private TextView orderStateText;
	private TextView phoneText;
	private Button callButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_setting_inline_service_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		orderStateText = (TextView) findViewById(R.id.inline_service_order_state);
		phoneText = (TextView) findViewById(R.id.inline_service_phone);
		callButton = (Button) findViewById(R.id.inline_service_call_button);
	}

	@Override
	protected void initData() {
		titleText.setText(R.string.ecom_inline_service_text);
		phoneText.setText(getString(R.string.ecom_service_phone));
		UserInfoEntity entity = (UserInfoEntity) getIntent().getSerializableExtra("entity");
		// Without the extra, the order line is hidden rather than shown with empty counts.
		if (entity == null) {
			orderStateText.setVisibility(View.GONE);
		} else {
			// The counts are state1, state2 and state3 in that order, each passed through
			// StringUtils.getNoEmpty.
			orderStateText.setText("待付款" + StringUtils.getNoEmpty(entity.getState1()) + "笔  待发货"
					+ StringUtils.getNoEmpty(entity.getState2()) + "笔  待收货"
					+ StringUtils.getNoEmpty(entity.getState3()) + "笔");
		}
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		callButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This name must match the one in onPause for StatService to pair the start and end of the
		// visit.
		StatService.onPageStart(this, "海外直供在线客服页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供在线客服页");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.inline_service_call_button) {
			// ACTION_DIAL only fills in the dialer; the user still places the call, so no call
			// permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.ecom_service_phone)));
			startActivity(intent);
		}
	}
}
