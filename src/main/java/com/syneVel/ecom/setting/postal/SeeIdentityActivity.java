/*
 * Pages through the user's identity records in a pull-to-refresh list, 20 at a time. locationCount
 * is the offset sent to get_identity_info. onRefresh resets it to 0 and drops the adapter,
 * onLoadMore advances it by 20 before loading, and a failed load-more steps it back. The adapter
 * field also acts as the mode flag. While it is null, a reply is handled as a first page: it stops
 * the refresh indicator and may create the adapter. Once it is set, a reply is appended and stops
 * the load-more indicator.
 */
package com.syneVel.ecom.setting.postal;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;

import utils.ListUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;

/**
 * @Description: 查看身份信息
 */
public class SeeIdentityActivity extends BaseActivity implements XListView.IXListViewListener
{
	
	private TextView title;
	/**
	 * Offset of the first record to request. It moves in steps of 20, matching the "count"
	 * parameter.
	 */
	private int locationCount = 0;
	private XListView listView;
	/**
	 * Stays null until a first page with records arrives.
	 */
	private SeeIdentityAdapter adapter;
	private Bundle bundle;
	private RelativeLayout comebackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_see_identity_layout);
	}

	@Override
	protected void findView() 
	{
		comebackLayout = (RelativeLayout)findViewById(R.id.pub_common_titlebar_left);
		title = (TextView)findViewById(R.id.pub_common_titlebar_center_txt);
		listView = (XListView) findViewById(R.id.setting_see_listview);
	}

	@Override
	protected void initData() 
	{
		// The bundle starts with the session id and offset 0, and it is kept in step with
		// locationCount on refresh, on load-more and on a failed load-more.
		bundle = new Bundle();
		bundle.putString("session_id", Constant.getSessionId());
		bundle.putInt("location_count", locationCount);
		
		title.setText(R.string.ecom_person_text);
		showLoadingProgress();
		loadData();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		StatService.onPageStart(this, "海外直供查看身份页");
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		StatService.onPageEnd(this, "海外直供查看身份页");
	}

	private void loadData()
	{
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("location_count", locationCount+"");
		// This page size of 20 must match the step in onLoadMore and the last-page check in
		// onSuccess.
		params.addBodyParameter("count", 20+"");
		
		String url = "https://www.shop-api.example/api/user.php?method=get_identity_info&rsa=YOUR_API_KEY";
		http.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				String result = responseInfo.result;
			
				Bundle bundle = PostalIdentityUtil.getJsonForIdentityList(result);
				if (bundle == null) {
					// With no adapter, this reply answered the first load or a refresh, so the
					// refresh indicator is stopped; otherwise the load-more indicator is.
					if (adapter == null) {
						dissLoadingProgress("暂无数据");
						listView.stopRefresh();
					}else {
						listView.stopLoadMore();
					}
				}else {
					
					boolean state = bundle.getBoolean("state");
					if (state) 
					{
						ArrayList<PostalIdentityEntity> list = (ArrayList<PostalIdentityEntity>)bundle.getSerializable("dataList");
						// Fewer than 20 records marks the last page and turns pull-to-load off.
						// For example, pages of 20 then 7 leave it off after the second. A page of
						// exactly 20 keeps it on, and a following empty page turns it off.
						if (ListUtils.getSize(list) < 20) {
							listView.setPullLoadEnable(false);
						}else {
							listView.setPullLoadEnable(true);
						}
						if (adapter == null) 
						{
							if (ListUtils.isEmpty(list)) {
								dissLoadingProgress("暂无数据");
								listView.stopRefresh();
							}else {
								// Creating the adapter switches later replies into append mode.
								adapter = new SeeIdentityAdapter(getBaseContext(),list);
								listView.setAdapter(adapter);
								dissLoadingProgress();
								listView.stopRefresh();
							}
						}else {
							// An empty page appends nothing but still ends the load-more gesture.
							if (!ListUtils.isEmpty(list)) {
								adapter.addData(list);
								adapter.notifyDataSetChanged();
							}
							listView.stopLoadMore();
						}
					}else {
						if (adapter == null) {
							dissLoadingProgress("暂无数据");
							listView.stopRefresh();
						}else {
							listView.stopLoadMore();
						}
					}
					
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) 
			{
				if (adapter == null){
					dissLoadingProgress(R.string.out_time_error);
					listView.stopRefresh();
				}else {
					// Rolls the offset back so a retry asks for the same page. For example, a
					// failed load from 40 returns the offset to 20.
					locationCount -= 20;
					bundle.putInt("location_count", locationCount);
					listView.stopLoadMore();
				}
			}
		});
	}

	@Override
	protected void setListener() 
	{
		comebackLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
	}
	
	@Override
	public void onRefresh() {
		// Dropping the adapter makes the reply build a new one instead of appending to the old
		// rows.
		locationCount = 0;
		adapter = null;
		bundle.putInt("location_count", locationCount);
		loadData();
	}

	@Override
	public void onLoadMore() {
		// The offset advances before the request; a failed load-more moves it back.
		locationCount += 20;
		bundle.putInt("location_count", locationCount);
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		// The title bar's left area closes the page.
		case R.id.pub_common_titlebar_left:
			
			finish();
			break;

		default:
			break;
		}
	}

}
