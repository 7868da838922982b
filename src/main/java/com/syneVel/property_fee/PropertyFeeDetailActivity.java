/*
 * Shows the fee items for one house. initData reads corpId, houseId and rowIds from the intent
 * and, when online, shows loading progress and calls loadPropertyFeeDetail. That POSTs the session
 * and these ids to the corporation base URL kept in shared preferences under "corpInfo", plus
 * "/pu_charge/getFeeinfos". PropertyFeeUtil.getJsonForFeeDetail turns the reply into a Bundle. A
 * valid reply puts its cost list into a PropertyFeeDetailAdapter on the list view; any other
 * outcome closes the progress with a no-data or timeout message.
 */
package com.syneVel.property_fee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.CostEntity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;

import utils.NetState;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

// 物业-缴费-详情
public class PropertyFeeDetailActivity extends BaseActivity {

	private TextView titleText;
	private RelativeLayout comebackLayout;
	private ListView myListView;
	private String houseId = "";
	private String corpId;
	
	/**
	 * The "" default is replaced in initData by the intent extra, which is null when the caller
	 * did not supply "rowIds".
	 */
	String rowIds="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fookiiapp_propertycost_detail_list);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_left_layout);
		titleText = (TextView) findViewById(R.id.pub_grey_head_center_text);
		myListView = (ListView) findViewById(R.id.propertycost_detail_list_mylistview);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		corpId = intent.getStringExtra("corpId");
		houseId = intent.getStringExtra("houseId");
		rowIds = intent.getStringExtra("rowIds");
		titleText.setText("本月费用");
		// When offline, no request is made and no progress is shown; the list stays empty after
		// the toast.
		if (NetState.isConnectInternet(getBaseContext())) {
			showLoadingProgress();
			loadPropertyFeeDetail();
		} else {
			Constant.showToast(getBaseContext(), "亲，网络断了，请检查网络设置",
					1000);
		}
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.pub_grey_head_left_layout) {
			finish();
		}
	}

	// 统计页面启动
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "缴物业费详细页");
	}

	// 统计页面结束
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "缴物业费详细页");
	}

	private void loadPropertyFeeDetail() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("house_id", houseId);
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("row_ids",rowIds);

		// Without a stored "url", the base is "" and the request goes to the bare path
		// "/pu_charge/getFeeinfos".
		String url = AppShare.getSp("corpInfo").getString("url", "");
		url += "/pu_charge/getFeeinfos";

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String string = responseInfo.result;
						Bundle bundle = PropertyFeeUtil
								.getJsonForFeeDetail(string);
						// A null parse result is treated the same as a failed reply: the loading
						// view closes with "暂无数据".
						if (bundle == null) {
							dissLoadingProgress("暂无数据");
						} else {
							boolean bSession = bundle.getBoolean("bSession");
							boolean state = bundle.getBoolean("state");
							// Both flags must be true; a reply that is successful but flags the
							// session as invalid still shows "暂无数据".
							if (bSession && state) {
								ArrayList<CostEntity> feeDetailList = (ArrayList<CostEntity>) bundle
										.getSerializable("costList");
								PropertyFeeDetailAdapter adapter = new PropertyFeeDetailAdapter(
										feeDetailList, PropertyFeeDetailActivity.this);
								myListView.setAdapter(adapter);
								dissLoadingProgress();
							} else {
								dissLoadingProgress("暂无数据");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Every transport failure, whatever msg says, is shown with the timeout
						// string resource.
						dissLoadingProgress(R.string.out_time_error);
					}

				});
	}

}
