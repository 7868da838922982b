/*
 * Shows one order's details: recipient, address, payment type, total and product list. It loads
 * them with an AsyncTask each time the screen starts. For an order whose status code is "2", a
 * confirm-receipt button is shown. Pressing it runs ConfirmReceipt on the shared thread pool and
 * posts the result to the handler. On success the handler shows a toast and starts a fresh detail
 * load, which updates the button from the new status.
 */
package com.syneVel.property.personInfo.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.GoodsEntity;
import com.entity.OrderEntity;
import com.lc.R;
import com.landerex.Constant;
import com.view.InitListView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.xutils.BitmapUtils;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private InitListView listview;
	private RelativeLayout backLayout,progressLayout;
	private TextView titleText,username, address,payType,totalPrice;
	private Button confirmBtn;
	private String orderSn,titleName,orderState;
	private BitmapUtils bitmapUtils;
	
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only a successful request, with arg1 0, is handled; a network, protocol or JSON
			// failure posts a message that falls through without any feedback.
			switch (msg.arg1) {
			case 0:
				Bundle bundle = (Bundle)msg.obj;
				if (bundle == null) break;
				boolean state = bundle.getBoolean("state");
				if (state) {
					Constant.pubToastTrue(bundle.getString("data"), OrderDetailActivity.this);
					new GetDetailTask().execute();
				} else {
					Constant.showToast(getApplicationContext(), bundle.getString("errMsg"), Toast.LENGTH_SHORT);
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_order_detail_layout);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start keeps the details current after the screen returns to the
		// foreground.
		new GetDetailTask().execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"小区即送订单详细页");	
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"小区即送订单详细页");	
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.pub_grey_head_left_layout) {
			finish();
		} else if (id == R.id.button) {
			// isFastDoubleClick stops rapid taps from sending several confirm-receipt requests for
			// the same order.
			if (!Constant.isFastDoubleClick()) {
				Constant.THREAD_POOL_EXECUTOR.execute(new ConfirmReceipt());
			}
		}
	}

	@Override
	protected void findView() {
		progressLayout = (RelativeLayout) findViewById(R.id.property_goods_detail_progress);
		// The progress overlay stays up until GetDetailTask finishes, whether or not the load
		// succeeded.
		progressLayout.setVisibility(View.VISIBLE);
		username = (TextView) findViewById(R.id.property_order_detail_layout_username);
		address = (TextView) findViewById(R.id.property_order_detail_layout_address);
		payType = (TextView) findViewById(R.id.property_order_detail_layout_pay_type);
		totalPrice = (TextView) findViewById(R.id.property_order_detail_layout_total_price);
		listview = (InitListView) findViewById(R.id.property_order_detail_listview);
		backLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_left_layout);
		titleText = (TextView) findViewById(R.id.pub_grey_head_center_text);
		confirmBtn = (Button) findViewById(R.id.button);
	}

	@Override
	protected void initData() {
		bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.property_logo);
		bitmapUtils.configDefaultLoadingImage(R.drawable.property_logo);
		// orderSn comes from the order_sn extra that the list screen sends; it is the only key
		// used in both requests.
		orderSn = getIntent().getStringExtra("order_sn");
		titleText.setText("订单详情");
	}

	@Override
	protected void setListener() {
		backLayout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	private  class GetDetailTask extends AsyncTask<Void, Void, Bundle> {
		private OrderDetailAdapter adapter;

		@Override
		protected Bundle doInBackground(Void... params) {
			try {
				// Each of the three caught exceptions falls through to return null, so
				// onPostExecute then just hides the progress overlay.
				return OrderUtil.getInstance().getOrderDetail(Constant.getSessionId(), Constant.getAppId(), orderSn);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bundle result) {
			progressLayout.setVisibility(View.GONE);
			if (result != null) {
				if (result.getBoolean("state")) {
					OrderEntity entity = (OrderEntity) result.getSerializable("entity");
					username.setText(entity.getUserInfoEntity().getUsername());
					address.setText(entity.getUserInfoEntity().getAddress());
					orderState = entity.getOrder_status();
					// Only status code "2", which the list screen labels as shipped, shows the
					// confirm button; every other code hides it.
					if (orderState.equals("2")) {
						confirmBtn.setVisibility(View.VISIBLE);
					} else {
						confirmBtn.setVisibility(View.GONE);
					}

					payType.setText("支付方式: " + entity.getPayType());
					totalPrice.setText("订单总金额: ¥ " + entity.getOrder_amount());

					ArrayList<GoodsEntity> list = entity.getProd_list();
					adapter = new OrderDetailAdapter(OrderDetailActivity.this, list, orderState,bitmapUtils,titleName);
					listview.setAdapter(adapter);
				}
			}
		}
	}
	
	/**
	 * Builds its Message on the creating thread and fills it in on the pool thread. arg1 is 0 on
	 * success or 1 to 3 for the caught failures, and finally posts it exactly once.
	 */
	private class ConfirmReceipt implements Runnable {
		private Message msg;

		public ConfirmReceipt() {
			this.msg = handler.obtainMessage();
		}

		@Override
		public void run() {
			try {
				this.msg.obj = OrderUtil.getInstance().confirmReceipt(Constant.getSessionId(), Constant.getAppId(),orderSn);
				this.msg.arg1 = 0;
			} catch (ClientProtocolException e) {
				this.msg.arg1 = 1;
			} catch (IOException e) {
				this.msg.arg1 = 2;
			} catch (JSONException e) {
				this.msg.arg1 = 3;
			} finally {
				handler.sendMessage(msg);
				this.msg = null;
			}
		}
	}
}
