/*
 * Shows a paged list of repair records (op "1") or complaint records (op "2"), fetched by POST 20
 * rows at a time and handed to RepairOnlineRecordAdapter. initData reads the corp and app ids from
 * preferences and the per-tab notice-id strings from the launching intent, then loads the first
 * page. Tab clicks, pull-to-refresh and a successful return from the add screen all reset the
 * offset to 0 with isRefresh set, so the reply replaces the list. Load-more advances the offset
 * and appends instead. The async callback reads op, locationCount and isRefresh, so these must be
 * set before loadRepairData is called.
 */
package com.syneVel.repairOnline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.data.AppShare;
import com.entity.OnlineNoticeEntity;
import com.entity.RepairEntity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;
import utils.xutils.HttpUtils;
import utils.xutils.exception.HttpException;
import utils.xutils.http.RequestParams;
import utils.xutils.http.ResponseInfo;
import utils.xutils.http.callback.RequestCallBack;
import utils.xutils.http.client.HttpRequest;

import view.pulltorefresh.XListView;

/** 投诉报修记录页面 **/
public class RepairOnlineRecordActivity extends BaseActivity implements XListView.IXListViewListener {

	private TextView titleText;                       //标题
	private RelativeLayout comebackLayout;            //返回图标
	private RelativeLayout rightLayout;               //右边布局
	private TextView rightTitle;                      //右边标题
	private LinearLayout radioGroupLayout;            //投诉维修选项卡布局
	private Button radioButton1;                      //维修选项卡
	private Button radioButton2;                      //投诉选项卡
	private XListView listView;                       //滚动视图容器
	private RepairOnlineRecordAdapter adapter;        //适配器
	private String corpId = "";                       //公司Id
	private String appId = "";                        //应用Id
	/**
	 * "1" selects repairs and "2" complaints; it is sent as the op parameter and also picks which
	 * notice-id string the adapter and clickReplyButton use.
	 */
	private String op = "1";                          //选项卡标识
	private ImageView point1;                         //维修选项的点
	private ImageView point2;                         //投诉选项的点
	OnlineNoticeEntity repairEntity;                  //通知实体
	/**
	 * Sent as location_count and moved in steps of 20 to match the count parameter, e.g. 0, then
	 * 20, then 40 after two load-mores.
	 */
	private int locationCount = 0;                    //分页起始位置
	/**
	 * Read inside the async callback: true makes the reply replace the adapter list and dismiss
	 * the loading dialog, false appends it.
	 */
	private boolean isRefresh = true;                 //判断是否是刷新
	/**
	 * Kept so that every refresh of a tab can hand that tab's ids to the adapter again.
	 */
	String repairNoticeResult = "";                   //维修的通知ids的String
	String feedbackNoticeResult = "";                 //投诉的通知ids的String
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_repair_record_list_layout);
	}

	
	@Override
	protected void findView() {
		//标题栏
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_left_layout);
		titleText = (TextView) findViewById(R.id.pub_grey_head_center_text);
		//右边按钮
		rightTitle = (TextView) findViewById(R.id.pub_grey_head_right_text);
		rightLayout = (RelativeLayout) findViewById(R.id.pub_grey_head_right_layout);
		//选项卡布局
		radioGroupLayout = (LinearLayout) findViewById(R.id.online_repair_record_radiogroup_layout);
		//按钮
		radioButton2 = (Button) findViewById(R.id.online_repair_record_complain_button);
		radioButton1 = (Button) findViewById(R.id.online_repair_record_repair_radiobutton);
		//新消息图标
		point2 = (ImageView) findViewById(R.id.online_repair_record_complain_point);
		point1 = (ImageView) findViewById(R.id.online_repair_record_repair_point);
		//list
		listView = (XListView) findViewById(R.id.online_repair_record_listview);
	}

	
	@Override
	protected void initData() {
		//标题
		titleText.setText("投诉报修");
		//右边按钮
		rightTitle.setText("添加");
		rightLayout.setVisibility(View.VISIBLE);
		
		// Both ids default to empty strings when missing and are sent as they are in every
		// request.
		corpId = AppShare.getSp("corpInfo").getString("corpId", "");
		appId = AppShare.getSp("corpInfo").getString("appId", "");
		// The extra is optional; without it the dots keep their layout visibility and both notice
		// strings stay empty, so no row gets a new-message mark.
		repairEntity = (OnlineNoticeEntity) getIntent().getSerializableExtra("repair_feedback");
		
		if (repairEntity != null) {
			repairNoticeResult = repairEntity.getRepaire();
			feedbackNoticeResult = repairEntity.getFeedback();
			
			if (!StringUtils.isEmpty(repairNoticeResult)) {
				point1.setVisibility(View.VISIBLE);
			} else {
				point1.setVisibility(View.INVISIBLE);
			}
			
			if (!StringUtils.isEmpty(feedbackNoticeResult)) {
				point2.setVisibility(View.VISIBLE);
			} else {
				point2.setVisibility(View.INVISIBLE);
			}
		}
		
		// The adapter must exist before the first request, because the callback writes straight
		// into it.
		adapter = new RepairOnlineRecordAdapter(this);
		listView.setAdapter(adapter);
		//请求数据
		showLoadingProgress();
		loadRepairData();
	}

	
	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		listView.setXListViewListener(this);
		rightLayout.setOnClickListener(this);
		radioButton1.setOnClickListener(this);
		radioButton2.setOnClickListener(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "投诉报修记录页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "投诉报修记录页");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int viewId = v.getId();

		if (viewId == R.id.pub_grey_head_left_layout) {// 左
			finish();
		} else if (viewId == R.id.pub_grey_head_right_layout) {// 右
			// Request code 111 ties this launch to the matching case in onActivityResult.
			Intent intent = new Intent(getApplicationContext(), RepairOnlineMainActivity.class);
			startActivityForResult(intent, 111);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (viewId == R.id.online_repair_record_complain_button) {// 投诉按钮
			// Switching tabs restarts paging at offset 0 as a refresh, so the new tab's first page
			// replaces the old tab's rows.
			op = "2";
			//页面初始化
			radioButton1.setBackgroundResource(R.drawable.convenient_white_bg);
			radioButton1.setTextColor(getResources().getColor(R.color.light_blue));
			radioButton2.setBackgroundResource(R.drawable.convenient_blue_bg);
			radioButton2.setTextColor(getResources().getColor(R.color.white));
			//请求数据
			locationCount = 0;
			isRefresh = true;
			showLoadingProgress();
			loadRepairData();
		} else if (viewId == R.id.online_repair_record_repair_radiobutton) {// 维修按钮
			op = "1";
			//页面初始化
			radioButton2.setBackgroundResource(R.drawable.convenient_white_bg);
			radioButton2.setTextColor(getResources().getColor(R.color.light_blue));
			radioButton1.setBackgroundResource(R.drawable.convenient_blue_bg);
			radioButton1.setTextColor(getResources().getColor(R.color.white));
			//请求数据
			locationCount = 0;
			isRefresh = true;
			showLoadingProgress();
			loadRepairData();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return leaves the current tab and list untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
		case 111:
			if (data != null) {
				// The add screen reports which tab the new record belongs to, and the reload below
				// fetches that tab's list.
				op = data.getStringExtra("op");
				//刷新
				locationCount = 0;
				isRefresh = true;
				showLoadingProgress();
				loadRepairData();
			}
			break;

		default:
			break;
		}
	}
	
	//数据请求
	private void loadRepairData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("session_id", Constant.getSessionId());                 //sessionId
		params.addBodyParameter("op", op);                                              //标记
		params.addBodyParameter("app_id", appId);                                       //应用Id
		params.addBodyParameter("corp_id", corpId);                                     //公司id
		params.addBodyParameter("location_count", locationCount+"");                    //列表位置
		// Page size 20 has to agree with the step in onLoadMore and onFailure and with the
		// short-page check in the callback.
		params.addBodyParameter("count", "20");                                         //请求数据条数
		
		String url = "https://www.api.example/api/owner.php?method=corp_feedback_list&rsa=YOUR_RSA_KEY";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Bundle bundle = RepairOnlineUtil.getJsonForRepairRecordList(result);
				//解析错误
				if (bundle == null) {
					if (isRefresh) {
						dissLoadingProgress("暂无数据!");
					}
					return;
				}
				
				boolean state = bundle.getBoolean("state");
				String msg = bundle.getString("message");
				ArrayList<RepairEntity> noticeList = (ArrayList<RepairEntity>) bundle.getSerializable("repairList");
				
				// 判断是否还可以滚动列表
				if (ListUtils.getSize(noticeList) < 20) {
					listView.setPullLoadEnable(false);
					
				} else {
					listView.setPullLoadEnable(true);
				}
				
				if (isRefresh) {// 是刷新
					
					if (state) {// 请求成功
						
						// New-notice ids are chosen per tab so the dots match the list being
						// shown. An empty first page clears the previous tab's rows as well.
						if (op.equals("2")) {
							adapter.setRepairList(noticeList, feedbackNoticeResult);
						} else {
							adapter.setRepairList(noticeList, repairNoticeResult);
						}
						
						adapter.notifyDataSetChanged();
						if (ListUtils.isEmpty(noticeList)) {
							dissLoadingProgress("暂无数据!");
						} else {
							dissLoadingProgress();
						}
						
					} else {
						// A server-side failure shows the server's message and keeps the rows
						// already displayed.
						dissLoadingProgress(msg);
					}
					
					listView.stopRefresh();
					
				} else {// 加载更多
					
					// Appending leaves the notice ids alone, so new-message marks still come from
					// the ids set at the last refresh.
					adapter.addRepairData(noticeList);
					adapter.notifyDataSetChanged();
					listView.stopLoadMore();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				dissLoadingProgress(R.string.out_time_error);
				// Load-more moved the offset forward before sending, so stepping back makes the
				// next load-more ask for the same page again. For example, a failure at 40 goes
				// back to 20, and the next attempt requests 40 again.
				if (!isRefresh) {
					locationCount -= 20;
				}
				// Both indicators are stopped whichever gesture started the request.
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Restarts from the first page; the reply replaces the list instead of appending to it.
		locationCount = 0;
		isRefresh = true;
		showLoadingProgress();
		loadRepairData();
	}

	
	@Override
	public void onLoadMore() {
		// The offset advances before the request; a failed load-more moves it back.
		locationCount += 20;
		isRefresh = false;
		loadRepairData();
	}
	
	//adapter回调
	public void clickReplyButton(RepairEntity entity) {
		Intent intent = new Intent(getApplicationContext(), RepairOnlineReplyActivity.class);
		String rowId = entity.getRow_id();
		
		intent.putExtra("corpId", entity.getCorp_id());
		intent.putExtra("rowId", entity.getRow_id());
		intent.putExtra("isAnonymous", entity.getIs_anonymous());
		intent.putExtra("op", op);
		
		startActivity(intent);
		if (adapter != null) {
			// Dropping the id hides that row's dot. The remaining ids are then joined and stored
			// on repairEntity under the field that matches the current op.
			adapter.removeNoticeId(rowId);
		}
		
		ArrayList<String> ids = adapter.getIds();
		if (repairEntity != null) {
			if (op.equals("2")) {
				repairEntity.setFeedback(Constant.arrayToStr(ids));
			} else {
				repairEntity.setRepaire(Constant.arrayToStr(ids));
			}
		}
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
