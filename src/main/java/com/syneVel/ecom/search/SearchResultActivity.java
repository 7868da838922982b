/*
 * Shows a paged product list fetched either by category id or by keyword, and opens the product
 * page for a tapped row. loadFirst resets paging and checks connectivity. loadData then posts the
 * action, cid, keyword, offset and page size through HttpUtils, and showData parses a successful
 * reply to build or extend the adapter. firstLoad and locationCount are shared by the refresh,
 * load-more and callback paths; they decide which list indicator stops and whether new rows
 * replace or append.
 */
package com.syneVel.ecom.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;
import com.landerex.Config;
import com.landerex.Constant;
import com.syneVel.ecom.goodsInfo.GoodsShowActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.JSONHelper;
import utils.ListUtils;
import utils.NetState;
import utils.StringUtils;
import utils.xutils.BitmapUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;

/**
 * 海外直供商品搜索结果: 按分类(cid, action=1)或按关键字(search=true)
 */
public class SearchResultActivity extends BaseActivity implements XListView.IXListViewListener {
	/** 按分类查询 */
	public static final int ACTION_CLASSFY = 1;
	/** 按关键字查询 */
	public static final int ACTION_KEYWORD = 2;

	private RelativeLayout comebackLayout;
	private TextView titleText;
	private LinearLayout searchLayout;
	private EditText keyEdit;
	private Button searchButton;
	private XListView listView;
	private SearchListAdapter adapter;
	private BitmapUtils fb;

	/**
	 * Category id from the intent. It is sent with every request, in keyword mode as well.
	 */
	private String cid = "";
	private String keyword = "";
	/**
	 * Sent as the "action" parameter. It starts from the intent value and switches to
	 * ACTION_KEYWORD once a keyword search runs.
	 */
	private int action = ACTION_CLASSFY;
	/**
	 * Row offset of the next request. It is advanced by count on load-more and rolled back if that
	 * request fails.
	 */
	private int locationCount = 0;
	private int count = 20;
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_search_result_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		searchLayout = (LinearLayout) findViewById(R.id.ecom_search_layout);
		keyEdit = (EditText) findViewById(R.id.ecom_search_edit);
		searchButton = (Button) findViewById(R.id.ecom_search_button);
		listView = (XListView) findViewById(R.id.ecom_search_result_listview);
	}

	@Override
	protected void initData() {
		fb = new BitmapUtils(getApplicationContext());
		fb.configDefaultLoadFailedImage(R.drawable.property_logo);
		fb.configDefaultLoadingImage(R.drawable.property_logo);

		Intent intent = getIntent();
		cid = StringUtils.getNoEmpty(intent.getStringExtra("cid"));
		action = intent.getIntExtra("action", ACTION_CLASSFY);
		boolean search = intent.getBooleanExtra("search", false);
		String title = intent.getStringExtra("title");
		titleText.setText(StringUtils.isEmpty(title) ? "搜索" : title);
		listView.setPullLoadEnable(false);
		if (search) {
			// 关键字搜索: 输入关键字后再查询
			searchLayout.setVisibility(View.VISIBLE);
		} else {
			// Outside search mode, the category results load at once.
			searchLayout.setVisibility(View.GONE);
			loadFirst();
		}
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter is null after an empty first page, but the list then has no rows to tap
				// either.
				SearchEntity entity = (SearchEntity) adapter.getItem(position);
				Intent intent = new Intent(SearchResultActivity.this, GoodsShowActivity.class);
				intent.putExtra(GoodsShowActivity.PID, entity.getPid());
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供搜索结果页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供搜索结果页");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.ecom_search_button) {
			String key = keyEdit.getText().toString().trim();
			if (StringUtils.isEmpty(key)) {
				Constant.showToast(this, "请输入搜索关键字", 0);
				return;
			}
			// A new keyword switches to keyword mode and restarts from offset 0 through loadFirst,
			// replacing earlier results.
			keyword = key;
			action = ACTION_KEYWORD;
			Constant.hintSoftKeyboard(this, keyEdit);
			loadFirst();
		}
	}

	@Override
	public void onRefresh() {
		firstLoad = true;
		locationCount = 0;
		loadData();
	}

	@Override
	public void onLoadMore() {
		firstLoad = false;
		// Example: after a first page of 20, load-more asks for offset 20, and a failed reply sets
		// it back to 0.
		locationCount += count;
		loadData();
	}

	/**
	 * Runs for the initial category load and for each keyword submission. The overlay shown here
	 * is cleared by showData, by the failure callback or by the offline branch.
	 */
	private void loadFirst() {
		firstLoad = true;
		locationCount = 0;
		showLoadingProgress();
		// When offline no request is made, and the overlay is replaced by the timeout text.
		if (NetState.isConnectInternet(getBaseContext())) {
			loadData();
		} else {
			Constant.showNetToast(R.string.net_connect_msg, getBaseContext());
			dissLoadingProgress(R.string.out_time_error);
		}
	}

	private void loadData() {
		String url = Config.GET_SEARCH_RESULT_DATA + "method=get_product_list&rsa=ECOM_RSA_PLACEHOLDER";
		RequestParams params = new RequestParams();
		// k carries the keyword and location_count the row offset. Both cid and k are sent on
		// every request, whatever the action.
		params.addBodyParameter("action", String.valueOf(action));
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("k", keyword);
		params.addBodyParameter("location_count", String.valueOf(locationCount));
		params.addBodyParameter("count", String.valueOf(count));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				showData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure, a first load shows the timeout text, while a load-more only gives
				// back its offset so the same page is requested again.
				stopList();
				if (firstLoad) {
					dissLoadingProgress(R.string.out_time_error);
				} else {
					locationCount -= count;
				}
			}
		});
	}

	/**
	 * Stops the indicator that matches the current request kind: refresh for a first load,
	 * load-more otherwise.
	 */
	private void stopList() {
		if (firstLoad) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
	}

	private void showData(String result) {
		stopList();
		ArrayList<SearchEntity> list;
		try {
			// Strips a leading byte order mark before parsing.
			if (result != null && result.startsWith("\ufeff")) {
				result = result.substring(1);
			}
			JSONObject json = new JSONObject(result);
			// A false state shows errMsg only on a first load. During load-more the rows already
			// shown stay as they are.
			if (!json.getBoolean("state")) {
				if (firstLoad) {
					dissLoadingProgress(json.optString("errMsg"));
				}
				return;
			}
			list = JSONHelper.parseList(json.optJSONArray("data"), SearchEntity.class);
		} catch (JSONException e) {
			if (firstLoad) {
				dissLoadingProgress(R.string.net_connect_outtime);
			}
			return;
		}
		// A short page, e.g. 5 rows when count is 20, turns load-more off.
		listView.setPullLoadEnable(ListUtils.getSize(list) >= count);
		if (firstLoad) {
			if (ListUtils.isEmpty(list)) {
				dissLoadingProgress("暂无相关商品");
				// An empty first page clears both the adapter field and the list, so results from
				// an earlier keyword don't stay on screen.
				adapter = null;
				listView.setAdapter(null);
			} else {
				adapter = new SearchListAdapter(this, list, fb);
				listView.setAdapter(adapter);
				dissLoadingProgress();
			}
		} else if (!ListUtils.isEmpty(list)) {
			// Appends to the adapter built from the first page.
			adapter.addData(list);
			adapter.notifyDataSetChanged();
		}
	}
}
