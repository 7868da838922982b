/*
 * Shows order-status shortcuts and account entries on the settings screen. Each onStart, and after
 * any OK activity result, GetOrderState fetches per-status order counts on the shared thread pool.
 * It passes them as a Bundle through handler, which shows each count on its badge or hides the
 * badge when the count is "0". The five status labels and the order row open AllOrderActivity
 * filtered by status, or LoginActivity when there is no session id. The other rows open the
 * collection, online service, identity and FAQ screens, and one row toggles a text block.
 */
package com.syneVel.ecom.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.entity.UserInfoEntity;
import com.syneVel.ecom.order.AllOrderActivity;
import com.syneVel.ecom.order.OrderUtil;
import com.syneVel.ecom.setting.collection.MyCollectionActivity;
import com.syneVel.ecom.setting.postal.PostalIdentityActivity;
import com.syneVel.ecom.setting.service.SettingInLineServiceActivity;
import com.lc.R;
import com.login.LoginActivity;
import com.landerex.Constant;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.NetState;
import utils.StringUtils;

public class SettingActivity extends BaseActivity {
	
	private RelativeLayout comebackLayout;
	private TextView title; 
	private TextView state_1;//待付款
	private TextView state_2;//待发货
	private TextView state_3;//待收货
	private TextView state_4;//待评价
	private TextView state_5;//已完成
	
	/**
	 * Count badges paired with state_1 to state_5 by index; handler fills them from the entity's
	 * state1 to state5.
	 */
	private TextView num_1;
	private TextView num_2;
	private TextView num_3;
	private TextView num_4;
	private TextView num_5;
	
