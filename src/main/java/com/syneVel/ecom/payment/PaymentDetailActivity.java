/*
 * Checkout screen that shows the sellers and goods passed in by the launching intent, fetches the
 * user's default delivery address, and submits the order. The address fields and addressId can be
 * set from three places: the default-address response, a result from PaymentAddressActivity under
 * RETURNCODE, or a broadcast with ACTION_NAME. Whichever arrives last wins. The delivery option
 * comes from the radio group, and payType stays "0". On commit, PaymentUtil turns the adapter's
 * seller list, which holds the seller messages typed into its rows, into a JSON parameter and
 * posts it. Success opens NowPaymentActivity with the returned order number and closes this
 * screen.
 */
package com.syneVel.ecom.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.syneVel.ecom.scart.ScartUtil;
import com.syneVel.ecom.scart.SellerInfo;
import com.lc.R;
import com.landerex.Constant;
import com.landerex.CustomExpandableListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import utils.IntentUtil;
import utils.NetState;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class PaymentDetailActivity extends BaseActivity {
	private PaymentDetailAdapter adapter;
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private LinearLayout createAddressLayout;
	private LinearLayout addressLayout;
	private TextView nameText;
	private TextView mobileText;
	private TextView addressText;
	private RadioGroup radioGroup;
	private TextView payMoneyText;
	private Button commitButton;

	/**
	 * Sellers and their goods from the "sellerList" extra. The adapter keeps this same list
	 * instance, and getSellerInfoList hands it back at commit time.
	 */
	private ArrayList<SellerInfo> list;
	/**
	 * Cart entries not picked for this order. It is read only when flag is "scart". It is written
	 * back as the cart after a successful order, or after a failure with errCode 6.
	 */
	private ArrayList<SellerInfo> noSelectSellerList;

	private CustomExpandableListView expandableListView;

	/**
	 * Request code for PaymentAddressActivity. onActivityResult applies a result only when it
	 * carries this code together with RESULT_OK.
	 */
	private static final int RETURNCODE = 4;

	/**
	 * Action string that the address receiver is registered for and checks again in onReceive.
	 */
	public final String ACTION_NAME = "发送广播";
	/**
	 * An empty value means no address is chosen. initData then shows the create-address layout,
	 * and onClick refuses to submit with a toast.
	 */
	private String addressId = "";
	private String totalPrice = "";
	/**
	 * Delivery option sent with the order: "1", "2" or "3" depending on the checked radio button.
	 * It stays "1" until the selection changes.
	 */
	private String delivery = "1";
	/**
	 * Payment type sent with the order; nothing in this class changes it.
	 */
	private String payType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_settle_new_accounts);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);

		createAddressLayout = (LinearLayout) findViewById(R.id.setting_settle_accounts_create_address_layout);
		addressLayout = (LinearLayout) findViewById(R.id.setting_settle_accounts_address_layout);

		// 地址信息
		nameText = (TextView) findViewById(R.id.setting_settle_acccounts_name);
		mobileText = (TextView) findViewById(R.id.setting_settle_acccounts_mobile);
		addressText = (TextView) findViewById(R.id.setting_settle_acccounts_address);

		radioGroup = (RadioGroup) findViewById(R.id.setting_settle_acccounts_radiogroup);
		payMoneyText = (TextView) findViewById(R.id.setting_settle_accounts_totalprice);
		commitButton = (Button) findViewById(R.id.setting_settle_accounts_commit_button);

		expandableListView = (CustomExpandableListView) findViewById(R.id.setting_settle_acccounts_exlistview);
	}

	@Override
	protected void initData() {
		titleText.setText(R.string.write_order_text);

		// addressId is still empty here, so the create-address layout shows until the address
		// request answers.
		if (addressId.equals("")) {
			createAddressLayout.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.GONE);
		} else {
			createAddressLayout.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
		}

		// Unregistered in onDestroy; the receiver must be registered before that runs.
		registerBroadcastReceiver();

		Intent intent = getIntent();
		// 获取传过来的购物车的总价
		String flag = intent.getStringExtra("flag");
		totalPrice = intent.getStringExtra("totalPrice");

		// 获取数据
		list = (ArrayList<SellerInfo>) intent.getSerializableExtra("sellerList");

		// Only a checkout with flag "scart" brings the unselected list. For any other flag
		// noSelectSellerList stays null, and showCommitOrderData then leaves the cart untouched.
		if (flag.equals("scart")) {
			noSelectSellerList = (ArrayList<SellerInfo>) intent
					.getSerializableExtra("noSelectSellerList");
		}

		payMoneyText.setText("￥" + totalPrice);
		adapter = new PaymentDetailAdapter(this, list);
		expandableListView.setAdapter(adapter);

		// Expands every seller group so all goods rows are visible without tapping.
		for (int i = 0; i < list.size(); i++) {
			expandableListView.expandGroup(i);
		}

		// 结算页面的地址信息
		showLoadingProgress();
		// The spinner shown just before is dismissed by showOrderAddress, or in either error path
		// of the request.
		loadOrderAddressData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供商品结算页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供商品结算页");
	}

	/**
	 * 获取结算信息中的地址信息
	 */
	private void loadOrderAddressData() {
		String url = "http://api.shop.example/api/user.php?method=get_user_default_address&rsa=YOUR_RSA_KEY";
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		// Posts the session id. PaymentUtil parses the response into a Bundle for
		// showOrderAddress. A JSON parse error only dismisses the spinner with the timeout
		// message, so the create-address layout stays visible.
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;

				try {
					Bundle bundle = PaymentUtil.getInstance()
							.getJsonToUserDefaultInfo(result);
					showOrderAddress(bundle);
				} catch (JSONException e) {
					dissLoadingProgress(R.string.net_connect_outtime);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Constant.showNetToast(R.string.net_connect_msg,
						getBaseContext());
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}

	/**
	 * A state of true fills the three fields, stores address_id and shows the address layout. A
	 * state of false shows the create-address layout and a toast. A null bundle only dismisses the
	 * spinner.
	 */
	private void showOrderAddress(Bundle bundle) {
		dissLoadingProgress();

		if (bundle != null) {
			boolean state = bundle.getBoolean("state");

			if (state) { // 有数据，显示地址布局
				addressLayout.setVisibility(View.VISIBLE);
				createAddressLayout.setVisibility(View.GONE);

				String userName = bundle.getString("username");
				String mobile = bundle.getString("mobile");
				String address = bundle.getString("address");
				String telephone = bundle.getString("tel");
				addressId = bundle.getString("address_id");

				// Null name and address become "", and getMobileData picks one of the two phone
				// values.
				nameText.setText(userName == null ? "" : userName);
				String mobileAndTelephone = getMobileData(mobile, telephone);
				mobileText.setText(mobileAndTelephone);
				addressText.setText(address == null ? "" : address);
			} else {
				addressLayout.setVisibility(View.GONE);
				createAddressLayout.setVisibility(View.VISIBLE);

				Constant.showToast(this, "请先添加收货地址", Toast.LENGTH_SHORT);
			}
		}
	}

	public void registerBroadcastReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ACTION_NAME);
		registerReceiver(getAddressDataBroadcast, mFilter);
	}

	/**
	 * Applies address data from a broadcast with ACTION_NAME, reading the extras "telphone" and
	 * "addressId". Unlike onActivityResult, it does not switch which address layout is visible.
	 */
	private BroadcastReceiver getAddressDataBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_NAME)) {
				nameText.setText(intent.getStringExtra("username") == null ? ""
						: intent.getStringExtra("username"));
				String mobileAndTelephone = getMobileData(
						intent.getStringExtra("mobile"),
						intent.getStringExtra("telphone"));
				mobileText.setText(mobileAndTelephone);
				addressText
						.setText(intent.getStringExtra("address") == null ? ""
								: intent.getStringExtra("address"));
				addressId = intent.getStringExtra("addressId");
			}
		}
	};

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		createAddressLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		radioGroup.setOnCheckedChangeListener(onCheckChangeListener);
	}

	/**
	 * Returns one contact number: mobile when non-empty, otherwise telephone, otherwise "". For
	 * example, mobile "555" with telephone "123" gives "555", and mobile null with telephone "123"
	 * gives "123".
	 */
	private String getMobileData(String mobile, String telephone) {
		String str = null;

		if (StringUtils.isEmpty(mobile) && StringUtils.isEmpty(telephone)) {
			str = "";
		} else {
			if (!StringUtils.isEmpty(mobile)) {
				str = mobile;
			} else {
				str = telephone;
			}
		}

		return str;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (getAddressDataBroadcast != null) {
			// Pairs with registerBroadcastReceiver, called from initData.
			unregisterReceiver(getAddressDataBroadcast);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fills the fields in the same way as the receiver, then also shows the address layout.
		// data is read without a null check, so a RESULT_OK reply must carry an intent.
		if (requestCode == RETURNCODE && resultCode == RESULT_OK) {
			nameText.setText(data.getStringExtra("username") == null ? ""
					: data.getStringExtra("username"));
			String mobileAndTelephone = getMobileData(
					data.getStringExtra("mobile"), data.getStringExtra("telphone"));
			mobileText.setText(mobileAndTelephone);
			addressText.setText(data.getStringExtra("address") == null ? ""
					: data.getStringExtra("address"));
			addressId = data.getStringExtra("addressId");

			createAddressLayout.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
		}
	}

	RadioGroup.OnCheckedChangeListener onCheckChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps the three radio buttons to "1", "2" and "3". Any other id leaves delivery
			// unchanged.
			if(checkedId == R.id.setting_settle_acccounts_radiobutton01) {
				delivery = "1";
			} else if(checkedId == R.id.setting_settle_acccounts_radiobutton02) {
				delivery = "2";
			} else if(checkedId == R.id.setting_settle_acccounts_radiobutton03) {
				delivery = "3";
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.setting_settle_accounts_address_layout) {
			// Editing passes the current addressId, while creating does not. Both branches set
			// isBuy and wait for the result under RETURNCODE.
			Intent  intent1 = new Intent(this, PaymentAddressActivity.class);
			intent1.putExtra("addressId", addressId);
			intent1.putExtra("isBuy", true);
			startActivityForResult(intent1, RETURNCODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (id == R.id.setting_settle_accounts_create_address_layout) {
			Intent  intent2 = new Intent(this, PaymentAddressActivity.class);
			intent2.putExtra("isBuy", true);
			startActivityForResult(intent2, RETURNCODE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (id == R.id.setting_settle_accounts_commit_button) {
			// Returns early on a rapid repeated tap, so one press submits only once.
			if(Constant.isFastDoubleClick()) {
				return;
			}

			if (!NetState.isConnectInternet(getBaseContext())) {
				Constant.showToast(getBaseContext(), "网络无连接",
						Toast.LENGTH_SHORT);
			} else {
				// Both the order amount and the paid amount are the incoming total, and coupon and
				// code are sent empty, so nothing is deducted here.
				String amount = totalPrice;
				String payAmount = totalPrice;
				String coupon = "";
				String code = "";

				if (addressId.equals("")) {
					Constant.showToast(this, "请先添加收货地址", Toast.LENGTH_SHORT);
				} else {
					if(adapter == null) {
						return;
					}

					// Uses the adapter's list because the message fields in its rows write each
					// seller's note into these SellerInfo objects.
					ArrayList<SellerInfo> sellerList = adapter.getSellerInfoList();
					String param = PaymentUtil.getInstance().getJsonForOrder(sellerList,
							amount, payAmount, coupon, code, addressId, delivery, payType);

					showLoadingProgress();
					loadCommitData(param);
				}
			}
		}
	}

	/**
	 * 提交订单
	 * @param param JSON参数
	 */
	private void loadCommitData(String param) {
		String url = "http://api.shop.example/api/order.php?method=submit_order_new&rsa=YOUR_RSA_KEY";
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("param", param);
		// Posts the session id and the order JSON as "param". A parsed result goes to
		// showCommitOrderData. Parse errors and network failures only dismiss the spinner with a
		// message, so the user stays here and can retry.
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;

				try {
					Bundle bundle = PaymentUtil.getInstance().getJsonToCommitPayResult(result);
					showCommitOrderData(bundle);
				} catch (JSONException e) {
					dissLoadingProgress(R.string.net_connect_outtime);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Constant.showNetToast(R.string.net_connect_msg, getBaseContext());
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}

	/**
	 * A successful state rewrites the cart with the unselected sellers when present, broadcasts a
	 * cart update, shows the server message, opens NowPaymentActivity with order_sn and closes
	 * this screen. A failed state shows errMsg, and only errCode 6 also rewrites the cart and
	 * closes. A null bundle only dismisses the spinner.
	 */
	private void showCommitOrderData(Bundle bundle) {
		dissLoadingProgress();

		if (bundle != null) {
			boolean state = bundle.getBoolean("state");

			if (state) {
				if (noSelectSellerList != null) ScartUtil.getInstance().setScartList(getBaseContext(), noSelectSellerList);

				Intent intent = new Intent();
				// Sent after the cart was rewritten above, so receivers of "com.scart.update" see
				// the new contents.
				intent.setAction("com.scart.update");
				sendBroadcast(intent);

				Constant.pubToast(bundle.getString("data"), this);

				String orderNo = bundle.getString("order_sn");
				IntentUtil.startActivity(this, NowPaymentActivity.class,
						new BasicNameValuePair("order_sn", orderNo));
				defaultFinish();
			} else {
				Constant.pubToast(bundle.getString("errMsg"), this);

				int errCode = bundle.getInt("errCode");

				if(errCode == 6) {
					if (noSelectSellerList != null) ScartUtil.getInstance().setScartList(getBaseContext(), noSelectSellerList);
					finish();
				}
			}
		}
	}
}
