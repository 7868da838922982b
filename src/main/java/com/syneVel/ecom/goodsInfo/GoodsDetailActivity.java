/*
 * Shows a product's detail page and its after-sales page in one WebView, switching between them
 * with a radio group. The product id comes from the launching intent and is URL-encoded into the
 * detail request. The WebView stays hidden while a page loads, with a progress indicator shown
 * until the page finishes, and on a load error it shows an empty-content message instead.
 */
package com.syneVel.ecom.goodsInfo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;

/**
 * 商品详情 包括商品介绍 售后服务
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private RadioGroup radioGroup;
	private TextView goodsIntroduce;
	private TextView saledService;
	private WebView webView;
	
	private String pid;
	WebSettings mWebSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is hidden and destroyed before the activity is torn down, so it stops
		// rendering while the page is closing.
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {// 返回
			onBackPressed();
		} 
	}

	@Override
	protected void findView() {
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		((TextView) findViewById(R.id.pub_common_titlebar_center_txt)).setText("商品详情");
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		goodsIntroduce = (TextView) findViewById(R.id.goods_introduce);
		saledService = (TextView) findViewById(R.id.saled_service);
		webView = (WebView) findViewById(R.id.webView);
		
		backLayout.setOnClickListener(this);
		goodsIntroduce.setOnClickListener(this);
		saledService.setOnClickListener(this);
		
		// The settings make the page fit the screen width in a single column, serve cached copies
		// before going to the network, and allow JavaScript and zooming.
		webView.requestFocus();
		mWebSettings = webView.getSettings();
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebSettings.setUseWideViewPort(true);
		//缩放至屏幕的大小
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setDefaultFontSize(16);
		// A scale of 1, together with overview mode, lets the WebView zoom the page out until it
		// fits the screen.
		webView.setInitialScale(1);
		webView.setWebViewClient(new DetailWebChromeClient());
	}

	@Override
	protected void initData() {
		 
		// The product id is encoded with Uri.encode so characters in it cannot break the query
		// string.
		pid = getIntent().getStringExtra("product_id");
		
		webView.loadUrl("http://www.shop.example/api/product.php?method=get_product_detail&rsa=YOUR_RSA_KEY&pid=" + Uri.encode(pid));
		 
		 
	}
	 
	@Override
	protected void setListener() { 
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The intro tab reloads the same product detail request used at startup; the
			// after-sales tab loads a page that does not depend on the product id.
			if (checkedId == R.id.goods_introduce) {
				// Each load is posted with a 50 ms delay rather than run directly inside the
				// checked-change callback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("http://www.shop.example/api/product.php?method=get_product_detail&rsa=YOUR_RSA_KEY&pid=" + Uri.encode(pid));
					}
				}, 50);
				
			}else if(checkedId == R.id.saled_service) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("http://www.shop.example/api/product.php?method=get_after_service&rsa=YOUR_RSA_KEY");
					}
				}, 50);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"海外直供商品详细页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"海外直供商品详细页");
	}

	class DetailWebChromeClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Each page load is shown only once it has finished, and this also closes the progress
			// indicator opened in onPageStarted.
			webView.setVisibility(View.VISIBLE);
			dissLoadingProgress();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoadingProgress();
			webView.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On an error the WebView stays hidden, and the loading indicator is closed with a
			// no-content message instead of the page.
			webView.setVisibility(View.GONE);
			dissLoadingProgress("暂无内容");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
