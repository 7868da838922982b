/*
 * Shows a web page whose URL arrives in the "content" intent extra, under a fixed title, with a
 * back control that closes the screen. findView must run before initData, because initData
 * configures and loads through the views it looked up. A nested WebViewClient shows the base
 * activity's loading indicator while a page loads and dismisses it when loading finishes. onResume
 * and onPause report page start and end to StatService under one page name, so the two names must
 * stay identical.
 */
package com.syneVel.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;

public class MainPageDetailActivity extends BaseActivity {
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_detail_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		webView = (WebView) findViewById(R.id.main_page_detail_webView);
	}

	@Override
	protected void initData() {
		titleText.setText("详情");
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MainPageDetailClient());
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		// The extra is loaded as a URL, not as HTML; the floating survey window passes its survey
		// address under this key.
		String content = getIntent().getStringExtra("content");
		webView.loadUrl(content);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pub_common_titlebar_left) {
			finish();
		}
		// The base handler still runs after finish for every click, including the back control.
		super.onClick(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "居家生活详细页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "居家生活详细页");
	}

	class MainPageDetailClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showLoadingProgress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dissLoadingProgress();
			super.onPageFinished(view, url);
		}
	}
}
