/*
 * Shows the new-year sale screen, which only sets its title and closes when the title bar's left
 * area is tapped.
 */
package com.syneVel.home_page.newYear;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.lc.R;

/**
 * 新春特惠
 */
public class NewYearMainActivity extends BaseActivity {
	private RelativeLayout comebackLayout;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_year_main_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		titleText.setText("新春特惠");
	}

	@Override
	public void onClick(View v) {
		// The left area was registered in setListener with this activity as its click listener.
		if (v.getId() == R.id.pub_common_titlebar_left) {
			finish();
		}
	}
}
