/*
 * Shows the signed-in user's community orders in a paged pull-to-refresh list that can be filtered
 * by status. Each load runs an OrderData task on the shared thread pool and posts the result back
 * to the handler on the main thread. The handler either builds a new AllOrderAdapter for a first
 * page or appends to the existing one for a further page. firstLoad, currentCount and loadSeq are
 * shared between the UI callbacks and the tasks. Each task copies them when it is built, so a
 * callback must set them before creating the task.
 */
package com.syneVel.property.personInfo.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.OrderEntity;
import com.lc.R;
import com.landerex.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import utils.IntentUtil;
import utils.ListUtils;
import utils.NetState;

import view.pulltorefresh.XListView;

public class AllOrderActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{
	private RelativeLayout comebackLayout,allOrderLayout;
	private TextView titleText,rightText;
	private XListView mListView;
	private RadioGroup radioGroup;
	private AllOrderAdapter adapter;
	private List<HashMap<String, String>> data;
	/**
	 * status is the server filter code, with "" for all orders; corpId is read from shared
	 * preferences in initData.
	 */
	private String status="",corpId;
	private boolean firstLoad = false; //是不是第一次加载
	/**
	 * Generation counter for first-page loads, used to drop replies from requests that a newer
	 * refresh or filter change has replaced.
	 */
	private int loadSeq = 0;
	private static final int ORDERDATA = 0x1;
	private static final int CANCELORDER = 0x2;
	/**
	 * currentCount is the offset of the page being requested; count is the page size sent with
	 * every request.
	 */
	private int currentCount,count = 20;
	private static final int REQUESTCODE = 0x1;
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			boolean first = msg.getData().getBoolean("firstLoad");
			// Load-more tasks do not bump loadSeq, so they carry the current generation. Example:
			// a refresh is tagged seq 3, then a filter change makes it 4; the seq-3 reply arrives
			// later and is discarded, stopping only a load-more spinner.
			if (msg.what == ORDERDATA && msg.getData().getInt("seq") != loadSeq) {
				if (!first) {
					mListView.stopLoadMore();
				}
				return;
			}
			switch (msg.arg1) {
			case 0:
				switch (msg.what) {
				case ORDERDATA:
					Bundle b = (Bundle) msg.obj;
					// A null Bundle means no data; the request's firstLoad decides whether a refresh or a
					// load-more spinner has to be stopped.
					if (b == null){
						if(first){
							dissLoadingProgress("暂无内容",R.drawable.no_datascart);
							mListView.stopRefresh();
						}else{
							mListView.stopLoadMore();
						}
						return;
					}
					ArrayList<OrderEntity> orderList = (ArrayList<OrderEntity>) b.getSerializable("list");
					// A page shorter than count means there is nothing further. For example, 13
					// orders against a count of 20 disables pull-to-load, while exactly 20 keeps
					// it on.
					if(ListUtils.getSize(orderList)<count){
						mListView.setPullLoadEnable(false);
					}else{
						mListView.setPullLoadEnable(true);
					}
					if (first) {
						if (ListUtils.isEmpty(orderList)){
							dissLoadingProgress("暂无小区即送订单",R.drawable.no_datascart);
						}else{
							// A first page replaces the adapter outright, so a refresh or filter
							// change never mixes in rows from the earlier list.
							adapter = new AllOrderAdapter(AllOrderActivity.this,orderList);
							mListView.setAdapter(adapter);
							dissLoadingProgress();
						}
						mListView.stopRefresh();
					} else {
						if(!ListUtils.isEmpty(orderList)){
							adapter.addData(orderList);
							adapter.notifyDataSetChanged();
						}
						mListView.stopLoadMore();
					}
					break;

				case CANCELORDER:
					Bundle bundle = (Bundle)msg.obj;
					if (bundle.getBoolean("state")) {
						Constant.pubToastTrue(bundle.getString("msg"), AllOrderActivity.this);
					} else {
						Constant.showToast(getApplicationContext(), bundle.getString("errMsg"), Toast.LENGTH_SHORT);
					}
					// After a cancel result, the list is reloaded using whatever firstLoad and
					// currentCount currently hold.
					Constant.THREAD_POOL_EXECUTOR.execute(new OrderData());
					break;
				}
				break;
			// arg1 values 1 to 3 come from the exceptions caught in OrderData.run.
			default:
				dissLoadingProgress(R.string.out_time_error);
				if (msg.what == ORDERDATA) {
					if (first) {
						mListView.stopRefresh();
					} else {
						mListView.stopLoadMore();
						// Rolls back the offset that onLoadMore advanced, so the next pull asks
						// for the same page again. For example, 40 goes back to 20. This only
						// lines up while the 20 in onLoadMore equals count.
						currentCount = currentCount - count;
					}
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_all_order_layout);
	}
	
