/*
 * Detail screen for one business. The logo passed in the intent shows at once. The sq_id is then
 * posted to the business detail endpoint, and the text fields are filled from the parsed reply.
 * The loaded entity is kept in a field and drives two actions: the phone row opens the dialer, and
 * the address row opens SeeRouteActivity with the address and coordinates. Until a load succeeds,
 * entity is null and both rows do nothing.
 */
package com.syneVel.businessCircle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.BusinessEntity;
import com.landerex.Config;
import com.lc.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 商圈商家详情：电话可拨打，地址可查看路线
 */
public class BusinessCircleDetailActivity extends BaseActivity {
	private RelativeLayout comebackBtn;
	private TextView titleText;
	private ImageView logoImg;
	private TextView nameText, telText, addressText, bussinessText, hourText, descText;
	private LinearLayout telLayout, addressLayout;
	private BusinessEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_circle_detail_layout);
	}

	@Override
	protected void findView() {
		comebackBtn = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		logoImg = (ImageView) findViewById(R.id.business_detail_logo);
		nameText = (TextView) findViewById(R.id.business_detail_name);
		telText = (TextView) findViewById(R.id.business_detail_tel);
		addressText = (TextView) findViewById(R.id.business_detail_address);
		bussinessText = (TextView) findViewById(R.id.business_detail_bussiness);
		hourText = (TextView) findViewById(R.id.business_detail_hour);
		descText = (TextView) findViewById(R.id.business_detail_desc);
		telLayout = (LinearLayout) findViewById(R.id.business_detail_tel_layout);
		addressLayout = (LinearLayout) findViewById(R.id.business_detail_address_layout);
	}

	@Override
	protected void initData() {
		titleText.setText("商家详情");
		comebackBtn.setVisibility(View.VISIBLE);
		// The list's logo address arrives with the intent, so the logo shows before the request
		// returns.
		String log = getIntent().getStringExtra("log");
		if (!StringUtils.isEmpty(log)) {
			ImageLoader.getInstance().displayImage(log, logoImg);
		}
		loadData(getIntent().getStringExtra("sq_id"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "社区商圈详细页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "社区商圈详细页");
	}

	private void loadData(String sqId) {
		showLoadingProgress();
		// Base url comes from the corpInfo preferences and the path from Config; with no stored
		// url, only the path is used.
		String url = AppShare.getSp("corpInfo").getString("url", "") + Config.GET_BUSINESS_DETAIL;
		RequestParams params = new RequestParams();
		// corp_id and community_id come from the same corpInfo store.
		params.addBodyParameter("corp_id", AppShare.getSp("corpInfo").getString("corpId", ""));
		params.addBodyParameter("community_id", AppShare.getSp("corpInfo").getString("communityId", ""));
		params.addBodyParameter("sq_id", sqId);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// Only JSONException is caught. A parse failure leaves entity unchanged and
					// ends loading with the no-content message.
					entity = BusinessCircleUtil.getInstance().getJsonToBusinessDetail(responseInfo.result);
					showData();
					dissLoadingProgress();
				} catch (JSONException e) {
					dissLoadingProgress("暂无内容");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Any request failure shows the time-out string resource.
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}

	private void showData() {
		nameText.setText(entity.getName());
		telText.setText(entity.getTel());
		addressText.setText(entity.getAddress());
		bussinessText.setText(entity.getBussiness());
		hourText.setText(entity.getBussiness_hour());
		descText.setText(entity.getDesc());
		// An empty logo in the reply keeps whatever the intent's logo already showed.
		if (!StringUtils.isEmpty(entity.getLogo())) {
			ImageLoader.getInstance().displayImage(entity.getLogo(), logoImg);
		}
	}

	@Override
	protected void setListener() {
		comebackBtn.setOnClickListener(this);
		telLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.business_detail_tel_layout && entity != null) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + entity.getTel()));
			startActivity(intent);
		} else if (id == R.id.business_detail_address_layout && entity != null) {
			Intent intent = new Intent(this, SeeRouteActivity.class);
			// SeeRouteActivity reads the address, longitude and latitude extras to show the route
			// end point.
			intent.putExtra("address", entity.getAddress());
			intent.putExtra("longitude", entity.getLongitude());
			intent.putExtra("latitude", entity.getLatitude());
			startActivity(intent);
			// Slide-in animation for the pushed screen.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
