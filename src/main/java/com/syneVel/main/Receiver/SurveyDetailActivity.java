/*
 * Shows a survey page in a WebView under a title bar with back and share buttons, and reports page
 * start and end to StatService while the screen is resumed. initData uses the views assigned in
 * findView, so it must run after it; it configures the WebView and loads the fixed survey URL.
 * MainPageDetailClient shows a loading indicator when a page starts and hides it when the page
 * finishes. The share button passes the same URL, a title, a description and a drawable to
 * WeixinShareApi, and handleMessage only logs the outcome code it receives.
 */
package com.syneVel.main.Receiver;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;
import com.landerex.share.WeixinShareApi;

/**
 * 问卷调查详细页面
 */
public class SurveyDetailActivity extends BaseActivity implements Handler.Callback {

    private RelativeLayout comebackLayout;
    private TextView titleText;

    /**
     * Loaded once in initData. Because a WebViewClient is set, links followed inside the page load
     * in this view rather than in an outside browser.
     */
    private WebView webView;

    private ImageView shareImage;
    private RelativeLayout shareLayout;

    private static final String TAG = "SurveyDetailActivity";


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

        shareLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_right);
        shareImage = (ImageView) findViewById(R.id.pub_common_titlebar_right_image);

    }

    @Override
    protected void initData() {
        titleText.setText("详情");

        shareImage.setImageResource(R.drawable.icon_for_share);
        shareLayout.setVisibility(View.VISIBLE);


        WebSettings mWebSettings = webView.getSettings();
        // 启用JavaScript
        mWebSettings.setJavaScriptEnabled(true);
        // 设置WebView可触摸放大缩小
        mWebSettings.setSupportZoom(true);
        //设置此属性，可任意比例缩放
        mWebSettings.setBuiltInZoomControls(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A plain WebChromeClient is set so the page gets browser-side callbacks such as
        // JavaScript dialogs, which a WebView without one ignores.
        webView.setWebChromeClient(new WebChromeClient());
        //页面加载时显示进度
        webView.setWebViewClient(new MainPageDetailClient());

        // 设置编码格式防止网页乱码
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        //加载网页
        webView.loadUrl("http://www.survey-site.example/index/questionnaire_m.html");

    }

    @Override
    protected void setListener() {
        comebackLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back area closes the screen. The share area passes the share helper the same URL the
        // WebView loads, so the two strings must be changed together.
        if (id == R.id.pub_common_titlebar_left) {
            finish();
        } else if (id == R.id.pub_common_titlebar_right) {
            WeixinShareApi wxobj = new WeixinShareApi(this);
            wxobj.showShareWeiXiFriQuan("丽城问卷调查", "http://www.survey-site.example/index/questionnaire_m.html", "丽城填问抽奖活动", R.drawable.fookii_log_2);
        }

        // The base class's click handling still runs after either branch, including after
        // finish().
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();//统计
        // The start here and the matching end in onPause use the same label, so each pair brackets
        // one visible period of the screen.
        StatService.onPageStart(this, "问卷调查详细页");
    }

    @Override
    protected void onPause() {
        super.onPause();//统计
        StatService.onPageEnd(this, "问卷调查详细页");
    }

    /**
     * Ties the loading indicator to page loads. A redirect or a new page fires onPageStarted
     * again, so the indicator can be shown and hidden more than once.
     */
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

    @Override
    public boolean handleMessage(Message msg) {
        // The outcome is read from arg1: 1 logs success, 2 logs failure, 3 logs cancel, and any
        // other value is ignored. Returning false leaves the message marked as not handled.
        switch (msg.arg1) {
            case 1:
                Log.e(TAG, "-----------分享回调成功---------");
                break;
            case 2:
                Log.e(TAG, "-----------分享回调 失败---------");
                break;
            case 3:
                Log.e(TAG, "-----------分享回调 取消---------");
                break;
        }
        return false;
    }

}
