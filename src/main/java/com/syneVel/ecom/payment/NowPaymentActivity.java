/*
 * Loads the payment details for one order number, then starts a payment through AlipayUtil.
 * initData keeps the pay button disabled and fetches PaymentUtil.getNowPaymentInfo on the thread
 * pool. Handler routes that reply, tagged PAY_INFO, to showPayInfo, which fills the views, stores
 * payAmount and enables the button. The payment SDK reports back through the same handler under
 * AlipayUtil.SDK_PAY_FLAG, and a result code of 9000 closes the screen.
 */
package com.syneVel.ecom.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.AlipayUtil;
import com.alipay.Result;
import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.OrderEntity;
import com.entity.UserInfoEntity;
import com.lc.R;
import com.landerex.Config;
import com.landerex.Constant;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 订单支付页: 显示订单的支付信息, 通过支付宝支付
 */
public class NowPaymentActivity extends BaseActivity {
	/**
	 * Handler tells the two kinds of reply apart by msg.what, so this value must differ from
	 * AlipayUtil.SDK_PAY_FLAG.
	 */
	private static final int PAY_INFO = 0x10;

	private RelativeLayout comebackLayout;
	private TextView titleText;
	private TextView orderSnText;
	private TextView storeText;
	private TextView amountText;
	private TextView stateText;
	private TextView nameText;
	private TextView addressText;
	private Button payButton;

	private String orderSn;
	/**
	 * Filled from the fetched order in showPayInfo. The pay button stays disabled until then, so a
	 * click can't start a payment with an unset amount.
	 */
	private String payAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_now_payment_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		orderSnText = (TextView) findViewById(R.id.now_payment_order_sn);
		storeText = (TextView) findViewById(R.id.now_payment_store);
		amountText = (TextView) findViewById(R.id.now_payment_amount);
		stateText = (TextView) findViewById(R.id.now_payment_state);
		nameText = (TextView) findViewById(R.id.now_payment_name);
		addressText = (TextView) findViewById(R.id.now_payment_address);
		payButton = (Button) findViewById(R.id.now_payment_pay_button);
	}

	@Override
	protected void initData() {
		titleText.setText("订单支付");
		orderSn = getIntent().getStringExtra("order_sn");
		orderSnText.setText("订单号：" + StringUtils.getNoEmpty(orderSn));
		// Stays disabled until showPayInfo has stored payAmount.
		payButton.setEnabled(false);
		showLoadingProgress();
		Constant.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// On success arg1 stays at the 0 set by obtainMessage. The catch blocks set it to
				// 1, 2 or 3 for protocol, I/O or JSON failures.
				Message msg = handler.obtainMessage(PAY_INFO);
				try {
					msg.obj = PaymentUtil.getInstance().getNowPaymentInfo(Constant.getSessionId(), orderSn);
				} catch (ClientProtocolException e) {
					msg.arg1 = 1;
				} catch (IOException e) {
					msg.arg1 = 2;
				} catch (JSONException e) {
					msg.arg1 = 3;
				} finally {
					handler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供订单支付页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供订单支付页");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.now_payment_pay_button) {
			// isFastDoubleClick filters out repeated taps so that one press starts one payment.
			if (!Constant.isFastDoubleClick()) {
				AlipayUtil.getInstance().pay(this, handler, orderSn, "海外直供-订单号:", payAmount,
						Config.ALiPAY_NOTIFY_URL);
			}
		}
	}

	private void showPayInfo(Bundle bundle) {
		// A null bundle means the server sent an empty body.
		if (bundle == null) {
			dissLoadingProgress("暂无内容");
			return;
		}
		if (!bundle.getBoolean("state")) {
			dissLoadingProgress(bundle.getString("errMsg"));
			return;
		}
		dissLoadingProgress();
		OrderEntity entity = (OrderEntity) bundle.getSerializable("orderEntity");
		UserInfoEntity userEntity = (UserInfoEntity) bundle.getSerializable("userEntity");
		payAmount = entity.getPay_amount();
		StringBuilder stores = new StringBuilder();
		// Lists each sub-order as store name and order number, one per line. trim removes the
		// trailing newline, so two details give two lines with no blank line after them.
		if (!ListUtils.isEmpty(entity.getOrderDetailList())) {
			for (OrderEntity detail : entity.getOrderDetailList()) {
				stores.append(detail.getStore_name()).append("  ").append(detail.getOrder_sn()).append("\n");
			}
		}
		storeText.setText(stores.toString().trim());
		amountText.setText("应付金额：￥" + payAmount);
		stateText.setText(StringUtils.getNoEmpty(entity.getStatus_desc()));
		nameText.setText(StringUtils.getNoEmpty(userEntity.getUsername()));
		addressText.setText(StringUtils.getNoEmpty(userEntity.getAddress()));
		payButton.setEnabled(true);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == PAY_INFO) {
				if (msg.arg1 != 0) {
					dissLoadingProgress(R.string.out_time_error);
				} else {
					showPayInfo((Bundle) msg.obj);
				}
			} else if (msg.what == AlipayUtil.SDK_PAY_FLAG) {
				String message = new Result((String) msg.obj).getResult();
				if (StringUtils.isEmpty(message)) {
					Constant.showToast(getApplicationContext(), "操作失败", 1000);
					return;
				}
				// The text is split on colons. Index 0 is the message shown to the user and index
				// 1 is the result code.
				String[] results = message.split(":");
				// Code 9000 counts as a completed payment: the message is shown and the screen
				// closes. Any other code only shows the message.
				if (results[1].equals("9000")) {
					Constant.pubToast(results[0], NowPaymentActivity.this);
					finish();
				} else {
					Constant.showToast(getApplicationContext(), results[0], 1000);
				}
			}
		}
	};
}
