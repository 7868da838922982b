/*
 * Shows one community notice fetched by its row id. The list screen passes the notice in the "obj"
 * extra, and initData combines it with the "corpInfo" preferences and the session id into request
 * values. loadData posts them, and showData fills the title, the source/date line and a WebView.
 * The WebView is configured before the request, and its client keeps it hidden until the page
 * finishes. The title-bar back button returns the notice with RESULT_OK.
 */
package com.syneVel.convenient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.NoticeEntity;
import com.syneVel.main.Receiver.IntefaceNoticeReceiver;
import com.lc.R;
import com.landerex.Constant;

import java.net.URL;

import org.json.JSONException;

import utils.StringUtils;
import utils.TimeUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class NoticeDetailActivity extends BaseActivity {
	private TextView secondTitleText;//二级标题
	private RelativeLayout btnComeback;
	private TextView tvTitle;
	private WebView webView;
	private TextView smTitleText;
	private LinearLayout lLayout;
	private ListView listView;
	/**
	 * Notice received from the list screen. Its row id keys the request, and it is returned
	 * unchanged on back.
	 */
	private NoticeEntity entity;
	WebSettings mWebSettings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the StrictMode policies before the layout is inflated, so disk access during
		// inflation is already covered.
		struct();
		setContentView(R.layout.fookiiapp_notice_detail_layout);
	}
	@Override
	protected void findView() {
		tvTitle = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		secondTitleText = (TextView) findViewById(R.id.fookiiapp_notice_detail_title_text);
		webView = (WebView) findViewById(R.id.webView);
		smTitleText = (TextView) findViewById(R.id.fookiiapp_notice_detail_second_title);
		btnComeback = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		lLayout = (LinearLayout) findViewById(R.id.fookiiapp_notice_third_llayout);
		listView = (ListView) findViewById(R.id.fookiiapp_notice_initListview);
	}
	@Override
	protected void initData() {
		tvTitle.setText(R.string.village_notice);
		tvTitle.setTextSize(20);
		tvTitle.setVisibility(View.VISIBLE);
		btnComeback.setVisibility(View.VISIBLE);
		lLayout.setVisibility(View.VISIBLE);
		// Precondition: the intent must carry extras with a NoticeEntity under "obj"; otherwise
		// this line or the row-id read below throws.
		entity = (NoticeEntity) getIntent().getExtras().get("obj");
		Bundle bundle = new Bundle();
		bundle.putString("sessionId", Constant.getSessionId());
		String corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		String communityId = AppShare.getSp("corpInfo").getString("communityId", "");
		bundle.putString("corpId", corpId);
		bundle.putString("communityId", communityId);
		bundle.putString("rowId", entity.getRow_id()+"");
		// The WebViewClient is attached before loadData, so it is already in place when content is
		// loaded.
		initWebView();
		showLoadingProgress();
		loadData(bundle);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "小区公告详细页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "小区公告详细页");
	}
	/**
	 * Sends the row id as the uuid parameter, together with corp, community and session. A JSON
	 * parse error and a network failure both end the loader with an error message.
	 */
	private void loadData(Bundle bundle) {
		String url = AppShare.getSp("corpInfo").getString("url", "");
		url += "/rest_notice/punotice_view";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("corp_id", bundle.getString("corpId"));
		params.addBodyParameter("uuid", bundle.getString("rowId"));
		params.addBodyParameter("community_id", bundle.getString("communityId"));
		params.addBodyParameter("session_id", bundle.getString("sessionId"));
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					Bundle bundle = ConvenientData.getInstance().getJsonToNoticeDetail(result);
					showData(bundle);
				} catch (JSONException e) {
					dissLoadingProgress(R.string.net_connect_outtime);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Constant.showNetToast(R.string.net_connect_msg, getBaseContext());
				dissLoadingProgress(R.string.out_time_error);
			}
		});

	}
	/**
	 * The loader is dismissed first, and the later calls with text only add a message. A null
	 * bundle, a null entity or state false each stop here; the last case shows the server's msg.
	 */
	private void showData(Bundle bundle) {
		dissLoadingProgress();
		if(bundle == null){
			dissLoadingProgress("暂未内容");
		}else{
			boolean state= bundle.getBoolean("state");
			if(state){
				NoticeEntity entity = (NoticeEntity) bundle.getSerializable("entity");
				if(entity ==null){
					dissLoadingProgress("暂未内容");
				}else{
					String title =entity.getTitle();
					String content = entity.getContent();
					String postName = entity.getPublisher();
					long postTime = entity.getStart_time();
					if(!StringUtils.isEmpty(title)){
						secondTitleText.setText(Html.fromHtml(title));
					}
					// Builds the subtitle as an optional source label plus publisher, then a space
					// and the start time as yyyy-MM-dd. With no publisher the text is just a
					// leading space and the date.
					StringBuffer sb = new StringBuffer(40);
					if(!StringUtils.isEmpty(postName)){
						sb.append("来源: ");
						sb.append(postName);
					}
					String time = TimeUtils.getStrTime(postTime,"yyyy-MM-dd");
					sb.append(" " + time);
					smTitleText.setText(sb.toString());  
					// Empty content leaves the WebView unloaded, so its client never fires; the
					// loader was already dismissed at the top of this method.
					if(!StringUtils.isEmpty(content)){
						webView.loadDataWithBaseURL(null, createHtml(content), "text/html", "utf-8", null);
					}
					// Once a notice is displayed, the receiver singleton's doNoticeMethod is
					// called, and then the list below is resized to fit its rows.
					IntefaceNoticeReceiver noticeReceiver = IntefaceNoticeReceiver.getInstance();
					noticeReceiver.doNoticeMethod();
					setListViewHeightBasedOnChildren(listView);
				}
			}else{
				dissLoadingProgress(bundle.getString("msg"));
			}
		}
	}
	/**
	 * Enables JavaScript, zoom and a wide viewport. LOAD_CACHE_ELSE_NETWORK uses cached resources
	 * when present, even expired ones, and SINGLE_COLUMN with overview mode fits content to the
	 * screen width.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void initWebView() { 
		webView.setFocusable(true);
		mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new DetailWebChromeClient());
	}
	
	/**
	 * Keeps the WebView hidden while a page loads and shows it, dismissing the loader, when
	 * loading finishes. On an error it stays hidden and a no-content message appears instead.
	 */
	class DetailWebChromeClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webView.setVisibility(View.GONE);

		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webView.setVisibility(View.VISIBLE);
			dissLoadingProgress();
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			webView.setVisibility(View.GONE);
			dissLoadingProgress("暂无内容");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	  
	@Override
	protected void setListener() {
		btnComeback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pub_common_titlebar_left) {
			// Returns the isInfo flag and the notice to the caller's onActivityResult as RESULT_OK
			// before finishing.
			Intent intent = new Intent();
			intent.putExtra("isInfo", true);
			intent.putExtra("obj", entity);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Wraps the notice HTML in a page with a UTF-8 meta tag, a device-width viewport and a 0.8em
	 * body font. The content is inserted as is.
	 */
	private String createHtml(String content){
		StringBuilder sb = new StringBuilder();
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		sb.append("<head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />");
		sb.append("</head>");
		sb.append("<body style=\"font-size:0.8em\">");
		sb.append(content);
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
	
	/**
	 * Loads a remote image synchronously from the source URL and sizes it to its intrinsic
	 * dimensions; any exception while opening or decoding yields null.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() { 
 
        @Override
        public Drawable getDrawable(String source) { 
            Drawable drawable = null; 
            URL url; 
            try { 
                url = new URL(source); 
                drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片 
            } catch (Exception e) { 
                return drawable; 
            } 
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight()); 
            return drawable; 
        } 
    };
    
	@SuppressLint("NewApi")
	public static void struct() {
		// The thread policy logs disk reads, disk writes and network use on the calling thread.
		// The VM policy logs leaked SQLite objects and then kills the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
	}
	/**
	 * 
	 * @Title: setListViewHeightBasedOnChildren 
	 * @functional description: 计算listView 高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if(listAdapter!= null){
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports its
				// natural height regardless of the list's width.
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider per gap and 10 extra pixels; e.g. 3 rows of 50 px with 2 px
			// dividers give 150 + 4 + 10 = 164. With zero rows the divider term is negative, e.g.
			// 0 - 2 + 10 = 8.
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 10;
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}else{
			return;
		}

	}
}
