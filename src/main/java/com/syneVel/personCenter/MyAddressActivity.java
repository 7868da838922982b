/*
 * Shows the "my address" menu page and routes each of its three entries to another screen, with a
 * title-bar back button that closes the page. Views are looked up in findView and then read by
 * initData and setListener, so those two rely on it having run first. Every clickable layout
 * shares this activity as its listener, and onClick dispatches on the view id. Page-view time is
 * reported to StatService between onResume and onPause under one fixed page name.
 */
package com.syneVel.personCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.syneVel.ecom.payment.PaymentAddressActivity;
import com.syneVel.locationCity.LocationCityActivity;
import com.syneVel.property.main.SelectAddressActivity;
import com.lc.R;

import utils.IntentUtil;

/**
 * 类名:MyAddressActivity.java
 * 描述: 我的地址页
 */
public class MyAddressActivity extends BaseActivity {
	
	private RelativeLayout comebackLayout;//返回按钮
	private TextView title;//标题
	private RelativeLayout communityLayout;//我在那些小区布局
	private RelativeLayout payLayout;//缴费地址布局
	private RelativeLayout familyLayout; //家庭地址布局
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_myaddress_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout)findViewById(R.id.pub_common_titlebar_left);
		title = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		communityLayout = (RelativeLayout) findViewById(R.id.myaddress_community_layout);
		payLayout = (RelativeLayout) findViewById(R.id.myaddress_pay_layout);
		familyLayout = (RelativeLayout) findViewById(R.id.myaddress_family_layout);
	}

	@Override
	protected void initData() {
		title.setText(R.string.myaddress_title_text);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		communityLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		familyLayout.setOnClickListener(this);
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Paired with onPageEnd in onPause under the same page name, so each visible stretch of
    	// the page is measured from resume to pause.
    	StatService.onPageStart(this,"我的地址页");
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	StatService.onPageEnd(this,"我的地址页");
    }

	@Override
	public void onClick(View v) {
		// Reused by the two cases that build an explicit Intent; the community entry goes through
		// IntentUtil instead.
		Intent intent;
		switch (v.getId()) {
		case R.id.pub_common_titlebar_left:
			finish();
			break;
		case R.id.myaddress_community_layout:		//我在那些小区
			IntentUtil.startActivity(this, LocationCityActivity.class);
			break;
		case R.id.myaddress_pay_layout:			//缴费地址
		    intent = new Intent(getBaseContext(), PaymentAddressActivity.class);
	        // Both address screens are opened with isModify set to false, and the slide animation
	        // set right after startActivity applies to that transition.
	        intent.putExtra("isModify", false);
	        startActivity(intent);
	        overridePendingTransition(R.anim.push_left_in,
	                R.anim.push_left_out);
			break;
		case R.id.myaddress_family_layout:		//家庭地址
			intent = new Intent(getBaseContext(),SelectAddressActivity.class);
	        intent.putExtra("isModify", false);
	        startActivity(intent);
	        overridePendingTransition(R.anim.push_left_in,
	                R.anim.push_left_out);
			break;
		}
    }
}
