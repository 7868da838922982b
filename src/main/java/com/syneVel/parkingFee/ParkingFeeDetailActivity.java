/*
 * Shows the parking cards of the stored corp and lets the user pay a renewal for one of them.
 * initData calls loadData, which posts the corp and session ids to the get_payment_car endpoint;
 * showParkingData then reads the parsed Bundle and getDefultData fills the screen from the first
 * card. Tapping the card or renewal rows opens a list dialog through clickToShowDialog and
 * showDialog. The shared field type tells onItemClickListener which choice came back, and it
 * updates cardTv, xufeiTimeTypeTv and the charge. The pay button runs a ParkingFeeData task on
 * Constant.THREAD_POOL_EXECUTOR. handler's case 3 starts the Alipay payment with orderAmount, and
 * its SDK_PAY_FLAG case may reload the cards.
 */
package com.syneVel.parkingFee;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.AlipayUtil;
import com.alipay.Result;
import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.ParkingFeeEntity;
import com.syneVel.main.MainPageUtil;
import com.lc.R;
import com.landerex.Constant;
import com.view.CornerListView;

import java.util.ArrayList;

import utils.ListUtils;
import utils.NumberUtil;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

public class ParkingFeeDetailActivity extends BaseActivity {

	private LinearLayout cardLayout;
	private RelativeLayout xufeiLayout, zhifuLayout;
	private TextView titleText, cardTv, carNumTv, carTypeTv, xufeiTimeTypeTv,
			xufeiTv, youxiaoTv, rateTv, chargeTv,recordTextView;
	private TextView commitTv;// 提交按钮
	private RelativeLayout comebackLayout, recordLayout;

