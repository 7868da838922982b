/*
 * Shows the delivery history of one order. initData reads an OrderEntity from the launching
 * intent, shows its carrier name and waybill number, then posts the order number with the session
 * id to the express_track endpoint. On success, OrderUtil turns the reply into a map, and showData
 * either dismisses the progress with an empty or error message or installs a LogisticsAdapter.
 * initData uses the views stored by findView, so findView must run before it.
 */
package com.syneVel.ecom.setting.logistics;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.OrderEntity;
import com.syneVel.ecom.order.OrderUtil;
import com.lc.R;
import com.landerex.Constant;
import com.landerex.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import utils.MapUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**
 * @Description: 物流跟踪
 */
public class LogisticsTrackingActivity extends BaseActivity 
{
	
	private TextView title,expressNameTv,expressNumTv;
	private CustomListView listView;
	private RelativeLayout backLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_tracking_layout);
	}

	@Override
	protected void findView() 
	{
		backLayout = (RelativeLayout)findViewById(R.id.pub_common_titlebar_left);
		title = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		expressNameTv = (TextView) findViewById(R.id.logistics_tracking_expressname);
		expressNumTv = (TextView) findViewById(R.id.logistics_tracking_expressnum);
		listView = (CustomListView) findViewById(R.id.logistics_tracking_listview);
	}

	@Override
	protected void initData() 
	{
		title.setText(R.string.ecom_logistics_text);
		
		// The launching intent must carry an OrderEntity under the key "entity". Its carrier name,
		// waybill number and order number are all read from it.
		OrderEntity entity = (OrderEntity) getIntent().getSerializableExtra("entity");
		String expressName = entity.getExpress_name();
		String expressCode = entity.getExpress_code();
		
		
		expressNameTv.setText("物流："+expressName);
		expressNumTv.setText("运单号："+expressCode);
		String orderSn = entity.getOrder_sn();
		// The progress indicator is shown before the request. Each outcome in loadData and
		// showData later dismisses it, with or without a message.
		showLoadingProgress();
		loadData(orderSn);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Starts the statistics page timer. onPause ends it under the same page name, so the two
		// names must stay equal.
		StatService.onPageStart(this, "海外直供物流详细页");
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		StatService.onPageEnd(this, "海外直供物流详细页");
	}

	private void loadData(String orderSn) 
	{
		
		
		String url = "https://www.shop-api.example/api/order.php?method=express_track&rsa=YOUR_API_KEY";
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("order_sn", orderSn);
		
		// The POST runs asynchronously, and the list is filled only from its callbacks.
		httpUtils.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				String result = responseInfo.result;
				try {
					HashMap<String, Object> map = OrderUtil.getInstance().getJsonToLogisticsInfo(result);
					showData(map);
				} catch (JSONException e) 
				{
					// A reply that cannot be parsed is reported with the timeout message string.
					dissLoadingProgress(R.string.net_connect_outtime);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg)
			{
				// A network failure shows a toast and also dismisses the progress with the error
				// string.
				Constant.showNetToast(R.string.net_connect_msg,getBaseContext());
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}

	/**
	 * The map is expected to hold a Boolean under "state". When it is true the entries are under
	 * "list"; when false the message is under "errMsg".
	 */
	private void showData(HashMap<String, Object> map)
	{
		// The first call dismisses the progress without a message. The empty and error branches
		// below dismiss it again, this time with text.
		dissLoadingProgress();
		if (MapUtils.isEmpty(map)) {
			dissLoadingProgress("暂无内容");
		}else {
			// Unboxing this value requires "state" to be present whenever the map is not empty.
			boolean state = (Boolean) map.get("state");
			if (state) 
			{
				ArrayList<LogisticsTrackingEntity> list = (ArrayList<LogisticsTrackingEntity>)map.get("list");
				
				if (list.isEmpty()) {
					dissLoadingProgress("暂无数据");
				}else {
					LogisticsAdapter adapter = new LogisticsAdapter(getBaseContext(),list);
					listView.setAdapter(adapter);
				}
			}else {
				String errMsg = (String) map.get("errMsg");
				dissLoadingProgress(errMsg);
			}
		}
	}

	@Override
	protected void setListener()
	{
		backLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		// The title bar's left area closes the page.
		switch (v.getId()) {
		case R.id.pub_common_titlebar_left:
			finish();
			break;

		default:
			break;
		}
	}

}
