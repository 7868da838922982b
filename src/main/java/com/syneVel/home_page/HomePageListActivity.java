/*
 * Lists the articles of one category in a pull-to-refresh list, loading them from the server
 * twenty at a time. initData reads the category id and title from the intent and fetches the first
 * page. onRefresh and onLoadMore reset or advance the shared offset and the isRefresh flag before
 * calling getCategoryDetailList. The callback of that request either replaces the adapter
 * (refresh) or appends to it (load more). Tapping an item opens HomePageDetailActivity, as a web
 * address when the category id is "0" and as body text otherwise.
 */
package com.syneVel.home_page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;

/**
 * 
 * 描述：知之列表activity
 * 
 */
public class HomePageListActivity extends BaseActivity implements XListView.IXListViewListener ,AdapterView.OnItemClickListener{
	private RelativeLayout comebackLayout;
	private XListView xListView;
	private HomepageContentListAdapter adapter;
	private TextView titleText;
	/**
	 * Offset of the first article to request; it moves in steps of 20, matching the page size sent
	 * as "count".
	 */
	private int locationCount = 0;
	/**
	 * Set by onRefresh and onLoadMore before each request so the shared callback knows whether to
	 * rebuild the list or append to it.
	 */
	private boolean isRefresh = true;
	private String cid = "";
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page_list_layout);
	}
	
	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		xListView = (XListView) findViewById(R.id.home_page_list_xlistview);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		xListView.setXListViewListener(this);
		xListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void initData() {
		cid = getIntent().getStringExtra("cid");
		title = getIntent().getStringExtra("title");
		titleText.setText(StringUtils.getNoEmpty(title));
		showLoadingProgress();
		getCategoryDetailList();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();
		if(viewId == R.id.pub_common_titlebar_left){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "新闻列表");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "新闻列表");
	}

	/** 详细分类列表 */
	private void getCategoryDetailList() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		//获取城市
		String city = AppShare.getSp("systemInfo").getString("city", "");
		// A saved city name containing 市 is sent without that character, because replace drops
		// every occurrence of it.
		if(city.contains("市")) {
			city = city.replace("市","").toString().trim();
		}
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("location_count", locationCount + "");
		params.addBodyParameter("city", city + "");
		params.addBodyParameter("count", "20");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/api/owner.php?method=get_article&rsa=YOUR_RSA_KEY", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				ArrayList<HomepageContentEntity> homePageCotents = HomePageUtil.getCategoryDetailList(result);
				//判断请求到的数据是否为空，不为空进行设值
				if(ListUtils.isEmpty(homePageCotents)) {
					if(isRefresh){ //下拉
						xListView.stopRefresh();
						dissLoadingProgress("暂无数据");
					}
					//取消上拉刷新功能
					xListView.setPullLoadEnable(false);
				}else {
					//判断是否应该取消上拉
					if(ListUtils.getSize(homePageCotents) < 20) {
						//取消上拉刷新功能
						xListView.setPullLoadEnable(false);
					}else {
						xListView.setPullLoadEnable(true);
					}
				   //设值
					if(isRefresh) {
						adapter = new HomepageContentListAdapter(getApplicationContext(), homePageCotents);
						xListView.setAdapter(adapter);
						xListView.stopRefresh();
						//关闭提示栏
						dissLoadingProgress();
					}else {
						// Appending needs an adapter built by an earlier refresh; without one the
						// page is dropped and only the load-more indicator stops.
						if(adapter != null) { //上拉刷新
							adapter.addContentList(homePageCotents);
						}
						xListView.stopLoadMore();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if(isRefresh) {
					xListView.stopRefresh();
				}else {
					xListView.stopLoadMore();
					// Undoes the step added in onLoadMore, so the next load-more asks for the same
					// page again; for example an offset of 40 falls back to 20.
					locationCount -= 20;
				}
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		isRefresh = true;
		// Restarting from offset 0 makes the callback build a new adapter, which discards every
		// page loaded so far.
		locationCount = 0;
		getCategoryDetailList();
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		locationCount += 20;
		getCategoryDetailList();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HomepageContentEntity entity = (HomepageContentEntity) parent.getItemAtPosition(position + 1);
		if(entity != null){
			String  content = entity.getContent();
			String title = entity.getTitle();
			Intent intent = new Intent(getApplicationContext(), HomePageDetailActivity.class);
			//cid为0时内容是服务器带过来的页面地址，外网
			if(cid.equals("0")){
				intent.putExtra("content", entity.getUrl());
				intent.putExtra("type", "url");
				intent.putExtra("title", "丽城详细");
			}else { //我们自己弄的详细页面
				intent.putExtra("content" , content);
				intent.putExtra("title" , title);
				intent.putExtra("type", "content");
			}
			startActivity(intent);
		}
	}
}
