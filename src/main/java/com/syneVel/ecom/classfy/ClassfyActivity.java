/*
 * Shows a two-level product category list: initData checks connectivity and posts a request,
 * ClassfyUtil parses the response string into a map, and showData turns that map into a
 * ClassfyAdapter on the expandable list. The adapter calls back into childClickListener when a
 * leaf category is chosen, which opens SearchResultActivity for that category id. A loading
 * indicator is shown before the request and dismissed on every outcome. onResume and onPause
 * report a start and an end event under one page label.
 */
package com.syneVel.ecom.classfy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.ClassfyEntity;
import com.syneVel.ecom.search.SearchResultActivity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ListUtils;
import utils.MapUtils;
import utils.NetState;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class ClassfyActivity extends BaseActivity {
private RelativeLayout comebackLayout;
private TextView title;
private ExpandableListView expandableListView;


/**
 * Created only once a non-empty category list has arrived; stays null otherwise.
 */
private ClassfyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_classfy_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout)findViewById(R.id.pub_common_titlebar_left);
	    title = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
	    expandableListView = (ExpandableListView)findViewById(R.id.ecom_classfy_exlistview);
	}

	@Override
	protected void initData() {
		// Uses title, so findView must have run before this.
		title.setText(getResources().getString(R.string.ecom_classfy_title));
		showLoadingProgress();
		// Without a connection no request is sent, and the indicator is closed with the timeout
		// message instead.
		boolean showNetToast = NetState.isConnectInternet(getBaseContext());
		if(showNetToast){
			loadData();
		} else {
			Constant.showNetToast(R.string.net_connect_msg, getBaseContext());
			dissLoadingProgress(R.string.out_time_error);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The label must match the one in onPause so the statistics can pair the start and end of
		// the visit.
		StatService.onPageStart(this, "海外直供类目页");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供类目页");
	}

	private void loadData(){
		String url = "http://shop.example/api/product.php?method=get_product_category&rsa=YOUR_API_KEY";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The POST carries empty parameters; everything the endpoint needs is in the query string.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				HashMap<String, Object> map = ClassfyUtil.getInstance().getJsonToClassFyList(result);
				showData(map);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dissLoadingProgress(R.string.out_time_error);
			}
			
		});
	}

	private void showData(HashMap<String, Object> map){
		// Closes the indicator first so it goes away even when the map is empty and nothing else
		// happens.
		dissLoadingProgress();
		// A null map (empty or unparseable response) and an empty map (no state key) both end here
		// and leave the list blank.
		if(MapUtils.isEmpty(map)){
			return;
		}
		// Unboxing holds because ClassfyUtil puts state into every non-empty map it returns.
		boolean state = (Boolean)map.get("state");
		if(state){
			@SuppressWarnings("unchecked")
			ArrayList<ClassfyEntity> classfyList = (ArrayList<ClassfyEntity>)map.get("classfy");
			if(!ListUtils.isEmpty(classfyList)){
				adapter = new ClassfyAdapter(this, expandableListView, classfyList);
				expandableListView.setAdapter(adapter);
			}
		} else {
			// Replaces the plain dismissal above with the server's error message.
			String errMsg = (String)map.get("errMsg");
			dissLoadingProgress(errMsg);
		}
	}
	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.pub_common_titlebar_left){
			finish();
		}
	}
	
	/**
	 * Passes the category id and name as extras, and sets the action and search flags to the same
	 * fixed values for every category browse.
	 */
	public void childClickListener(String cid,String title){
		Intent intent = new Intent(this,SearchResultActivity.class);
		intent.putExtra("cid", cid);
		intent.putExtra("action", 1);
		intent.putExtra("search", false);
		intent.putExtra("title", title);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