	private RelativeLayout dingdanLayout;
	private RelativeLayout shoucanLayout;
	private RelativeLayout onlineLayout;
	private RelativeLayout personLayout;
	private RelativeLayout problemLayout;
	private RelativeLayout ecomSpecialLayout;//海外直供有什么特殊
	//datas
	UserInfoEntity entity;
	private TextView ecomSpecialText;
	/**
	 * Tracks whether ecomSpecialText is shown; it starts false, so the first tap reveals the text.
	 */
	private boolean isVisible = false;	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may update the
	 * badge views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle b = (Bundle) msg.obj;
			// msg.obj is null when the fetch threw, and "state" may be false; in either case the
			// badges keep their previous values.
			if (b != null && b.getBoolean("state")) {
				entity = (UserInfoEntity) b.getSerializable("entity");
				String state1 = entity.getState1();
				String state2 = entity.getState2();
				String state3 = entity.getState3();
				String state4 = entity.getState4();
				String state5 = entity.getState5();
				
				// Each count is compared with "0": for example, "3" makes num_1 visible with text
				// 3, while "0" hides it.
				if(!state1.equals("0")){
					num_1.setVisibility(View.VISIBLE);
					num_1.setText(state1);
				}else{
					num_1.setVisibility(View.GONE);
				}
				
				if(!state2.equals("0")){
					num_2.setVisibility(View.VISIBLE);
					num_2.setText(state2);
				}else{
					num_2.setVisibility(View.GONE);
				}
				
				if(!state3.equals("0")){
					num_3.setVisibility(View.VISIBLE);
					num_3.setText(state3);
				}else{
					num_3.setVisibility(View.GONE);
				}
				
				if(!state4.equals("0")){
					num_4.setVisibility(View.VISIBLE);
					num_4.setText(state4);
				}else{
					num_4.setVisibility(View.GONE);
				}
				
				if(!state5.equals("0")){
					num_5.setVisibility(View.VISIBLE);
					num_5.setText(state5);
				}else{
					num_5.setVisibility(View.GONE);
				}

			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_person_info_layout);
	}

	@Override
	protected void findView() {
		comebackLayout=(RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		title=(TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		state_1=(TextView) findViewById(R.id.state_1);
		state_2=(TextView) findViewById(R.id.state_2);
		state_3=(TextView) findViewById(R.id.state_3);
		state_4=(TextView) findViewById(R.id.state_4);
		state_5=(TextView) findViewById(R.id.state_5);
		
		num_1=(TextView) findViewById(R.id.number_1);
		num_2=(TextView) findViewById(R.id.number_2);
		num_3=(TextView) findViewById(R.id.number_3);
		num_4=(TextView) findViewById(R.id.number_4);
		num_5=(TextView) findViewById(R.id.number_5);
		
		ecomSpecialText = (TextView) findViewById(R.id.ecom_special_content_text1);
		ecomSpecialLayout = (RelativeLayout)findViewById(R.id.ecom_special_content_layout);
		dingdanLayout=(RelativeLayout) findViewById(R.id.person_info_dingdan_layout);
		shoucanLayout=(RelativeLayout) findViewById(R.id.person_info_shoucan_layout);
		onlineLayout=(RelativeLayout) findViewById(R.id.person_info_online_layout);
		personLayout=(RelativeLayout) findViewById(R.id.person_info_person_layout);
		problemLayout=(RelativeLayout) findViewById(R.id.person_info_problem_layout);
	}

	@Override
	protected void initData() {
		title.setText(R.string.myorder_mikigoo_text);
	}

	@Override
	protected void onStart() {
		// Runs on every onStart, so counts refresh whenever the screen comes back into view, not
		// only on first creation.
		Constant.THREAD_POOL_EXECUTOR.execute(new GetOrderState());
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供设置页");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供设置页");
	}
	
	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		
		// Actions 1 to 5 map to status codes "0" to "4", and action 6 maps to the unfiltered order
		// list; see StateClickListener.
		state_1.setOnClickListener(new StateClickListener(1));
		state_2.setOnClickListener(new StateClickListener(2));
		state_3.setOnClickListener(new StateClickListener(3));
		state_4.setOnClickListener(new StateClickListener(4));
		state_5.setOnClickListener(new StateClickListener(5));
		dingdanLayout.setOnClickListener(new StateClickListener(6));
		
		shoucanLayout.setOnClickListener(this);
		onlineLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
		problemLayout.setOnClickListener(this);
		ecomSpecialLayout.setOnClickListener(this);//海外直供有什么特别的
	}

	@Override
	public void onClick(View v) {
		// Only shows a toast; the click is still dispatched below without a connection.
		if(!NetState.isConnectInternet(this)){
			Constant.pubToast("请连接网络，重新再试", this);
		}
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.person_info_shoucan_layout) {//我的收藏
			startActivity(new Intent(SettingActivity.this,MyCollectionActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (id == R.id.person_info_online_layout) {//在线客服
			Intent inLineServiceIntent = new Intent(SettingActivity.this,SettingInLineServiceActivity.class);
			inLineServiceIntent.putExtra("entity", entity);
			startActivity(inLineServiceIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (id == R.id.person_info_person_layout) {//身份信息绑定
			startActivity(new Intent(getBaseContext(),PostalIdentityActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (id == R.id.person_info_problem_layout) {//常见问题
			startActivity(new Intent(getBaseContext(), ProblemActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (id == R.id.ecom_special_content_layout) {//海外直供有什么特别
			// Uses INVISIBLE rather than GONE, so the hidden text keeps its space in the layout.
			if(isVisible){
				ecomSpecialText.setVisibility(View.INVISIBLE);
				isVisible = false;
			}else {
				isVisible = true;
					ecomSpecialText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any OK result, such as from LoginActivity started
		// with code 100, triggers a fresh count fetch.
		if (resultCode == RESULT_OK)
			Constant.THREAD_POOL_EXECUTOR.execute(new GetOrderState());
	}
		
	/**
	 * The message is obtained in the constructor and sent in finally, then cleared, so each
	 * instance serves a single run.
	 */
	private class GetOrderState implements Runnable {
		
		private Message msg;

		public GetOrderState() {
			msg = handler.obtainMessage();
		}

		@Override
		public void run() {
			try {
				Bundle b=OrderUtil.getInstance().getOrderState(Constant.getSessionId());
				msg.obj = b;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Sending in finally means handler is notified even after a caught exception, in
				// which case msg.obj stays null and handler treats it as no data.
				handler.sendMessage(msg);
				msg = null;
			}
		}
	}
	
	/**
	 * One listener per status label plus one for the order row; the action number picks the status
	 * code and title sent to AllOrderActivity.
	 */
	class StateClickListener implements View.OnClickListener {

		private int action;
		private Intent intent;
		/**
		 * Shadows the activity's title TextView; this string is the title passed to the order
		 * list.
		 */
		private String title = "";
		private String status = "";

		public StateClickListener(int action) {
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			if (!NetState.isConnectInternet(SettingActivity.this)) {
				Constant.showToast(SettingActivity.this, "请检查网络，重新再试", 0);
			} else if(StringUtils.isEmpty(Constant.getSessionId())){
				// With no session, LoginActivity is started for result with "prev" set to
				// "setting"; an OK result makes onActivityResult refetch the counts.
				Intent intent = new Intent(getBaseContext(), LoginActivity.class);
				intent.putExtra("prev", "setting");
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}else{
				intent = new Intent(SettingActivity.this,AllOrderActivity.class);
				switch (action) {
				case 1:
					status = "0";
					title = "待付款";
					break;
				case 2:
					status = "1";
					title = "待发货";
					break;
				case 3:
					status = "2";
					title = "待收货";
					break;
				case 4:
					status = "3";
					title = "待评价";
					break;
				case 5:
					status = "4";
					title = "已完成";
					break;
				// Action 6 never sets status, so it stays "" and the order list receives an empty
				// status with the all-orders title.
				case 6:
					title = "全部订单";
					break;

				}
				intent.putExtra("status", status);
				intent.putExtra("title", title);
				startActivity(intent);

			// Inside the else branch, so the transition runs only when the order list is started.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}
