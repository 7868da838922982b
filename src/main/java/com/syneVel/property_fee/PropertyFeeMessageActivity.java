/*
 * Fetches the property-fee messages for the corp and house ids passed in the launching intent and
 * lists them with PropertyFeeMessageAdapter. PropertyFeeUtil parses each response into a Bundle,
 * and the content is used only when both its bSession and state flags are true. Tapping a message
 * posts a mark-as-read request. On success it calls the shared notice receiver, returns the entity
 * from the response as the RESULT_OK data and closes the screen. initData shows the loading
 * progress before the list request, and every outcome of that request dismisses it, with a message
 * whenever no list is shown.
 */
package com.syneVel.property_fee;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.PropertyFeeMessageEntity;
import com.syneVel.main.MainPageUtil;
import com.syneVel.main.Receiver.IntefaceNoticeReceiver;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;

import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class PropertyFeeMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private TextView titleText;
	private RelativeLayout comeBackLayout;
	private ListView messageListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_message);
	}
	
	@Override
	protected void findView() {
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		comeBackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		messageListView = (ListView) findViewById(R.id.property_message_listview);
	}
	
	@Override
	protected void initData() {
		// Uses titleText, so findView must already have run.
		titleText.setText(R.string.property_message);
		showLoadingProgress();
		loadPropertyFeeMessage();
	}
	
	@Override
	protected void setListener() {
		comeBackLayout.setOnClickListener(this);
		messageListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and page end are reported under the same label in onResume and onPause, so
		// the two can be paired.
		StatService.onPageStart(this, "缴物业费消息列表");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "缴物业费消息列表");
	}
	
	private boolean hasLimit() {
		String corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		String communityId = AppShare.getSp("corpId").getString("communityId", "");
		return MainPageUtil.getLimit(corpId, communityId);
	}
	
	private void loadPropertyFeeMessage() {
		HttpUtils httpUtils = new HttpUtils();
		Intent intent = getIntent();
		String corpId = intent.getStringExtra("corpId");
		String houseId = intent.getStringExtra("houseId");
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("type", "property");
		params.addBodyParameter("house_id", houseId);
		params.addBodyParameter("app_id", Constant.getAppId());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.app-host.example/rest_user/get_message_list", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dissLoadingProgress("网络连接失败,请重新尝试!");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Bundle bundle = PropertyFeeUtil.getJsonForPropertyMessage(result);
				if(bundle != null) {
					boolean bSession = bundle.getBoolean("bSession");
					boolean state = bundle.getBoolean("state");
					// A session failure and a false state are shown the same way as an unparseable
					// response: with the no-payment-information message.
					if(bSession && state) {
						ArrayList<PropertyFeeMessageEntity> propertyFeeNoticeList = (ArrayList<PropertyFeeMessageEntity>) bundle.getSerializable("propertyMessageList");
						// The application context is enough here because the adapter uses it only
						// to obtain a LayoutInflater.
						messageListView.setAdapter(new PropertyFeeMessageAdapter(getApplicationContext(),propertyFeeNoticeList));
						dissLoadingProgress();
					} else {
						dissLoadingProgress("暂无缴费信息");
					}
				}else {
					dissLoadingProgress("暂无缴费信息");
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.pub_common_titlebar_left) {
			finish();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is the PropertyFeeMessageEntity at that position in the adapter's list. Only a
		// non-null entry sends the read request.
		PropertyFeeMessageEntity entity = (PropertyFeeMessageEntity) parent.getItemAtPosition(position);
		if(entity != null) {
			setReaded(entity.getRow_id());
		}
	}
	
	/**
	 * 点击一条缴物管消息就去标记为已读信息
	 */
	private void setReaded(String rowId) {       
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("row_id", rowId);
		params.addBodyParameter("session_id", Constant.getSessionId());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.app-host.example/rest_user/get_system_content", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Bundle bundle = PropertyFeeUtil.getJsonForSetReadedResult(result);
				// Only a parsed bundle with both flags true counts as success. In that case the
				// receiver's single instance is notified before the result is set and the activity
				// finishes. Otherwise, and on network failure, the screen stays open and
				// unchanged.
				if(bundle != null && bundle.getBoolean("bSession") && bundle.getBoolean("state")) {
					IntefaceNoticeReceiver noticeReceiver = IntefaceNoticeReceiver.getInstance();
					noticeReceiver.doNoticeMethod();
					PropertyFeeMessageEntity entity = (PropertyFeeMessageEntity) bundle.getSerializable("entity");
					Intent intent = new Intent();
					intent.putExtra("entity", entity);
					// The caller receives the entity parsed from this response under the key
					// entity, not the tapped list item.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
