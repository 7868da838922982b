/*
 * Shows the service agreement screen opened from the registration page. initData sets the title
 * text and makes the title bar's left area close the screen.
 */
package com.login.register;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.lc.R;

public class TreatyActivity extends BaseActivity {
 private RelativeLayout layout;
 private TextView text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treaty_layout);
	}

	@Override
	protected void findView() {
     layout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
	 text = (TextView)findViewById(R.id.pub_common_titlebar_center_txt);
	}

	@Override
	protected void initData() {
		text.setText("示例社区协议");
		layout.setOnClickListener(new View.OnClickListener() {
		    
			@Override
			public void onClick(View v) {
		         finish();
			}
		});
	}

	@Override
	protected void setListener() {
	}

}
