/*
 * Shows a paged list of nearby businesses fetched from a signed remote API, with two drop-down
 * filters (distance and category) that share one ListView and a separator layout. Picking a filter
 * entry updates radius or classifyName, resets page, adapter and isRefresh, and calls
 * getImformationList, which rebuilds the whole request from these fields plus stored coordinates.
 * Pull-to-refresh and load-more from XListView call the same method, and isRefresh decides whether
 * a response replaces the adapter or is appended to it. currentIndex and isListVisible together
 * decide whether a header tap opens, switches or closes the drop-down.
 */
package com.syneVel.mutualLife;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.MutualLifeEntity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ListUtils;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;

public class MutualLifeMainActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView nearbyClassifyText;
	private TextView lifeClassifyText;
	/**
	 * Radius filter in meters, kept as text; when empty, no radius parameter is sent.
	 */
	private String radius = "";
	/**
	 * Category filter; when empty, the category parameter is omitted, which is what picking the
	 * "全部分类" entry produces.
	 */
	private String classifyName = "";
	/**
	 * One-based page sent to the API; onLoadMore increments it and a failed load-more decrements
	 * it again.
	 */
	private int page = 1;

	private TextView titleText;
	private XListView informationListview;
	private ListView classifyListView;
	private RelativeLayout comebackLayout;
	private LinearLayout nearbyLayout;
	private LinearLayout lifeLayout;
	private View blueLineLeft;
	private View blueLineRight;
	/**
	 * True when the next response should replace the list (first load, refresh, new filter); false
	 * when load-more should append it.
	 */
	private boolean isRefresh = true;

	private int currentIndex = 0;// 当前显示的是哪个列表
	private static final int CLASSFY_FLAG = 1;
	private static final int DISTANCE_FLAG = 2;
	/**
	 * Read together with currentIndex: tapping the header whose list is open closes it, while
	 * tapping the other header swaps the list contents.
	 */
	private boolean isListVisible = false;
	private MutualLifeAdapter adapter;
	private MutualLifeClassifyAdapter classAdapter;
	/**
	 * Last picked row of each drop-down, passed to MutualLifeClassifyAdapter when the list is
	 * rebuilt; -1 until a pick is made.
	 */
	private int oldDistanceIndex = -1;
	private int oldClassfyIndex = -1;
	/**
	 * Fixed at "0" here and sent as has_deal and has_coupon on every business request.
	 */
	private String has_deal = "0";
	private String has_coupon = "0";
	private String latitude;
	private String longitude;
	/**
	 * Category names cached after the first successful getClassify, with "全部分类" at index 0, so
	 * later taps reuse them without a new request.
	 */
	private ArrayList<String> classfyList;
	private ProgressDialog dialog;
	private LinearLayout septumLayout;

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.mutual_life_nearby_layout) {

			blueLineLeft.setVisibility(View.VISIBLE);
			blueLineRight.setVisibility(View.GONE);
			// Closes only when the distance list is the one already open; when the list is closed
			// or showing categories, the distance options are loaded instead.
			if (isListVisible && currentIndex == DISTANCE_FLAG) {
				classifyListView.setVisibility(View.GONE);
				septumLayout.setVisibility(View.GONE);
				isListVisible = false;
			} else {
				// These labels are parsed back in the item click handler: a label containing 米
				// becomes the radius, e.g. "1000米" gives "1000", and "附近" clears it.
				ArrayList<String> distanceList = new ArrayList<String>();
				distanceList.add("附近");
				distanceList.add("500米");
				distanceList.add("1000米");
				distanceList.add("2000米");
				distanceList.add("5000米");
				classAdapter = new MutualLifeClassifyAdapter(distanceList,
						getApplicationContext(), oldDistanceIndex);
				classifyListView.setAdapter(classAdapter);
				classifyListView.setVisibility(View.VISIBLE);
				septumLayout.setVisibility(View.VISIBLE);
				isListVisible = true;
			}
			currentIndex = DISTANCE_FLAG;
		} else if (id == R.id.mutual_life_enjoy_layout) {
			blueLineLeft.setVisibility(View.GONE);
			blueLineRight.setVisibility(View.VISIBLE);

			if (isListVisible && currentIndex == CLASSFY_FLAG) {
				classifyListView.setVisibility(View.GONE);
				septumLayout.setVisibility(View.GONE);
				isListVisible = false;
			} else {
				// On the first category tap the names are fetched asynchronously, and getClassify
				// shows the list itself once the response arrives.
				if (ListUtils.isEmpty(classfyList)) {
					getClassify();
				} else {
					classAdapter = new MutualLifeClassifyAdapter(classfyList,
							MutualLifeMainActivity.this, oldClassfyIndex);
					classifyListView.setAdapter(classAdapter);
					classifyListView.setVisibility(View.VISIBLE);
				}

				septumLayout.setVisibility(View.VISIBLE);

				isListVisible = true;
			}
			// Set after the branch so the item click handler knows which filter the shared list
			// belongs to.
			currentIndex = CLASSFY_FLAG;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mutual_life_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		informationListview = (XListView) findViewById(R.id.mutual_life_information_list);
		classifyListView = (ListView) findViewById(R.id.mutual_life_classify_listview);
		nearbyLayout = (LinearLayout) findViewById(R.id.mutual_life_nearby_layout);
		lifeLayout = (LinearLayout) findViewById(R.id.mutual_life_enjoy_layout);
		nearbyClassifyText = (TextView) findViewById(R.id.mutual_life_nearby_head_text);
		lifeClassifyText = (TextView) findViewById(R.id.mutual_life_enjoy_head_text);
		blueLineLeft = findViewById(R.id.mutual_life_nearby_layout_blue_line);
		blueLineRight = findViewById(R.id.mutual_life_enjoy_layout_blue_line);
		septumLayout = (LinearLayout) findViewById(R.id.mutual_life_septum_layout);
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		nearbyLayout.setOnClickListener(this);
		lifeLayout.setOnClickListener(this);
		informationListview.setXListViewListener(this);
		informationListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long arg3) {
						Intent intent = new Intent(MutualLifeMainActivity.this,
								MutualLifeDetailActivity.class);
						// Looks up the row at position + 1 and opens the detail screen with its
						// business id and distance only when an entity is found there.
						MutualLifeEntity entity = (MutualLifeEntity) parent
								.getItemAtPosition(position + 1);
						if (entity != null) {
							String businessId = entity.getBusiness_id();
							String distance = entity.getDistance();
							intent.putExtra("businessId", businessId);
							intent.putExtra("distance", distance);
							startActivity(intent);
						}
					}

				});

		classifyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Any pick closes the drop-down first, then the chosen text is mapped onto
						// the filter that matches currentIndex.
						septumLayout.setVisibility(View.GONE);
						classifyListView.setVisibility(View.GONE);
						String itemValue = (String) parent
								.getItemAtPosition(position);
						if (!StringUtils.isEmpty(itemValue)) {
							if (currentIndex == DISTANCE_FLAG) {
								oldDistanceIndex = position;

								// 功能代码
								if (itemValue.contains("米")) {
									// Strips the 米 suffix, so "5000米" becomes "5000".
									radius = itemValue.replace("米", "").trim();
								} else {
									radius = "";
								}
								// 界面
								nearbyClassifyText.setText(itemValue);
							} else if (currentIndex == CLASSFY_FLAG) {

								oldClassfyIndex = position;
								if (itemValue.equals("全部分类")) {
									classifyName = "";
								} else {
									classifyName = itemValue;
								}
								lifeClassifyText.setText(classifyName);
							}

						}
						// Restarts paging so the filtered results load as page 1 into a new
						// adapter, with the old list hidden while the request runs.
						isRefresh = true;
						adapter = null;
						page = 1;
						isListVisible = false;
						informationListview.setVisibility(View.GONE);
						showLoadingProgress();
						getImformationList();

					}

				});
	}

	@Override
	protected void initData() {
		titleText.setText("惠生活");
		// Header taps stay disabled until a business list response succeeds, which enables them
		// again.
		nearbyLayout.setClickable(false);
		lifeLayout.setClickable(false);
		getImformationList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "惠生活主页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "惠生活主页");
	}

	// 获取分类信息
	private void getClassify() {
		// Kept in a field so both callbacks can dismiss it.
		dialog = ProgressDialog.show(MutualLifeMainActivity.this, "",
				"正在加载列表数据...");
		HttpUtils httpUtils = new HttpUtils();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Sent with an empty parameter map, so only appkey and sign are added to the URL.
		String url = MutualLifeUtil
				.getSignedUrl(
						"http://api.dianping.com/v1/metadata/get_categories_with_businesses?",
						paramMap);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				if (dialog != null) {
					dialog.dismiss();
				}
				String result = objectResponseInfo.result;
				classfyList = MutualLifeUtil.getInstance().parseClassify(result);
				if (ListUtils.isEmpty(classfyList)) {
					Constant.showToast(getApplicationContext(), "获取分类失败", 1000);
				} else {
					// Inserted at index 0 of the cached list, so picking it maps back to an empty
					// classifyName.
					classfyList.add(0, "全部分类");
					classAdapter = new MutualLifeClassifyAdapter(classfyList,
							MutualLifeMainActivity.this, oldClassfyIndex);
					classifyListView.setAdapter(classAdapter);
					septumLayout.setVisibility(View.VISIBLE);
					classifyListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Constant.showToast(getApplicationContext(), "获取信息失败", 1000);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	public void getImformationList() {
		HttpUtils httpUtils = new HttpUtils();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Coordinates are read from shared preferences again on every request, with empty strings
		// as the default.
		latitude = AppShare.getSp("systemInfo").getString("latitude", "");
		longitude = AppShare.getSp("systemInfo").getString("longitude", "");
		paramMap.put("latitude", latitude);
		paramMap.put("longitude", longitude);
		paramMap.put("has_coupon", has_coupon);
		paramMap.put("has_deal", has_deal);
		paramMap.put("page", page + "");
		// radius and category are added only when set, so the signature covers exactly the keys
		// that are sent.
		if (!StringUtils.isEmpty(radius)) {
			paramMap.put("radius", radius + "");
		}
		if (!StringUtils.isEmpty(classifyName)) {
			paramMap.put("category", classifyName);
		}
		// limit 20 matches the page-size check below that decides whether another page can be
		// loaded.
		paramMap.put("sort", "7");
		paramMap.put("limit", "20");
		String url = MutualLifeUtil.getSignedUrl(
				"http://api.dianping.com/v1/business/find_businesses?",
				paramMap);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> objectResponseInfo) {
				nearbyLayout.setClickable(true);
				lifeLayout.setClickable(true);
				String result = objectResponseInfo.result;

				ArrayList<MutualLifeEntity> loadList = MutualLifeUtil
						.getInstance().parseBussinessImformation(result);

				// An empty or unparseable result on a refresh hides the list and shows a message;
				// on load-more it only stops further paging.
				if (ListUtils.isEmpty(loadList)) {
					if (isRefresh) {
						dissLoadingProgress("暂无信息");
						informationListview.stopRefresh();
						informationListview.setVisibility(View.GONE);
					} else {
						informationListview.setPullLoadEnable(false);
					}
				} else {
					// A short page is treated as the last one: 13 results turns pull-to-load off,
					// while exactly 20 keeps it on.
					if (ListUtils.getSize(loadList) < 20) {
						informationListview.setPullLoadEnable(false);
					} else {
						informationListview.setPullLoadEnable(true);
					}
					if (isRefresh) {
						adapter = new MutualLifeAdapter(loadList,
								getApplicationContext());
						informationListview.setAdapter(adapter);
						dissLoadingProgress();
						informationListview.stopRefresh();
						informationListview.setVisibility(View.VISIBLE);

					} else {
						// adapter is null if onRefresh reset it before this load-more response
						// arrived, and then the loaded page is not added.
						if (adapter != null) {
							adapter.addData(loadList);
						}
						informationListview.stopLoadMore();
					}

				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page; refresh requests stay at page 1.
				if (!isRefresh) {
					page = page - 1;
				}
				informationListview.stopLoadMore();
				informationListview.stopRefresh();
				dissLoadingProgress("暂无数据");
			}
		});
	}

	@Override
	public void onRefresh() {
		// Keeps the current filters and restarts from page 1; the list stays hidden until a
		// successful response shows it again.
		page = 1;
		isRefresh = true;
		adapter = null;
		informationListview.setVisibility(View.GONE);
		getImformationList();
	}

	@Override
	public void onLoadMore() {
		// If the request fails, getImformationList takes this increment back.
		page = page + 1;
		isRefresh = false;
		getImformationList();
	}

}
