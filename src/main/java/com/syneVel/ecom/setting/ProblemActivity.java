/*
 * Shows one of three web pages in a WebView under a matching title. The page is chosen by the
 * "agree" and "accredi" intent extras, and page start and end are reported to the Baidu stats
 * service while the screen is visible. initData configures the WebView, shows a loading indicator
 * and schedules the load. DetailWebChromeClient hides the WebView while a page loads and dismisses
 * the indicator when loading finishes or fails. Both the hardware back key and the title-bar back
 * area walk back through WebView history before leaving.
 */
package com.syneVel.ecom.setting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;

public class ProblemActivity extends BaseActivity {
	
	private RelativeLayout comebackLayout;
	private TextView title;
	private WebView webView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_problem_layout);
	}

	@Override
	protected void findView() {
		comebackLayout=(RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		title=(TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		webView=(WebView) findViewById(R.id.setting_problem_layout_webview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供常见问题页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供常见问题页");
	}
	
	@Override
	protected void initData() {
		//WebView加载web资源
		initWebView();
		// Either extra may be absent; a null never equals the literal, so the checks fall through
		// to the FAQ page.
		String agreeStr=getIntent().getStringExtra("agree");
		String accrediStr=getIntent().getStringExtra("accredi");
		// Dismissed only by onPageFinished or onReceivedError in DetailWebChromeClient.
		showLoadingProgress();
		// "agree" is checked first, so if both extras are set the policy page wins.
		if("agree".equals(agreeStr)){
			title.setText(R.string.setting_policy_text);
			// The load runs 100 ms later on the main thread through a new Handler rather than
			// immediately.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					webView.loadUrl("http://www.shop.example/api/user.php?method=get_policy_page&rsa=RSA_KEY_PLACEHOLDER");
				}
			}, 100);

		}else if ("accredi".equals(accrediStr)) {
			title.setText(R.string.setting_authorize_text);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					webView.loadUrl("http://www.shop.example/api/user.php?method=get_authorize_page&rsa=RSA_KEY_PLACEHOLDER");
				}
			}, 100);

		}else{
			title.setText(R.string.setting_problem_text);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					webView.loadUrl("http://www.shop.example/api/user.php?method=get_faq&rsa=RSA_KEY_PLACEHOLDER&from=hwzg");
				}
			}, 100);

		}
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		webView.setFocusable(true);
		WebSettings mWebSettings=webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		mWebSettings.setLoadsImagesAutomatically(true);
		// Cached content is used whenever present, even if stale; the network is used only on a
		// cache miss.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setSupportZoom(true);// 改变是否支持页面缩放
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		mWebSettings.setLoadWithOverviewMode(true);//调整图片至适合webview的大小 
		mWebSettings.setDefaultFontSize(16);
		webView.setInitialScale(1);
		webView.setWebViewClient(new DetailWebChromeClient());
		webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the back key-down is consumed, and only while there is history; returning
				// false lets the activity handle back and close.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
				    webView.goBack();
				    return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Despite its name, this is a WebViewClient; it toggles WebView visibility around each page
	 * load.
	 */
	class DetailWebChromeClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Hidden at every page start, including links followed inside the page, until
			// onPageFinished shows it again.
			webView.setVisibility(View.GONE);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.setVisibility(View.VISIBLE);
			dissLoadingProgress();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On error the WebView stays hidden, leaving only the title bar.
			webView.setVisibility(View.GONE);
			dissLoadingProgress();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.pub_common_titlebar_left){
			// Mirrors the back-key listener: page history first, then finishing the activity.
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}

		}
	}

}
