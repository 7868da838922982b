/*
 * Route screen that shows text only. The start is the address saved in the systemInfo preferences,
 * or a fixed label when none is saved. The end is the address and coordinates that the business
 * detail screen passes in the intent. The title bar's back button closes it.
 */
package com.syneVel.businessCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.lc.R;

import utils.StringUtils;

/**
 * 查看路线：显示起点(当前位置)和终点(商家地址及坐标)
 */
public class SeeRouteActivity extends BaseActivity {
	private RelativeLayout comebackBtn;
	private TextView titleText;
	private TextView startText, endText, endPointText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_route_layout);
	}

	@Override
	protected void findView() {
		comebackBtn = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		startText = (TextView) findViewById(R.id.see_route_start_text);
		endText = (TextView) findViewById(R.id.see_route_end_text);
		endPointText = (TextView) findViewById(R.id.see_route_end_point_text);
	}

	@Override
	protected void initData() {
		titleText.setText("查看路线");
		comebackBtn.setVisibility(View.VISIBLE);
		String myAddress = AppShare.getSp("systemInfo").getString("address", "");
		// An empty saved address falls back to the fixed my-location label.
		startText.setText("起点：" + (StringUtils.isEmpty(myAddress) ? "我的位置" : myAddress));
		endText.setText("终点：" + StringUtils.getNoEmpty(getIntent().getStringExtra("address")));
		// Longitude and latitude are read as string extras and shown on one line.
		endPointText.setText("经度 " + StringUtils.getNoEmpty(getIntent().getStringExtra("longitude"))
				+ "，纬度 " + StringUtils.getNoEmpty(getIntent().getStringExtra("latitude")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "查看路线页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "查看路线页");
	}

	@Override
	protected void setListener() {
		comebackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pub_common_titlebar_left) {
			finish();
		}
	}
}
