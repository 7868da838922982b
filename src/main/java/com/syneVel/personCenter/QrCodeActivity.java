/*
 * Shows a QR code page with a title and a back button that closes it, reporting page-view time to
 * StatService between onResume and onPause. Views come from findView and are read by initData and
 * setListener, so those two depend on it having run.
 */
package com.syneVel.personCenter;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;

/**
 * 类名:QrCodeActivity.java
 * 描述: 个人扫码页
 */
public class QrCodeActivity extends BaseActivity {
	
	private RelativeLayout comebackLayout; //返回按钮
	private TextView titleText; //标题
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_qrcode_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout)findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView)findViewById(R.id.pub_common_titlebar_center_txt);
	}

	@Override
	protected void initData() {
		titleText.setText(getResources().getString(R.string.qrcode_title));
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	StatService.onPageStart(this,"二维码扫描页");
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onPageEnd(this,"二维码扫描页");
    }
	
	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's own click handling runs first, and then the back button finishes the
		// page.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pub_common_titlebar_left:
			finish();
			break;
		}
	}
}
