/*
 * Shows the about screen: a title bar whose left area closes the screen, and a WebView that loads
 * a bundled HTML page from the app's assets. The page-start and page-end statistics calls are
 * paired in onResume and onPause under the same page name.
 */
package com.syneVel.personCenter.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;

/**
 * 项目名称：小区即送 </br>
 * 功能描述：关于 </br>
 */
public class AboutActivity extends BaseActivity{

	private RelativeLayout comebackLayout;
	private TextView titleText;
	private WebView contentText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_about);
	}
	@Override
	protected void findView()
	{
		comebackLayout = (RelativeLayout)findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView)findViewById(R.id.pub_common_titlebar_center_txt);
		contentText = (WebView)findViewById(R.id.ziizaa_about_content_webview);
	}
	@Override
	protected void initData()
	{
		titleText.setText(R.string.about_title);
		contentText.loadUrl("file:///android_asset/about.html");
	}
	@Override
	protected void setListener()
	{
		comebackLayout.setOnClickListener(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onPageStart(this, "关于页");
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this, "关于页");
	}
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.pub_common_titlebar_left:	
				finish();
				break;
		}
	}
}
