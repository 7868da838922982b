/*
 * Shows a paged list of orders for the status passed in the intent, and opens logistics tracking
 * for a tapped order. Each load runs an OrderData task on the shared thread pool, which calls
 * OrderUtil.getOrderList and posts the Bundle or an error code to handler. On the UI thread,
 * handler ends the refresh or load-more spinner, builds or extends the adapter and decides whether
 * paging stays enabled. The fields locationCount and firstLoad are shared by the listener
 * callbacks, the background task and handler, so they have to be set before a task is submitted.
 */
package com.syneVel.ecom.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.OrderEntity;
import com.lc.R;
import com.landerex.Constant;
import com.syneVel.ecom.setting.logistics.LogisticsTrackingActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.ListUtils;
import utils.StringUtils;

import view.pulltorefresh.XListView;

/**
 * 海外直供订单列表, 按状态(status)显示, 点击订单查看物流
 */
public class AllOrderActivity extends BaseActivity implements XListView.IXListViewListener {
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private XListView listView;
	private OrderAdapter adapter;

	/**
	 * Taken from the "status" intent extra in initData and sent unchanged with every page request.
	 */
	private String status = "";
	/**
	 * Row offset of the next request. It rises by count on each load-more and is rolled back when
	 * that request fails, e.g. 0, then 20, then back to 0 if the second page errors.
	 */
	private int locationCount = 0;
	/**
	 * Page size. A page with fewer rows than this disables further load-more.
	 */
	private int count = 20;
	/**
	 * True for the initial load and pull-to-refresh, false for load-more. Handler uses it to pick
	 * which spinner to stop and whether to replace or append the adapter data.
	 */
	private boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_all_order_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		listView = (XListView) findViewById(R.id.ecom_all_order_listview);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		status = StringUtils.getNoEmpty(intent.getStringExtra("status"));
		titleText.setText(StringUtils.getNoEmpty(intent.getStringExtra("title")));
		// Paging stays off until a first page comes back with a full count of rows.
		listView.setPullLoadEnable(false);
		showLoadingProgress();
		// The task runs off the UI thread, and its result comes back through handler.
		Constant.THREAD_POOL_EXECUTOR.execute(new OrderData());
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter is only assigned once a non-empty first page arrives, so item clicks
				// rely on that load having succeeded.
				OrderEntity entity = (OrderEntity) adapter.getItem(position);
				Intent intent = new Intent(AllOrderActivity.this, LogisticsTrackingActivity.class);
				intent.putExtra("entity", entity);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供订单列表页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供订单列表页");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pub_common_titlebar_left) {
			finish();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from offset 0 and, through firstLoad, makes handler replace the
		// adapter instead of appending to it.
		firstLoad = true;
		locationCount = 0;
		Constant.THREAD_POOL_EXECUTOR.execute(new OrderData());
	}

	@Override
	public void onLoadMore() {
		firstLoad = false;
		// The offset is advanced before the task is submitted because OrderData reads it when it
		// executes.
		locationCount += count;
		Constant.THREAD_POOL_EXECUTOR.execute(new OrderData());
	}

	private class OrderData implements Runnable {
		/**
		 * The Message is obtained when the task object is created, so each task owns one message
		 * and sends it once.
		 */
		private Message msg = handler.obtainMessage();

		@Override
		public void run() {
			try {
				msg.obj = OrderUtil.getInstance().getOrderList(Constant.getSessionId(), status, locationCount, count);
				// arg1 codes are 0 for success, 1 for a protocol error, 2 for an I/O error and 3
				// for malformed JSON. Handler treats every non-zero value the same way.
				msg.arg1 = 0;
			} catch (ClientProtocolException e) {
				msg.arg1 = 1;
			} catch (IOException e) {
				msg.arg1 = 2;
			} catch (JSONException e) {
				msg.arg1 = 3;
			} finally {
				// Sending in finally means handler gets a reply even after an exception, so the
				// list spinner is still stopped.
				handler.sendMessage(msg);
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops whichever list indicator matches the request kind before any result checks, so
			// every return path below leaves the list idle.
			if (firstLoad) {
				listView.stopRefresh();
			} else {
				listView.stopLoadMore();
			}
			if (msg.arg1 != 0) {
				// A failed load-more gives back its offset, so the next attempt asks for the same
				// page again.
				if (!firstLoad) {
					locationCount -= count;
				}
				dissLoadingProgress(R.string.out_time_error);
				return;
			}
			Bundle bundle = (Bundle) msg.obj;
			// A null bundle means the server returned an empty body. During load-more these errors
			// are dropped without a message because the list already shows data.
			if (bundle == null || !bundle.getBoolean("state")) {
				if (firstLoad) {
					dissLoadingProgress(bundle == null ? "暂无内容" : bundle.getString("errMsg"));
				}
				return;
			}
			ArrayList<OrderEntity> list = (ArrayList<OrderEntity>) bundle.getSerializable("list");
			// Example: with count 20, a page of 20 rows keeps load-more on and a page of 7 rows
			// turns it off.
			listView.setPullLoadEnable(ListUtils.getSize(list) >= count);
			if (firstLoad) {
				if (ListUtils.isEmpty(list)) {
					dissLoadingProgress("暂无订单");
				} else {
					// A first page builds a new adapter around the returned list, discarding rows
					// from any earlier pages.
					adapter = new OrderAdapter(list);
					listView.setAdapter(adapter);
					dissLoadingProgress();
				}
			} else if (!ListUtils.isEmpty(list)) {
				// addData appends into the same list object the adapter was built with.
				adapter.addData(list);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Adapter that holds the list it was given directly, so addData grows that list in place.
	 */
	private class OrderAdapter extends BaseAdapter {
		private ArrayList<OrderEntity> list;

		public OrderAdapter(ArrayList<OrderEntity> list) {
			this.list = list;
		}

		public void addData(ArrayList<OrderEntity> data) {
			list.addAll(data);
		}

		@Override
		public int getCount() {
			return ListUtils.getSize(list);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Each row is inflated once, then reused through the ViewHolder stored in its tag
				// when the list recycles convertView.
				convertView = LayoutInflater.from(AllOrderActivity.this).inflate(R.layout.ecom_all_order_item, null);
				holder.orderSn = (TextView) convertView.findViewById(R.id.ecom_order_item_sn);
				holder.store = (TextView) convertView.findViewById(R.id.ecom_order_item_store);
				holder.time = (TextView) convertView.findViewById(R.id.ecom_order_item_time);
				holder.amount = (TextView) convertView.findViewById(R.id.ecom_order_item_amount);
				holder.state = (TextView) convertView.findViewById(R.id.ecom_order_item_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderEntity entity = list.get(position);
			holder.orderSn.setText("订单号：" + entity.getOrder_sn());
			holder.store.setText(StringUtils.getNoEmpty(entity.getStore_name()));
			holder.time.setText(StringUtils.getNoEmpty(entity.getOrder_time()));
			// Builds a summary line such as 共3件商品  合计：￥99.00 from the count and amount strings
			// exactly as received.
			holder.amount.setText("共" + entity.getCount() + "件商品  合计：￥" + entity.getOrder_amount());
			holder.state.setText(StringUtils.getNoEmpty(entity.getStatus_desc()));
			return convertView;
		}
	}

	private class ViewHolder {
		TextView orderSn, store, time, amount, state;
	}
}
