/*
 * Lists the current user's house addresses for the corp and community stored in the "corpInfo"
 * preferences and can return the tapped one to the caller. initData hides the add and right-hand
 * buttons, reads the ids and the isModify extra, then calls loadData. loadData shows the loading
 * view and, only with a connection, posts to the get_my_house_address endpoint. The response is
 * parsed by PropertyMainUtil.getReceiverAddressJsonResult, and a non-empty list fills a
 * SelectAddressAdapter. Every other outcome ends the loading view with a message.
 */
package com.syneVel.property.main;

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
import com.entity.ReceiverEntity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;

import utils.ListUtils;
import utils.NetState;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * 选择收货地址界面
 * 
 */
public class SelectAddressActivity extends BaseActivity {
	private ListView listView;// 地址列表
	private LinearLayout addLayout;// 添加按钮
	private RelativeLayout backLayout;// 返回按钮
	private RelativeLayout rightButton;//右边按钮
	private TextView titleText;// 标题
	private String communityId;
	private String corpId;
	/**
	 * When false, tapping a row does nothing, so the list is view-only. A missing Intent extra
	 * keeps it true.
	 */
	private boolean isModify = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_receiver_address_listview);
	}

	@Override
	public void onClick(View v) {
		// Only the back area is handled. The add and right-hand buttons are registered too but are
		// hidden in initData, and any other id falls through.
		switch (v.getId()) {
		case R.id.comebackLayout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		backLayout = (RelativeLayout) findViewById(R.id.comebackLayout);
		titleText = (TextView) findViewById(R.id.title_text);
		listView = (ListView) findViewById(R.id.property_receiver_address_listview_receiver);
		addLayout=(LinearLayout) findViewById(R.id.property_receiver_address_add_layout);
		rightButton=(RelativeLayout) findViewById(R.id.commitlayout);
	}

	@Override
	protected void initData() {
		titleText.setText("家庭地址");
		addLayout.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		communityId = AppShare.getSp("corpInfo").getString("communityId", "");
		corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		isModify = this.getIntent().getBooleanExtra("isModify", true);
		loadData();
	}

	private void loadData() {
		showLoadingProgress();
		// Without a connection no request is sent, and the loading view ends with the timeout
		// text.
		if (NetState.isConnectInternet(this.getBaseContext())) {
			getReiceverInfo();
		} else {
			dissLoadingProgress(R.string.out_time_error);
		}
	}

	@Override
	protected void setListener() {
		backLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		listView.setOnItemClickListener(onItemClickListener);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "小区即送地址列表页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "小区即送地址列表页");
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (isModify) {
				ReceiverEntity entity = (ReceiverEntity) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				// The caller receives the name, the address and the owner's mobile under the keys
				// owner_name, address and tel.
				intent.putExtra("owner_name", entity.getOwner_name());
				intent.putExtra("address", entity.getAddress());
				intent.putExtra("tel", entity.getOwner_mobile());
				setResult(RESULT_OK, intent);
				// The transition is set before finish so it applies to the closing animation.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				finish();
			}
		}
	};

	/**获取收货地址**/
	private void getReiceverInfo(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("app_id",Constant.getAppId());
		params.addBodyParameter("corp_id",corpId);
		params.addBodyParameter("community_id",communityId);
		String url=AppShare.getSp("corpInfo").getString("url", "");
		url=url+"/rest_garden/get_my_house_address";
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> resp) {
					String json = resp.result;
					Bundle bundle = PropertyMainUtil.getReceiverAddressJsonResult(json);
					// A null bundle, a false state and an empty list all end with the same "no
					// content" message. Only a non-empty list is shown.
					if(bundle == null){
						dissLoadingProgress("暂无内容");
					}else{
						boolean state = bundle.getBoolean("state");
						if(state){
							ArrayList<ReceiverEntity> receivers = (ArrayList<ReceiverEntity>) bundle.getSerializable("receivers");
							if(ListUtils.isEmpty(receivers)){
								dissLoadingProgress("暂无内容");
							}else{
								SelectAddressAdapter adapter = new SelectAddressAdapter(SelectAddressActivity.this, receivers);
								listView.setAdapter(adapter);
								dissLoadingProgress();
							}
						}else{
							dissLoadingProgress("暂无内容");
						}
					}
				}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Any request failure ends loading with the connection-timeout string resource.
				dissLoadingProgress(R.string.net_connect_outtime);
			}
		});
	}

}