	@Override
	protected void findView() {	
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_left_layout);
		titleText = (TextView) findViewById(R.id.pub_grey_head_center_text);
		allOrderLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_right_layout);
		rightText = (TextView) findViewById(R.id.pub_grey_head_right_text);
		radioGroup = (RadioGroup) findViewById(R.id.all_order_radioGroup);
		mListView = (XListView) findViewById(R.id.property_all_order_layout_main_expandable_list_view);
	}
	
	@Override
	protected void initData() {
		titleText.setText(R.string.myorder_community_text);
		rightText.setText("全部");
		loadStateData();
		corpId = AppShare.getSp("corpInfo").getString("corpId", "");
	}
	@Override
	protected void onStart() {
		// Runs on every start, including a return from the detail screen, so the list is always
		// reloaded from offset 0.
		firstLoad = true;
		currentCount = 0;
		showLoadingProgress();
		Constant.THREAD_POOL_EXECUTOR.execute(new OrderData());
		super.onStart();
	}
	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		allOrderLayout.setOnClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(itemClickListener);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"小区即送订单列表页");	
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"小区即送订单列表页");	
	}
	
	@Override
	public void onRefresh() {
		firstLoad = true;
		currentCount = 0;
		Constant.THREAD_POOL_EXECUTOR.execute(new OrderData());
	}
	@Override
	public void onLoadMore() {
		firstLoad = false;
		currentCount = currentCount + 20;
		Constant.THREAD_POOL_EXECUTOR.execute(new OrderData());
	}
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			// Looks up the row at index + 1. The instanceof check ignores any position that does
			// not hold an OrderEntity.
			int position = index + 1;
			if (parent.getItemAtPosition(position) instanceof OrderEntity) {
				if (NetState.isConnectInternet(getApplicationContext())) {
					
					OrderEntity entity = (OrderEntity) parent.getItemAtPosition(position);
					BasicNameValuePair option = new BasicNameValuePair("order_sn", entity.getOrder_sn());
					BasicNameValuePair option1 = new BasicNameValuePair("order_id", entity.getOrder_id());
					// The detail screen gets order_sn and order_id as extras. If it returns
					// RESULT_OK, onActivityResult closes this list as well.
					IntentUtil.startActivityForResult(AllOrderActivity.this, OrderDetailActivity.class, REQUESTCODE, option,option1);
				} else {
					Constant.showToast(getApplicationContext(), "网络连接异常", 1000);
				}
			}
		}

	};
	
	RadioGroup.OnCheckedChangeListener checkedChangeListener  = new RadioGroup.OnCheckedChangeListener() {	
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The radio ids map to filter codes 1, 2, 4 and 8. An unmatched id keeps the previous
			// status but still reloads from the first page.
			if(checkedId == R.id.order_state_1){
				status = "1";
			}else if (checkedId == R.id.order_state_2) {
				status = "2";
			}else if (checkedId == R.id.order_state_3) {
				status = "4";
			}else if (checkedId == R.id.order_state_4) {
				status = "8";
			}
			firstLoad = true;
			currentCount = 0;
			Constant.THREAD_POOL_EXECUTOR.execute(new OrderData());
		}
	};
	/**
	 * Builds its Message on the creating thread; currentCount is taken when it is built, while
	 * status and corpId are read only when run executes, so they reflect values at that time.
	 */
	private class OrderData implements Runnable{
		private Message msg;
		private final int offset;
		public OrderData() {
			
			// The Message and its request data are built in the constructor on the calling thread,
			// so the handler gets back the firstLoad and seq that were current when the task was
			// created.
			this.msg = handler.obtainMessage();
			this.msg.what = ORDERDATA;
			if (firstLoad) {
				// Only first-page loads start a new generation; load-more requests reuse it so
				// their replies still pass the check in the handler.
				loadSeq++;
			}
			Bundle req = new Bundle();
			req.putBoolean("firstLoad", firstLoad);
			req.putInt("seq", loadSeq);
			this.msg.setData(req);
			this.offset = currentCount;
		}
		
		@Override
		public void run() {
			// arg1 is 0 on success and 1, 2 or 3 for a protocol, I/O or JSON failure. Posting from
			// finally means every run reaches the handler and stops its spinner.
			try {
				this.msg.obj = OrderUtil.getInstance().getOrderList(Constant.getSessionId(),             //商品的所有订单列表
															Constant.getAppId(),corpId,status,offset,count);
				this.msg.arg1 = 0;
			} catch (ClientProtocolException e) {
				this.msg.arg1 = 1;
			} catch (IOException e) {
				this.msg.arg1 = 2;
			} catch (JSONException e) {
				this.msg.arg1 = 3;
			}finally{
				handler.sendMessage(msg);
				// A task posts exactly one message; its Message is released after sending, so an
				// OrderData cannot be run twice.
				this.msg = null;
			}
		}
		
	}
	
	
	/**
	 * 本地状态数据
	 */
	private void loadStateData() {
		// Pairs each display label with the same status codes that the radio group sends, with ""
		// meaning all.
		data = new ArrayList<HashMap<String,String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("state", "全部");
		map.put("status", "");
		data.add(map);
		
		HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("state", "待发货");
		map1.put("status", "1");
		data.add(map1);
		
		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("state", "已发货");
		map2.put("status", "2");
		data.add(map2);
		
		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("state", "交易完成");
		map3.put("status", "4");
		data.add(map3);
		
		HashMap<String, String> map4 = new HashMap<String, String>();
		map4.put("state", "订单取消");
		map4.put("status", "8");
		data.add(map4);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pub_grey_head_left_layout) {
			this.onBackPressed();	
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			finish();
		}
	}

}
