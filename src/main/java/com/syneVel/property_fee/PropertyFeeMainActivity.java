/*
 * Shows a resident's property fees grouped by month, lets them pick months and pay the chosen
 * total plus a surcharge through Alipay. initData reads the company and community ids from the
 * "corpInfo" preferences and may fetch one notice text; it then calls loadHouseInfo, which picks
 * the default house (or the first one) and chains into loadHouseFeeList. That call rebuilds feeMap
 * and the adapter; the select-all toggle, validateData and the pay button then read feeMap through
 * the adapter's key list. The fields corpId, houseId, startTime, endTime and type hold the current
 * query and are reused by every reload: after a tab switch, a search result or a successful
 * payment.
 */
package com.syneVel.property_fee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.AlipayUtil;
import com.alipay.Result;
import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.CostEntity;
import com.entity.HouseEntity;
import com.entity.PropertyFeeMessageEntity;
import com.entity.PropertyFeeNoticeEntity;
import com.lc.R;
import com.landerex.Constant;
import com.view.InitListView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import utils.ListUtils;
import utils.MapUtils;
import utils.NumberUtil;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

/**物业费主页面*/
public class PropertyFeeMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private RelativeLayout comebackLayout;
	private ImageView rightImage;
	private TextView titleText;
	private RelativeLayout rightLayout;
	private LinearLayout addressClickLayout;
	private RadioGroup radioGroup;
	private InitListView listView;
	/**
	 * Replaced by a new instance on every successful fee load, which drops any previous selection;
	 * it stays null until the first load succeeds, so onClick and getTotalPrice check it first.
	 */
	private PropertyFeeMainAdapter adapter;
	private TextView totalPriceTxt;
	private TextView selectPriceTxt;
	private Button payFeeButton;
	private TextView procedureFeeTxt;
	//根据月份 查询费用
	private LinkedHashMap<String,ArrayList<CostEntity>> feeMap;
	/** 房屋列表信息*/
	private ArrayList<HouseEntity> houseList;

	private LinearLayout noChargingLayout;
	private LinearLayout checkLayout;
	private ImageView checkImage;
	
	private TextView houseNameTxt;

	/**
	 * "notCharging" asks the server for unpaid fees and turns on the selection and pay bar; an
	 * empty string asks for paid fees. The same value goes to the server, the adapter and the
	 * detail page.
	 */
	private String type = "notCharging";
	/**
	 * Mirrors the select-all checkbox image; every unpaid-fee load resets it to false.
	 */
	private boolean isAllCheck = false;
	//查询费用的开始时间和结束时间
	//默认查询所有
	private String startTime = "";
	private String endTime = "";
	//物业公司编号,房屋编码
	private String corpId = "";
	/**
	 * Set by the notice bundle in initData, by loadHouseInfo, or by the search page result in
	 * onActivityResult.
	 */
	private String houseId = "";
	//手续费,默认为0.00
	private String feeRate = "0.00";
	
	private LinearLayout propertyFeeNoticeLayout;
	private TextView propertyFeeNoticeText;
	private Button propertyFeeNoticeButton;
	
	/**
	 * Non-null only when this screen was opened with a "noticeBundle" extra.
	 */
	private Bundle noticeBundle;
	
	
	/**
	 * 缴费情况改变的监听事件
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The left button selects unpaid fees and the right button selects paid fees; any
			// other id leaves type unchanged but still reloads.
			if(checkedId==R.id.property_fee_main_left_radiobutton) {
				type = "notCharging";
			}else if(checkedId==R.id.property_fee_main_right_radiobutton) {
				type = "";
			}
			// The notice bar is hidden on every tab switch, whichever tab was chosen.
			setHidden(true);
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					showLoadingProgress();
					loadHouseFeeList(corpId, houseId, startTime, endTime, type);
				}
			};
			// The reload runs 100 ms later, on the looper of the thread that created this Handler,
			// which here is the UI thread running the listener.
			handler.postDelayed(runnable, 100);
		}
	};
	
	/////////////////////////////////////////////////////
	//支付结果的处理
	Handler handler = new Handler(){
		// msg.obj is the raw string posted by AlipayUtil; Result turns it into a "text:status"
		// message, which is split on ":" so that part 0 is the text shown and part 1 is the status
		// code.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			Result rs = new Result(result);
			String message = rs.getResult();
			if(StringUtils.isEmpty(message)) {
				Constant.showToast(getApplicationContext(), "操作失败", 1000);
			}else {
				String[] results = message.split(":");
				String mess = results[0];
				//判断是否成功
				if(results[1].equals("9000")) {
					// 9000 is Alipay's success status. Only then is the fee list reloaded with the
					// current query, so the paid months drop out of the unpaid list.
					Constant.pubToast(mess, PropertyFeeMainActivity.this);
					showLoadingProgress();
					loadHouseFeeList(corpId, houseId, startTime, endTime, type);
				}else {
					Constant.showToast(getApplicationContext(), mess, 1000);
				}
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout is set here; view lookup, listeners and initial data live in the
		// findView, setListener and initData overrides.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.property_fee_main_layout);
	}

	@Override
	protected void findView() {
		// Every later method uses these references without null checks, so each id must exist in
		// property_fee_main_layout.
		comebackLayout = (RelativeLayout)findViewById(R.id.pub_common_titlebar_left);
		rightImage = (ImageView)findViewById(R.id.pub_common_titlebar_right_image);
		titleText = (TextView)findViewById(R.id.pub_common_titlebar_center_txt);
		rightLayout = (RelativeLayout)findViewById(R.id.pub_common_titlebar_right);
		addressClickLayout = (LinearLayout)findViewById(R.id.property_onclick_layout);
		radioGroup = (RadioGroup)findViewById(R.id.property_fee_main_radio);
		listView = (InitListView)findViewById(R.id.property_fee_main_initlistview);
		totalPriceTxt = (TextView)findViewById(R.id.property_fee_main_total_price);
		selectPriceTxt = (TextView)findViewById(R.id.property_fee_main_select_price);
		payFeeButton = (Button)findViewById(R.id.property_fee_main_pay_button);
		procedureFeeTxt = (TextView)findViewById(R.id.property_fee_main_procedure_fee_text);
		noChargingLayout = (LinearLayout)findViewById(R.id.property_fee_main_nocharge_layout);
		checkLayout = (LinearLayout)findViewById(R.id.property_fee_main_all_check_layout);
		checkImage = (ImageView)findViewById(R.id.property_fee_main_all_check_image);
		houseNameTxt = (TextView)findViewById(R.id.property_fee_main_address_text);
		
		propertyFeeNoticeLayout = (LinearLayout)findViewById(R.id.property_fee_notice_message_linearlayout);
		propertyFeeNoticeText = (TextView)findViewById(R.id.property_fee_notice_message_text);
		propertyFeeNoticeButton = (Button)findViewById(R.id.property_fee_notice_message_cancel_button);
	}

	@Override
	protected void setListener() {
		// The activity itself handles these clicks; onClick tells them apart by view id, so each
		// registered view needs a matching branch there.
		comebackLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		checkLayout.setOnClickListener(this);
		payFeeButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		propertyFeeNoticeButton.setOnClickListener(this);
		
		//监听房产费用是否已经缴费
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		addressClickLayout.setOnClickListener(this);
	}
	
	/**
	 * 隐藏消息通知显示
	 * @param isHidden true,隐藏,false，显示
	 */
	private void setHidden(boolean isHidden) {
		// Controls only the notice bar; it does not clear its text.
		if(isHidden) {
			propertyFeeNoticeLayout.setVisibility(View.GONE);
		}else {
			propertyFeeNoticeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
		// Page tracking; onPause ends the page under the same name, so the two strings must stay
		// equal.
		StatService.onPageStart(this, "缴物业费主页");
    }
	
	@Override
    protected void onPause() {
		super.onPause();
        StatService.onPageEnd(this, "缴物业费主页");
    }
	
	@Override
	protected void initData() {
		// The right title-bar button opens the message page, which returns a notice through
		// request code 111.
		titleText.setText("缴物业费");
		rightImage.setImageResource(R.drawable.feedback_xiaoxi);
		rightLayout.setVisibility(View.VISIBLE);
		
		// The pay bar stays hidden until an unpaid-fee load succeeds.
		noChargingLayout.setVisibility(View.GONE);
		
		// This local corpId shadows the field, which stays empty until loadHouseInfo picks a
		// house; only the notice request below uses the preference value.
		String corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		String communityId = AppShare.getSp("corpInfo").getString("communityId", "");
		
		//获取传递过来的参数,意味着系统消息
		noticeBundle = getIntent().getBundleExtra("noticeBundle");
		if(noticeBundle!=null) {
			// A count of 0 hides the notice bar; with no bundle the bar keeps its layout
			// visibility.
			int propertyFeeNum = noticeBundle.getInt("propertyFeeNum");
			if(propertyFeeNum!=0) {
				@SuppressWarnings("unchecked")
				ArrayList<PropertyFeeNoticeEntity> noticeHouseList = (ArrayList<PropertyFeeNoticeEntity>) noticeBundle.getSerializable("properyFeeNoticeList");
				String ids = "";
				// Each default house overwrites houseId and ids, so if several entries are marked
				// "1" the last one wins.
				for(PropertyFeeNoticeEntity entity : noticeHouseList) {
					//必须是默认的房屋才显示系统消息
					if(entity.getDefault_addr().equals("1")) {
						houseId = entity.getHouse_id();
						ids = entity.getIds();
					}
				}
				// Constant.spitDot turns ids into a list and only the first id is fetched; the bar
				// is still shown when that list is empty.
				ArrayList<String> idsList = Constant.spitDot(ids);
				if(!ListUtils.isEmpty(idsList)) {
					loadPropertyFeeMessage(corpId, houseId, idsList.get(0));
				}
				setHidden(false);
			}else {
				setHidden(true);
			}
		}
		
		// The progress shown here is dismissed by whichever request in the loadHouseInfo /
		// loadHouseFeeList chain ends it.
		showLoadingProgress();
		
		loadHouseInfo(corpId, communityId);
	}
	
	/**
	 * 加载房屋信息
	 * @param corpId 物业公司编号
	 * @param communityId 小区编号
	 */
	private void loadHouseInfo(String corpId,String communityId) {
		// Posts the session and ids to the fixed community-property endpoint; on success it chains
		// into loadHouseFeeList, and every failure path dismisses the progress with a message.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("community_id", communityId);
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://puservice.example/rest_property/get_community_property", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// A null bundle means the response could not be parsed.
				Bundle bundle = PropertyFeeUtil.getJsonForHouseInfo(result);
				if(bundle==null) {
					dissLoadingProgress("暂无数据!");
				}else {
					
					// Both a valid session and a true state are needed; any other combination is
					// treated as no data.
					boolean bSession = bundle.getBoolean("bSession");
					boolean state = bundle.getBoolean("state");
					if(bSession&&state) {
						// The configured date range becomes the default query and is reused by
						// every later reload and passed to the search page.
						startTime = bundle.getString("configStartTime");
						endTime = bundle.getString("configEndTime");
						houseList = (ArrayList<HouseEntity>) bundle.getSerializable("houseList");
						//默认房屋的default_addr为1
						String houseName = "";
						if(!ListUtils.isEmpty(houseList)) {
							//查询默认选中的房屋
							for(HouseEntity entity : houseList) {
								// Like the notice loop, the last house marked "1" wins and sets
								// houseId, the corpId field and the shown address.
								String defaultFlag = entity.getDefault_addr();
								if(!StringUtils.isEmpty(defaultFlag) && defaultFlag.equals("1")) {
									houseId = entity.getHouse_id();
									PropertyFeeMainActivity.this.corpId = entity.getCorp_id();
									houseName = entity.getAddress();
								}
							}
							//没有默认房屋时,选中第一个
							if(StringUtils.isEmpty(PropertyFeeMainActivity.this.corpId) && StringUtils.isEmpty(houseId)) {
								// Reached only when both ids are still empty; a houseId already
								// set from the notice bundle skips this fallback.
								HouseEntity houseEntity = houseList.get(0);
								houseId = houseEntity.getHouse_id();
								PropertyFeeMainActivity.this.corpId = houseEntity.getCorp_id();
								houseName = houseEntity.getAddress();
							}
							// The fee request is sent only when the house list has entries; an
							// empty list ends at "暂无数据!".
							houseNameTxt.setText(houseName);
							//加载缴费信息
							loadHouseFeeList(PropertyFeeMainActivity.this.corpId, houseId, startTime, endTime, type);
						}else {
							dissLoadingProgress("暂无数据!");
						}
					}else {
						dissLoadingProgress("暂无数据!");
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dissLoadingProgress(R.string.out_time_error);
			}
		});
	}

	/**
	 * 加载物业费信息
	 * @param corpId 物业公司编码
	 * @param houseId 房屋编码
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @param type notCharging:未交费 空:已交费
	 */
	private void loadHouseFeeList(String corpId,String houseId,String startTime,String endTime,String type) {
		// Posts the query to the company's own base URL; on success it replaces feeMap and the
		// adapter, and for unpaid fees it also fills the pay bar.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id",Constant.getSessionId());
		params.addBodyParameter("start_time", startTime);
		params.addBodyParameter("end_time", endTime);
		params.addBodyParameter("house_id", houseId);
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("type", type);
		//在配置文件中获取URL
		String url = AppShare.getSp("corpInfo").getString("url", "");
		url += "/pu_charge/selectFeeData";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Bundle bundle = PropertyFeeUtil.getJsonForFeeList(result);
				if(bundle==null) {
					dissLoadingProgress("暂无数据");
					noChargingLayout.setVisibility(View.GONE);
				}else {
					boolean bSession = bundle.getBoolean("bSession");
					boolean state = bundle.getBoolean("state");
					if(bSession&&state) {
						String feeDetail = bundle.getString("feeDetail");
						// feeDetail is grouped into month keys; the LinkedHashMap keeps the months
						// in the order getJsonFeeByMonth inserts them.
						feeMap = PropertyFeeUtil.getJsonFeeByMonth(feeDetail);
						// The adapter receives the same feeMap, so the month key lists of the
						// adapter and the activity must match.
						adapter = new PropertyFeeMainAdapter(PropertyFeeMainActivity.this, feeMap, type);
						listView.setAdapter(adapter);

						//仅对未交费的物业费进行操作
						if(StringUtils.isEmpty(type)) {
							// Paid fees are only listed, so the pay bar is hidden.
							noChargingLayout.setVisibility(View.GONE);
						}else {
							//获取手续费
							feeRate = bundle.getString("feeRate");
							// feeRate is a fraction and is shown as a percentage; for example
							// 0.006 times 100 gives a 0.6 percent hint.
							String tips = NumberUtil.multiply(feeRate, "100");
							// A missing or zero rate hides the hint line; Double.valueOf accepts
							// forms like "0.00" as zero.
							if(StringUtils.isEmpty(feeRate)||Double.valueOf(feeRate)==0) {
								//将间距隐藏
								procedureFeeTxt.setText("");
								procedureFeeTxt.setVisibility(View.GONE);
							}else {
								procedureFeeTxt.setText("需收取"+tips+"%手续费");
								procedureFeeTxt.setVisibility(View.VISIBLE);
							}

							// The total covers every month in the new adapter, selected or not,
							// using getTotalPrice.
							String fee = getTotalPrice();
							totalPriceTxt.setText("￥"+fee);
							// The new adapter starts with nothing selected, so the select-all
							// image and the selected amount are reset to match.
							isAllCheck = false;
							checkImage.setImageResource(R.drawable.ecom_scart_gou_c);
							selectPriceTxt.setText("￥0.00");
							noChargingLayout.setVisibility(View.VISIBLE);
						}
						dissLoadingProgress();
					}else {
						dissLoadingProgress("暂无数据");
						noChargingLayout.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dissLoadingProgress(R.string.out_time_error);
				noChargingLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each branch below compares against a view id registered in setListener.
		super.onClick(v);
		//根据id判断点击事件
		int id = v.getId();
		if(id==R.id.pub_common_titlebar_left) {
			finish();
		}else if(id==R.id.pub_common_titlebar_right) {
			//系统消息
			Intent intentToMessage = new Intent(PropertyFeeMainActivity.this,PropertyFeeMessageActivity.class);
			intentToMessage.putExtra("corpId", corpId);
			intentToMessage.putExtra("houseId", houseId);
			// Request code 111 is handled in onActivityResult, which shows the returned message in
			// the notice bar.
			startActivityForResult(intentToMessage, 111);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if(id==R.id.property_onclick_layout) {
			//进入查询页面
			Intent intent = new Intent(new Intent(PropertyFeeMainActivity.this,PropertyFeeSearchActivity.class));
			intent.putExtra("start_time", startTime);
			intent.putExtra("end_time", endTime);
			intent.putExtra("house_list", houseList);
			intent.putExtra("houseId", houseId);
			intent.putExtra("corpId", corpId);
			// Request code 100 returns a new house and date range, which onActivityResult loads.
			startActivityForResult(intent, 100);
		}else if(id==R.id.property_fee_main_all_check_layout) {
			// Toggles the flag and the image, then pushes the new state to every row of the
			// adapter when one exists.
			if(isAllCheck) {
				//如果全部选中,则设置为非选中转态
				isAllCheck = false;
				checkImage.setImageResource(R.drawable.ecom_scart_gou_c);
			}else{
				isAllCheck = true;
				checkImage.setImageResource(R.drawable.ecom_scart_gou_b);
			}
			if(adapter!=null) {
				adapter.setAllCheck(isAllCheck);
			}
		}else if(id==R.id.property_fee_main_pay_button) {
			// Constant.isFastDoubleClick filters rapid repeat taps so one tap starts at most one
			// order.
			if(!Constant.isFastDoubleClick()) {
				//去结算
				if(adapter==null) return;
				
				// Maps a list position to its checked state; the positions match
				// adapter.getKeyList.
				HashMap<Integer, Boolean> selectMap = adapter.getSelectMap();
				//存放选中的物业费用信息,根据id循环
				if(!selectMap.containsValue(true)) {
					Constant.showToast(getApplicationContext(), "请选择要缴纳的费用!", 1000);
				}else {
					// The order parameter is built from the checked positions, their month keys
					// and feeMap.
					String param = PropertyFeeUtil.appendJsonForOrder(selectMap, adapter.getKeyList(), feeMap);
					String address = houseNameTxt.getText().toString().trim();
					//在配置文件中获取communityId
					String communityId = AppShare.getSp("corpInfo").getString("communityId", "");
					//去掉钱数里的￥
					String amount = selectPriceTxt.getText().toString().trim();
					amount = amount.substring(1);
					// "0.00" can also appear when the checked months total zero, so it is rejected
					// like an empty selection.
					if(amount.equals("0.00")) {
						Constant.showToast(getApplicationContext(), "请选择要缴纳的费用!", 1000);
					}else {
						//计算出手续费的金额
						String feeRatePrice = NumberUtil.multiply(amount, feeRate);
						//价格相加
						amount = NumberUtil.add(amount, feeRatePrice);
						//amount : 总金额（含手续费）
						payPropertyFee(corpId, communityId, houseId, address, amount, param);
					}
				}
			}
		}else if(id==R.id.property_fee_notice_message_cancel_button) {
			setHidden(true);
		}
	}

	/**
	 * 缴纳物业费
	 * @param corpId 物业公司编号
	 * @param communityId 小区编号
	 * @param houseId 房屋编号
	 * @param address 房屋地址
	 * @param amount 缴纳金额
	 * @param param 缴纳参数
	 */
	private void payPropertyFee(String corpId,String communityId,String houseId,String address,String amount,String param) {
		// Submits the order; on success it starts Alipay with the returned order number, and the
		// payment result reaches the handler field.
		String sessionId = Constant.getSessionId();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("corp_id", corpId);
		params.addBodyParameter("community_id", communityId);
		params.addBodyParameter("house_id", houseId);
		params.addBodyParameter("address", address);
		// This amount already includes the surcharge, and the same value is passed to Alipay
		// below.
		params.addBodyParameter("amount", amount);
		params.addBodyParameter("session_id", sessionId);
		params.addBodyParameter("param", param);
		//在配置文件中获取URL
		String url = AppShare.getSp("corpInfo").getString("url", "");
		url += "/pu_charge/submit_property_fee";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Bundle bundle = PropertyFeeUtil.getJsonForFeeOrder(result);
				if(bundle==null) {
					Constant.showToast(getApplicationContext(), "提交订单失败!", 1000);
				}else {
					boolean bSession = bundle.getBoolean("bSession");
					boolean state = bundle.getBoolean("state");
					String message = bundle.getString("message");
					if(bSession&&state) {
						String orderNo = bundle.getString("orderNo");
						// Passing this.handler routes the payment result into handleMessage, which
						// reloads the list on status 9000.
						AlipayUtil.getInstance().pay(PropertyFeeMainActivity.this, PropertyFeeMainActivity.this.handler, orderNo, "缴物业费-订单号:", amount, "http://euservice.example/payment/mu_alipay/order_notify.php");
					}else {
						// A rejected order shows the server's message.
						Constant.pubToastTrue(message, PropertyFeeMainActivity.this);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				Constant.showToast(getApplicationContext(), "提交订单失败,请检查网络后重新尝试!", 1000);
			}
		});
	}

	/**
	 * 对界面进行数据校验
	 */
	public void validateData(HashMap<Integer, Boolean> selectMap) {
		//判断是否包含false,如果包含，则将标志位赋值为false
		if(selectMap.containsValue(false)) {
			// Any unchecked row clears select-all; an empty map has no false value and therefore
			// shows select-all as checked.
			checkImage.setImageResource(R.drawable.ecom_scart_gou_c);
			isAllCheck = false;
		}else {
			checkImage.setImageResource(R.drawable.ecom_scart_gou_b);
			isAllCheck = true;
		}
		
		// The selected total is rebuilt from scratch on every call instead of being adjusted step
		// by step.
		String selectFee = calculateSelectFee(selectMap);
		selectPriceTxt.setText("￥"+selectFee);
	}
	
	/**
	 * 计算选中的总金额
	 * @param selectMap
	 * @return
	 */
	private String calculateSelectFee(HashMap<Integer, Boolean> selectMap) {
		//判断hashMap是否全都没有选中状态
		if(selectMap.containsValue(true)) {
			// Assumes the map keys run from 0 to size-1 and line up with adapter.getKeyList; e.g.
			// {0:true,1:false,2:true} with months of 120.00 and 80.50 at 0 and 2 gives 200.50.
			String fee = "0.00";
			int size = selectMap.size();
			ArrayList<String> keyList = adapter.getKeyList();
			for(int i = 0;i<size;i++) {
				if(selectMap.get(i)) {
					String key = keyList.get(i);
					//返回两个字符串相加的结果
					fee = NumberUtil.add(fee,getPriceOfMonth(key));
				}
			}
			return fee;
		}else {
			//全都没有选中
			return "0.00";
		}
	}

	/**
	 * 计算物业费的总钱数
	 * @return
	 */
	private String getTotalPrice() {
		if(adapter!=null) {
			// Sums getPriceOfMonth over every month key of the current adapter.
			String s = "0.00";
			ArrayList<String> keyList = adapter.getKeyList();
			int size = ListUtils.getSize(keyList);
			for(int i = 0;i<size;i++) {
				String key = keyList.get(i);
				s = NumberUtil.add(s, getPriceOfMonth(key));
			}
			return s;
		}else {
			return "0.00";
		}
	}
	
	/**
	 * 计算一个月的总钱数
	 * @param key
	 * @return
	 */
	private String getPriceOfMonth(String key) {
		// Sums the practical amount of each entry for the month; a missing or empty month counts
		// as "0.00".
		ArrayList<CostEntity> feeList = feeMap.get(key);
		if(!ListUtils.isEmpty(feeList)) {
			String fee = "0.00";
			for(CostEntity entity:feeList) {
				String price = entity.getPractical().toString();
				fee = NumberUtil.add(fee, price);
			}
			// The sum is rounded to two decimals through a double, so "35.5" becomes "35.50".
			double data = Double.parseDouble(fee);
			NumberFormat mFormat=new DecimalFormat("0.00");
			return mFormat.format(data);
		}
		return "0.00";
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens leave the current state untouched.
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
			case 100:
				// The search page returns the new house, company and range; they replace the query
				// fields before the reload.
				houseId = data.getStringExtra("house_id");
				corpId = data.getStringExtra("corp_id");
				startTime = data.getStringExtra("start_time");
				endTime = data.getStringExtra("end_time");
				String houseName = data.getStringExtra("house_name");
				houseNameTxt.setText(houseName);
				// The notice bar is hidden because it belonged to the previous house.
				showLoadingProgress();
				//关闭消息通知
				setHidden(true);
				loadHouseFeeList(corpId, houseId, startTime, endTime, type);
				break;
			case 111:
				// When data comes back, the returned message's content replaces the notice text;
				// the bar is shown even with no data.
				if(data!=null) {
					PropertyFeeMessageEntity entity = (PropertyFeeMessageEntity) data.getSerializableExtra("entity");
					String content = entity.getContent();
					propertyFeeNoticeText.setText(StringUtils.getNoEmpty(content));
				}
				setHidden(false);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//跳转到费用详情页
		String key = parent.getItemAtPosition(position).toString();
		//将费用Map中所有的行号，获取到，并通过当前的key进行查找
		if(!MapUtils.isEmpty(feeMap)) {
			// The row's item text is used as the month key, so it must equal a feeMap key.
			ArrayList<CostEntity> feeList = feeMap.get(key);
			//将ids加入到intent中传给费用详情
			//只获取id列表，不传递全部参数
			String rowIds = getRowIds(feeList);
			// Only the comma-joined row ids of that month are passed, together with the current
			// house, company and fee type.
			Intent intent = new Intent(getApplicationContext(), PropertyFeeDetailActivity.class);
			intent.putExtra("rowIds", rowIds);
			intent.putExtra("houseId", houseId);
			intent.putExtra("corpId", corpId);
			intent.putExtra("action", type);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * 获取rowId
	 * @param feeList
	 * @return
	 */
	private String getRowIds(ArrayList<CostEntity> feeList) {
		// Each id is prefixed with a comma and the leading one is cut off, so ids 12 and 15 give
		// "12,15".
		StringBuilder sb = new StringBuilder();
		//循环，并拼接row_id
		if(!ListUtils.isEmpty(feeList)) {
			for(CostEntity entity : feeList) {
				String rowId = entity.getRow_id();
				sb.append(",").append(rowId);
			}
			//截取合适的字符串
			return sb.toString().substring(1);
		}else {
			// A missing or empty month gives an empty id string.
			return "";
		}
	}
	
	/**
	 * @param corpId 公司编号
	 * @param houseId 房屋编号
	 * @param rowId 系统消息的编号id
	 */
	private void loadPropertyFeeMessage(String corpId,String houseId,String rowId) {
		// Fetches one notice's content by row id from the fixed endpoint and writes it into the
		// notice bar when the session and state are valid.
		HttpUtils httpUtils = new HttpUtils();
		getIntent();
		RequestParams params = new RequestParams();
		params.addBodyParameter("session_id", Constant.getSessionId());
		params.addBodyParameter("row_id", rowId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.example/rest_user/get_system_content", params,
				new RequestCallBack<String>() {
					public void onStart() {
						super.onStart();
					};
					@SuppressWarnings("null")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A null bundle leaves the notice text unchanged.
						Bundle bundle = PropertyFeeUtil.getJsonForSetReadedResult(result);
						if(bundle==null) {
						}else if(bundle.getBoolean("bSession") && bundle.getBoolean("state")) {
							boolean bSession = bundle.getBoolean("bSession");
							boolean state = bundle.getBoolean("state");
							// The parsed message entity supplies the text, and
							// StringUtils.getNoEmpty guards the empty case.
							PropertyFeeMessageEntity entity = (PropertyFeeMessageEntity) bundle.getSerializable("entity");
							String message = entity.getContent();
							propertyFeeNoticeText.setText(StringUtils.getNoEmpty(message));
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure only dismisses the progress; the notice text is left as it was.
						dissLoadingProgress();
					}
				});
	}
}
