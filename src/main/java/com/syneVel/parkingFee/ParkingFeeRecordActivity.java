/*
 * Shows a paged list of parking-fee payment records fetched from the server URL stored under
 * corpInfo. initData and onRefresh reset the offset to 0 and set firstLoad, so the reply replaces
 * the list with a new adapter. onLoadMore moves the offset on by 20 and clears firstLoad, so the
 * reply is appended to the existing adapter. Each failure path of a load-more moves the offset
 * back by 20, so the same page is requested again next time. A page shorter than 20 items turns
 * load-more off.
 */
package com.syneVel.parkingFee;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.OrderEntity;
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

public class ParkingFeeRecordActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private TextView titleText;
	private RelativeLayout backLayout;
	private XListView listView;

	ParkingFeeRecordAdapter adapter;
	/**
	 * Offset of the first record requested: 0 for the first page, then 20, 40 and so on as pages
	 * are appended.
	 */
	private int locationCount = 0;
	/**
	 * True while the request in flight is a first load or refresh, false for a load-more; the
	 * response handlers read it to choose between replacing and appending.
	 */
	private boolean firstLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fee_record_layout);
	}

	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		backLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		listView = (XListView) findViewById(R.id.fee_record_listview);
	}

	@Override
	protected void initData() {
		titleText.setText("缴停车费记录");
		firstLoad = true;
		locationCount = 0;
		this.showLoadingProgress();
		this.loadData(locationCount);
	}

	@Override
	protected void setListener() {
		backLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "缴停车费记录页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "缴停车费记录页");
	}

	@Override
	public void onRefresh() {
		firstLoad = true;
		locationCount = 0;
		this.loadData(locationCount);
	}

	@Override
	public void onLoadMore() {
		firstLoad = false;
		// Moves to the next page of 20; for example, after the first page the offset goes from 0
		// to 20, and a failed request sets it back to 0.
		locationCount += Integer.valueOf("20");
		this.loadData(locationCount);
	}

	/**
	 * 加载数据
	 */
	private void loadData(int locationCount) {
		// The base URL comes from the corpInfo shared preferences; if it is absent, the empty
		// default leaves only the path.
		String remoteUrl = AppShare.getSp("corpInfo").getString("url",
				"");
		remoteUrl = remoteUrl + "/rest_garden/get_car_pay_log";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		// location_count is the offset and count is the page size; the size must stay 20 to match
		// the step in onLoadMore and the rollbacks.
		params.addBodyParameter("location_count", String.valueOf(locationCount));
		params.addBodyParameter("count", "20");
		httpUtils.send(HttpRequest.HttpMethod.POST, remoteUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The parser returns null for an empty or unparseable reply, or for one
						// without a state field; showParkingRecordData handles that as no data.
						Bundle bundle = ParkingFeeUtil.getInstance()
								.getJsonToFeeRecordList(result);
						showParkingRecordData(bundle);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure stops the refresh or load-more indicator and the
						// progress dialog.
						Constant.showNetToast(R.string.net_connect_msg,
								getBaseContext());
						dissLoadingProgress(R.string.out_time_error);
						if (firstLoad) {
							listView.stopRefresh();
						} else {
							// Qualified so it changes the field, not the loadData parameter of the
							// same name.
							ParkingFeeRecordActivity.this.locationCount -= 20;
							listView.stopLoadMore();
						}
					}
				});
	}

	/**
	 * 显示UI
	 * 
	 * @param bundle
	 */
	@SuppressWarnings("unchecked")
	private void showParkingRecordData(Bundle bundle) {
		if (bundle == null) {
			if (firstLoad) {
				dissLoadingProgress("暂无内容");
				listView.stopRefresh();
			} else {
				locationCount -= 20;
				listView.stopLoadMore();
			}
		} else {
			// The unboxing relies on getJsonToFeeRecordList always storing state in any non-null
			// bundle it returns.
			boolean state = (Boolean) bundle.get("state");
			if (state) {
				// 成功查询
				ArrayList<OrderEntity> orderList = (ArrayList<OrderEntity>) bundle
						.getSerializable("order_list");
				// A full page of 20 means more may exist; a shorter page, including an empty or
				// null list, disables pull-to-load-more.
				if (ListUtils.getSize(orderList) < 20) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
				if (firstLoad) {
					// 第一次加载数据
					if (ListUtils.isEmpty(orderList)) {
						// 数据为空
						dissLoadingProgress("暂无内容");
						listView.stopRefresh();
					} else {
						// A refresh builds a new adapter over the returned list, which drops the
						// pages loaded before.
						adapter = new ParkingFeeRecordAdapter(
								getBaseContext(), orderList);
						listView.setAdapter(adapter);
						dissLoadingProgress();
						listView.stopRefresh();
					}
				} else {
					// 上拉加载更多数据
					if (!ListUtils.isEmpty(orderList) && adapter != null) {
						adapter.addData(orderList);
					}
					listView.stopLoadMore();
				}
			} else {
				// 失败查询
				if (firstLoad) {
					dissLoadingProgress("暂无内容");
					listView.stopRefresh();
				} else {
					locationCount -= 20;
					listView.stopLoadMore();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The title bar's left area closes the screen.
		case R.id.pub_common_titlebar_left:
			this.finish();
			break;
		}
	}
}