	/**
	 * Which dialog is open: 0 for card numbers, 1 for renewal periods. onItemClickListener reads
	 * this field, not the adapter's copy, so it must be set before clickToShowDialog is called.
	 */
	private int type = 0;
	String corpId = "";
	int state = 1;
	private Dialog dialog;
	ParkingFeeEntity entity;
	/**
	 * cardList holds every card from the last successful load. reNewList holds the renewal options
	 * of the card currently chosen and is indexed by dialog positions and by showRenewPeriod.
	 */
	ArrayList<ParkingFeeEntity> cardList;
	ArrayList<String> list;
	ArrayList<ParkingFeeEntity> reNewList;
	/**
	 * After showParkingData this is either empty or "0" (no fee) or a percentage text such as
	 * "5%", which getRealCharge converts back to a fraction.
	 */
	private String rate = "";
	/**
	 * Amount captured when the order is placed; handler sends it to AlipayUtil, so later changes
	 * on screen cannot alter the paid sum.
	 */
	private String orderAmount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_fee_detail_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_left_layout);
		titleText = (TextView) findViewById(R.id.pub_grey_head_center_text);
		cardLayout = (LinearLayout) findViewById(R.id.parking_fee_card_number_layout);
		xufeiLayout = (RelativeLayout) findViewById(R.id.parking_fee_renew_time_layout);
		zhifuLayout = (RelativeLayout) findViewById(R.id.parking_fee_zhifu_layout);

		cardTv = (TextView) findViewById(R.id.parking_fee_card_number);
		carNumTv = (TextView) findViewById(R.id.parking_fee_car_number);
		carTypeTv = (TextView) findViewById(R.id.parking_fee_card_type);
		xufeiTv = (TextView) findViewById(R.id.parking_fee_xufei_date);
		youxiaoTv = (TextView) findViewById(R.id.parking_fee_youxiao_date);
		xufeiTimeTypeTv = (TextView) findViewById(R.id.parking_fee_renew_time);
		rateTv = (TextView) findViewById(R.id.parking_fee_rate);
		chargeTv = (TextView) findViewById(R.id.parking_fee_total_price);
		commitTv = (TextView) findViewById(R.id.parking_fee_pay_button);
		recordLayout=(RelativeLayout) findViewById(R.id.pub_grey_head_right_layout);
		recordTextView=(TextView) findViewById(R.id.pub_grey_head_right_text);
	}

	@Override
	protected void initData() {
		titleText.setText(getResources().getString(R.string.parking_fee));
		showLoadingProgress();
		// Read before loadData because the request body and the pay button's limit check both use
		// corpId.
		corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		loadData();
		recordLayout.setVisibility(View.VISIBLE);
		recordTextView.setText("记录");
	}

	private void loadData() {
		// The base URL comes from the same corpInfo preferences; if it was never stored the
		// request goes to a bare relative path and fails into onFailure.
		String url = AppShare.getSp("corpInfo").getString("url", "");
		url += "/rest_garden/get_payment_car";
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("session_id", Constant.getSessionId());
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The parsed Bundle may be null; showParkingData treats null as "no data"
						// rather than an error.
						Bundle bundle = ParkingFeeUtil.getInstance()
								.getJsonToParkingFeeData(result);
						showParkingData(bundle);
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
	 * 展示所有数据
	 */
	private void showParkingData(Bundle bundles) {
		dissLoadingProgress();
		if (bundles == null) {
			dissLoadingProgress("暂无数据!");
		} else {
			boolean states = (Boolean) bundles.get("state");
			if (states) {
				cardList = (ArrayList<ParkingFeeEntity>) bundles
						.getSerializable("cardList");
				rate = bundles.getString("feeRate");
				// A feeRate of "0.05", for example, is multiplied by 100 to give "5%", which is
				// shown in rateTv and kept in rate for later charge calculations.
				if (StringUtils.isEmpty(rate) || rate.equals("0")) {
					rateTv.setVisibility(View.GONE);
				} else {
					rate = NumberUtil.multiply(rate, "100") + "%";
					rateTv.setText("在线缴费需要收取" + rate + "的手续费");
				}
				// Called only after rate is set, so the default charge already includes the fee.
				getDefultData();
			} else {
				dissLoadingProgress(""+bundles.getString("msg"));
			}
		}
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
		xufeiLayout.setOnClickListener(this);
		zhifuLayout.setOnClickListener(this);
		commitTv.setOnClickListener(this);
		recordLayout.setOnClickListener(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "缴停车费主页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "缴停车费主页");
	}

	/**
	 * Fills the screen from the first card and that card's first renewal option. It does nothing
	 * when there is no card or the first card has no renewal option.
	 */
	private void getDefultData() {
		if (ListUtils.isEmpty(cardList) || ListUtils.isEmpty(cardList.get(0).getRenewPeriod())) {
			return;
		}
		String cardNum = cardList.get(0).getCard_number();
		String Platenumber = cardList.get(0).getPlate_number();
		String Cardtype = cardList.get(0).getCard_type();
		String Validtime = cardList.get(0).getValid_time();
		String Time = cardList.get(0).getRenewPeriod().get(0).getTime();
		String RenewPeriod = cardList.get(0).getRenewPeriod().get(0)
				.getRenew_period();
		String Charge = cardList.get(0).getRenewPeriod().get(0)
				.getCharge();
		String charge = getRealCharge(Charge, rate);
		cardTv.setText(StringUtils.isEmpty(cardNum) ? "" : cardNum);
		carNumTv.setText(StringUtils.isEmpty(Platenumber) ? "": Platenumber);
		carTypeTv.setText(StringUtils.isEmpty(Cardtype) ? "" : Cardtype);
		youxiaoTv.setText(StringUtils.isEmpty(Validtime) ? "" : Validtime);
		xufeiTimeTypeTv.setText(StringUtils.isEmpty(Time) ? "" : Time);
		xufeiTv.setText(StringUtils.isEmpty(RenewPeriod) ? ""
				: RenewPeriod);
		chargeTv.setText("￥"+charge);
		state = 1;
	}

	/**
	 * 获取真实应缴费用
	 */
	private String getRealCharge(String charge, String fee) {
		// 是否收取手续费比例
		if (StringUtils.isEmpty(fee) || fee.equals("0")) {

		} else {
			String result;
			// Worked example: charge "100" with fee "5%" strips the sign to "5", divides by 100 to
			// "0.05", multiplies to "5" and adds, returning "105". With no fee the charge is
			// returned unchanged.
			if (fee.contains("%")) {
				fee = fee.substring(0, fee.lastIndexOf("%"));
			}
			fee = NumberUtil.divide(fee, "100");
			result = NumberUtil.multiply(charge, fee);
			// 真实费用=原有费用+（原有费用*比例）
			charge = NumberUtil.add(charge, result);
		}
		return charge;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.pub_grey_head_left_layout) {
			finish();
		} else if(id==R.id.pub_grey_head_right_layout){
			Intent intent=new Intent(getApplicationContext(),ParkingFeeRecordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (id == R.id.parking_fee_card_number_layout) {
			// Names are added in cardList order, so a dialog position maps straight back to
			// cardList in onItemClickListener.
			if (!ListUtils.isEmpty(cardList)) {
				list = new ArrayList<String>();
				for (int i = 0; i < cardList.size(); i++) {
					list.add(cardList.get(i).getCard_number());
				}
				type = 0;
				state = 2;
				dialog = clickToShowDialog(type, list);
			}
		} else if (id == R.id.parking_fee_renew_time_layout && !ListUtils.isEmpty(cardList)) {
			type = 1;
			ArrayList<String> reNew = new ArrayList<String>();
			// The renewal list is found by matching the card number shown on screen; if no card
			// matches, reNewList keeps whatever it held before.
			String cardNum1 = cardTv.getText().toString().trim();
			for (ParkingFeeEntity entity : cardList) {
				if (cardNum1.equals(entity.getCard_number())) {
					reNewList = entity.getRenewPeriod();
				}
			}
			if (!ListUtils.isEmpty(reNewList)) {
				int reNewListSize = ListUtils.getSize(reNewList);
				for (int i = 0; i < reNewListSize; i++) {
					reNew.add(reNewList.get(i).getTime());
				}
				dialog = clickToShowDialog(type, reNew);
			}
		} else if (id == R.id.parking_fee_zhifu_layout) {
		} else if (id == R.id.parking_fee_pay_button) {
			// Constant.isFastDoubleClick filters repeated taps so one press does not place two
			// orders.
			if (!Constant.isFastDoubleClick()) {
				String cardNum = cardTv.getText().toString().trim();
				String xufeiTime = xufeiTimeTypeTv.getText().toString().trim();
				if (StringUtils.isEmpty(cardNum)) {
					Constant.showToast(getApplicationContext(), "请选择卡号!",
							Toast.LENGTH_SHORT);
				} else {
					if (StringUtils.isEmpty(xufeiTime)) {
						Constant.showToast(getApplicationContext(), "请选择续费时间!",
								Toast.LENGTH_SHORT);
					} else {
						// chargeTv always starts with the "￥" sign, so dropping the first
						// character leaves the number, e.g. "￥105" becomes "105"; a label like
						// "3个月" likewise becomes "3".
						String amount = chargeTv.getText().toString().trim();
						amount = amount.substring(1, amount.length());// 金额
						xufeiTime = xufeiTime.substring(0,
								xufeiTime.lastIndexOf("个月"));
						// 限制金额
						String communityId = AppShare.getSp("corpInfo")
								.getString("communityId", "");
						// The order is placed only when MainPageUtil.getLimit accepts this corp
						// for the community. When it refuses, the toast tells the user they have
						// not joined the community.
						if (MainPageUtil.getLimit(corpId, communityId)) {
							// Stored here because the payment is started later, on the handler,
							// after the order reply arrives.
							orderAmount = amount;
							// The task is given handler and the code 3, matching the case in
							// handler that reads state, msg and orderNo from a Bundle in msg.obj.
							Constant.THREAD_POOL_EXECUTOR
									.execute(new ParkingFeeData(handler, 3, Constant.getSessionId(),corpId,amount, cardNum,xufeiTime));
						} else {
							Constant.showToast(getApplicationContext(),
									"您还没有加入该小区!", 1000);
						}
					}
				}
			}
		}
	}


	private Dialog clickToShowDialog(int type, ArrayList<?> list) {
		String title = "";
		if (type == 0) {
			title = "请选择卡号";
		} else if (type == 1) {
			title = "请选择续费时间";
		}
		// The caller stores the returned dialog in the dialog field so onItemClickListener can
		// dismiss it after a choice.
		Dialog dialog = showDialog(this, title, list, onItemClickListener, type);
		return dialog;
	}

	private Dialog showDialog(Context context, String title,
			ArrayList<?> list, AdapterView.OnItemClickListener l, int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog picKind = builder.create();
		// The dialog is shown first and only then does its window get the custom layout and size,
		// replacing the builder's empty content.
		picKind.show();
		Window window = picKind.getWindow();
		window.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		window.setContentView(R.layout.parking_fee_alert_layout);

		TextView titleText = (TextView) window
				.findViewById(R.id.parking_fee_dialog_title_text);
		CornerListView listView = (CornerListView) window
				.findViewById(R.id.parking_fee_dialog_listview);
		int height;
		// Up to five rows use -2 (wrap content); six or more cap the dialog at 310dp so the list
		// scrolls.
		if(ListUtils.getSize(list)<=5){
			height=-2;
		}else{
			height=Constant.dip2px(context, 310);
		}
		// Width is four fifths of the screen, e.g. 864 pixels on a 1080-pixel-wide display.
		window.setLayout(4 * dm.widthPixels / 5, height);
		titleText.setText(title);
		DialogAdapter adapter = new DialogAdapter(context, list, type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		return picKind;
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Dismissed first, so each choice closes the dialog before the screen is updated.
			if (dialog != null) {
				dialog.dismiss();
			}
			if (type == 0) {
				// position indexes cardList directly because the card dialog list was built in the
				// same order.
				String cardText = cardList.get(position).getCard_number();
				cardTv.setText(StringUtils.isEmpty(cardText) ? "" : cardText);
				String carNo = cardList.get(position).getPlate_number();
				String validTime = cardList.get(position).getValid_time();
				String cardType = cardList.get(position).getCard_type();
				reNewList = cardList.get(position).getRenewPeriod();
				carNumTv.setText(StringUtils.isEmpty(carNo) ? "" : carNo);
				carTypeTv.setText(StringUtils.isEmpty(cardType) ? "" : cardType);
				youxiaoTv
						.setText(StringUtils.isEmpty(validTime) ? "" : validTime);
				// After a card switch, the new card keeps the renewal period on screen if it offers
				// one with the same label; otherwise its first period is shown, as getDefultData does.
				int k = 0;
				for (int i = 0; i < reNewList.size(); i++) {
					if (xufeiTimeTypeTv.getText().toString().trim()
							.equals(reNewList.get(i).getTime())) {
						k = i;
					}
				}
				xufeiTimeTypeTv.setText(reNewList.get(k).getTime());
				showRenewPeriod(k);
			} else if (type == 1) {
				// The text comes from the adapter row, and position also indexes reNewList because
				// the reNew labels were copied from it in order.
				String xufeiTimeText = parent.getItemAtPosition(position)
						.toString();
				xufeiTimeTypeTv.setText(xufeiTimeText);
				showRenewPeriod(position);
			}
		}
	};

	/**
	 * Shows the renewal period of reNewList at the index and its charge with the fee.
	 */
	private void showRenewPeriod(int index) {
		// index must be a valid position in reNewList; the charge shown is recomputed with the fee
		// each time.
		String charge = reNewList.get(index).getCharge();
		// 缴费计算手续费
		String renewPeriod = reNewList.get(index).getRenew_period();
		xufeiTv.setText(StringUtils.isEmpty(renewPeriod) ? ""
				: renewPeriod);
		charge = getRealCharge(charge, rate);
		chargeTv.setText(StringUtils.isEmpty(charge) ? ""
				: "￥" + charge);
	}

	public class DialogAdapter extends BaseAdapter {

		Context context;
		ArrayList<?> list;
		int type;

		public DialogAdapter(Context context, ArrayList<?> list, int type) {
			this.context = context;
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			// A null list yields an empty dialog instead of a failure.
			return list == null ? 0 : list.size();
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
			TextView textView;
			// Recycled rows keep their TextView in the tag, so inflation and lookup happen only
			// once per row view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.parking_fee_dialog_item, null);
				textView = (TextView) convertView
						.findViewById(R.id.parking_fee_dialog_item_text);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			String title = "";
			if (type == 0) {
				title = this.getItem(position).toString();
			} else if (type == 1) {
				title = this.getItem(position).toString();
			}
			textView.setText(title);
			return convertView;
		}

	}
	/**
	 * Receives both the order reply (what 3) and the Alipay result (AlipayUtil.SDK_PAY_FLAG); the
	 * loading indicator is closed for either.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dissLoadingProgress();
			// A non-zero arg1 is treated as a timeout and the message body is ignored.
			if (msg.arg1 != 0) {
				dissLoadingProgress(R.string.out_time_error);
				return;
			}
			switch (msg.what) {
			// 下单结果，成功后发起支付
			case 3:
				Bundle bundle = (Bundle) msg.obj;
				if (bundle != null) {
					boolean state = (Boolean) bundle.get("state");
					String message = bundle.getString("msg");
					if (state) {
						String orderNo = bundle.getString("orderNo");
						Constant.pubToastTrue(message, ParkingFeeDetailActivity.this);
						// The amount (金额) is the one stored when the order was placed, so later
						// changes to the selection on screen do not affect it.
						// alipay
						 AlipayUtil.getInstance().pay(
								 ParkingFeeDetailActivity.this, handler, orderNo, "缴停车费-订单号:", orderAmount,
								 "http://pay-notify.example/payment/mu_alipay/order_notify.php");
					} else {
						Constant.pubToast(message,
								ParkingFeeDetailActivity.this);
					}

				}
				break;
			// 支付结果
			case AlipayUtil.SDK_PAY_FLAG:
				// The result text is split on ":"; the first field is toasted whatever its value.
				String[] results = new Result((String) msg.obj).getResult().split(":");
				Constant.pubToast(results[0], ParkingFeeDetailActivity.this);
				// Only when a second field exists and equals "9000" is the card data reloaded,
				// refreshing validity dates after the payment.
				if (results.length > 1 && results[1].equals("9000")) {
					showLoadingProgress();
					loadData();
				}
				break;
			}
		}
	};
}
