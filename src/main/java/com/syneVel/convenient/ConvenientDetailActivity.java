/*
 * Shows the detail of one service. initData takes corpId and serviceId from the launching intent,
 * and getDetailData checks connectivity before calling loadData. loadData POSTs both ids to the
 * service-detail endpoint and hands the parsed map to showData. showData fills the header texts
 * and wraps the content in a small HTML page that initView loads into the WebView. The loading
 * dialog opened in getDetailData is closed on each path: no network, HTTP failure, parse error or
 * displayed data.
 */
package com.syneVel.convenient;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.lc.R;
import com.landerex.Constant;

import java.util.HashMap;

import org.json.JSONException;

import utils.MapUtils;
import utils.NetState;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class ConvenientDetailActivity extends BaseActivity {
	private String corpId = "";
	private String serviceId = "";
	private RelativeLayout comebackBtn;
	private TextView titleText;
	private TextView headTitleText;
	private TextView corpNameText;
	private WebView mWebView;
	WebSettings mWebSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only sets the layout; view lookup, data loading and listeners live in the findView,
		// initData and setListener overrides.
		setContentView(R.layout.fookiiapp_convenient_info_detail);
	}

	@Override
	protected void findView() {
		comebackBtn = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		headTitleText = (TextView) findViewById(R.id.convenient_head_title);
		corpNameText = (TextView) findViewById(R.id.convenient_head_down_tv);
		mWebView = (WebView) findViewById(R.id.convenient_detail_content);
	}

	@Override
	protected void initData() {
		titleText.setText("服务信息");
		titleText.setTextSize(20);
		titleText.setVisibility(View.VISIBLE);
		comebackBtn.setVisibility(View.VISIBLE);
		// getStringExtra returns null when the intent lacks the extra.
		corpId = getIntent().getStringExtra("corpId");
		serviceId = getIntent().getStringExtra("serviceId");
		getDetailData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "物业信息详细页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "物业信息详细页");
	}

	private void loadData() {
		// 将corpId,serviceId当做参数传递到服务端
		String url = AppShare.getSp("corpInfo").getString("url", "");
		url += "/rest_garden/get_service_detail";
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("service_id", serviceId);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					HashMap<String, String> map = ConvenientData.getInstance()
							.getJsonToServiceDetail(result);
					showData(map);
				} catch (JSONException e) {
					// A response that fails to parse closes the dialog with the timeout message,
					// not a parsing one.
					dissLoadingProgress(R.string.net_connect_outtime);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Constant.showNetToast(R.string.net_connect_msg,
						ConvenientDetailActivity.this.getBaseContext());
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}

	private void showData(HashMap<String, String> map) {
		dissLoadingProgress();
		// A null map from getJsonToServiceDetail (false state or empty response) is what reaches
		// this check, alongside an empty one.
		if (MapUtils.isEmpty(map)) {
			dissLoadingProgress("暂无内容");
		} else {
			String title = map.get("title");
			String content = map.get("content");
			String uptime = map.get("uptime");
			String corpName = map.get("corpName");
			// Corp name and time are joined with no separator; for example, corp X and time 12:00
			// give 来源:X12:00.
			String headCenter = "来源:" + corpName + uptime;
			headTitleText.setText(StringUtils.getNoEmpty(title));
			corpNameText.setText(headCenter);
			String htmlAbout = createHtml(content);
			initView(htmlAbout);
		}
	}

	/**
	 * Prepends a viewport meta tag so the page lays out at device width, then appends the server's
	 * content as is.
	 */
	private String createHtml(String abuot) {
		StringBuilder html = new StringBuilder();
		html.append("<html>").append(
				"<head><meta name=\"viewport\" "
						+ "content=\"width=device-width, initial-scale=1\" /><head/>");
		html.append(abuot).append("<html/>");
		return html.toString();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView(String html) {
		mWebView.requestFocus();
		mWebSettings = mWebView.getSettings();// 获取WebSettings对象
		mWebSettings.setLoadsImagesAutomatically(true);
		// LOAD_CACHE_ELSE_NETWORK uses cached resources whenever they exist, even expired ones,
		// and goes to the network only when nothing is cached.
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setJavaScriptEnabled(true);// 设置WebView属性,使能支持JavaScript脚本
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置页面自适应
		mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);// 字体大小
		mWebView.setInitialScale(1);
		// With a null base URL, relative links inside the content have no site to resolve against;
		// the utf-8 encoding keeps the Chinese text intact.
		mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	@Override
	protected void setListener() {
		comebackBtn.setOnClickListener(this);
	}

	private void getDetailData() {
		showLoadingProgress();
		// When offline, the request is skipped and the dialog is closed right after the toast.
		if (NetState.isConnectInternet(getBaseContext())) {
			loadData();
		} else {
			Constant.showToast(getBaseContext(), "亲，网络断了，请检查网络设置", 1000);
			dissLoadingProgress();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left button, registered in setListener, simply closes this screen.
		case R.id.pub_common_titlebar_left:
			this.finish();
			break;
		default:
			break;
		}
	}

}
