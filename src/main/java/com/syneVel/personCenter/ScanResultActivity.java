/*
 * Displays the text of a scan result passed in the "param" extra, and when that text starts with
 * http it also opens it with the system view action. The back button closes the page. Page-view
 * time is reported to StatService between onResume and onPause, as on the other person-center
 * screens.
 */
package com.syneVel.personCenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;

import utils.StringUtils;

/**
 * 类名:ScanResultActivity.java 描述: 扫码获取信息成功跳到此页
 */
public class ScanResultActivity extends BaseActivity {

	private RelativeLayout comebackLayout; // 返回按钮
	private TextView titleText;
	private TextView contentTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_scaner_detail_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		contentTv = (TextView) findViewById(R.id.person_scan_result_msg);
	}

	@Override
	protected void initData() {
		titleText.setText(R.string.scan_result_text);

		// A null or empty extra dismisses the progress with the "暂无数据" text and shows nothing in
		// contentTv.
		final String result = getIntent().getStringExtra("param");
		showLoadingProgress();
		if (StringUtils.isEmpty(result)) {
			dissLoadingProgress("暂无数据");
		} else {
			dissLoadingProgress();
			boolean flag = false;
			// Only the prefix is checked. A value such as "ABC123" is just shown, while any value
			// beginning with http is shown and also handed to ACTION_VIEW.
			if (result.startsWith("http")
					|| result.startsWith("https")) {
				flag = true;
			}
			if (flag) {
				contentTv.setText(result);
				// The text is set before the viewer is launched, so it is still shown when the
				// user comes back to this page.
				Uri uri = Uri.parse(result);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(it);
			} else {
				contentTv.setText(result);
			}

		}
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "二维码扫描结果页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "二维码扫描结果页");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pub_common_titlebar_left:
			finish();
			break;
		}
	}
}
