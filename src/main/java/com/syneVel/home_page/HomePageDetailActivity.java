/*
 * Shows one news item in a WebView, either by loading a web address or by rendering a text body as
 * HTML. initData reads three intent extras and sets up the WebView through initWebView. It then
 * picks the mode from the "type" extra. With "url", content is loaded as a page, using a client
 * that shows and hides the loading indicator. With anything else, content is wrapped by createHtml
 * and loaded from a string. The back key first steps through the WebView's history, and the title
 * bar's left area closes the screen.
 */
package com.syneVel.home_page;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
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

import utils.StringUtils;

/**
 * 
 * 描述：主页咨询的详细信息
 * 
 */
public class HomePageDetailActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Starts as "url"; initData overwrites it, together with title and content, with the intent
	 * extras.
	 */
	private String type = "url";
	private String title = "";
	private String content = "";
	private RelativeLayout comebackLayout;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_detail_layout);
	}
	
	@Override
	protected void findView() {
		webView = (WebView) findViewById(R.id.home_page_detail_webview);
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is passed here and in onPause so the analytics page-start and
		// page-end calls pair up.
		StatService.onPageStart(this, "新闻详情");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "新闻详情");
	}
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		//初始化webview
		initWebView();
		// Only the exact string "url" selects web-address mode; any other value, such as "content"
		// sent by the list screen, treats content as body text.
		if(type.equals("url")){
			titleText.setText(title);
			webView.setWebViewClient(new CustomWebViewClient());
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl(content);
		}else{
			titleText.setText("知之详细");
			// Single-column layout and a minimum font size of 20 keep plain text readable within
			// the screen width.
			webView.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setMinimumFontSize(20);
			webView.loadDataWithBaseURL(null, createHtml(StringUtils.getNoEmpty(content)), "text/html", "utf-8", null);
		}
		// Hides the indicator right after the load is queued; in URL mode CustomWebViewClient
		// shows it again when the page starts and hides it when the page finishes or fails.
		dissLoadingProgress();
	}

	/**
	 * 网页中字体的大小
	 */
	private String createHtml(String content) {
		// The content string is inserted without escaping, so any markup it carries is rendered as
		// HTML inside the paragraph.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" /><head/><p style=\"word-break:break-all;font-text:50px\"><font size=\"5.5\">" + content + "</font></p><html/>";
		return html;
	}

	/**
	 * 初始化webview
	 */
	@SuppressWarnings("deprecation")
	private void initWebView() {
		//获取焦点  
		webView.requestFocus();  
		WebSettings mWebSettings = webView.getSettings();          
		mWebSettings.setLoadsImagesAutomatically(true);    //支持自动加载图片   
        mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(true); //支持缩放  
        mWebSettings.setBuiltInZoomControls(true); //设置内置的缩放控件  
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");//设置默认Web编码  
        mWebSettings.setLoadWithOverviewMode(true);
        
        //设置监听
        webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the key-down of Back is handled here; when the WebView has no history,
				// false is returned and the activity's normal back handling runs.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					//表示按返回键 时的操作
					if(webView.canGoBack()){
						webView.goBack();
						result = true;
					} 
				}
				return result;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if(viewId == R.id.pub_common_titlebar_left){
			finish();
		}
	}
	
	
	class CustomWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView open followed links itself instead of handing them
			// to another app.
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoadingProgress();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dissLoadingProgress();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// On a load error the indicator closes with the "no data" message.
			dissLoadingProgress("暂无数据");
		}
	}
}
