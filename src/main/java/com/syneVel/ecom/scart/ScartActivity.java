/*
 * Shows the shopping cart as an expandable list with one group per seller and one child row per
 * item, loaded through ScartUtil. The adapter holds each group's and child's check state. Checkout
 * and delete both rebuild seller lists from those state maps over a deep copy of the adapter's
 * data: checkout sends the checked items, and delete keeps only the unchecked ones. A broadcast on
 * ACTION rereads the stored cart and rebuilds the view, and totals and the delete button are reset
 * after each rebuild.
 */
package com.syneVel.ecom.scart;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.syneVel.TabHostActivity;
import com.syneVel.ecom.payment.PaymentDetailActivity;
import com.syneVel.ecom.search.SearchEntity;
import com.lc.R;
import com.landerex.Constant;
import com.landerex.CustomExpandableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import utils.ListUtils;

/**
 * 购物车界面
 *
 */
public class ScartActivity extends BaseActivity {

	/**
	 * Broadcast action that makes an open cart screen reload its contents from storage; the
	 * receiver is registered in initData and unregistered in onDestroy.
	 */
	public final static String ACTION = "com.scart.update";

	private RelativeLayout comebackLayout, rightLayout;
	private TextView titleText, rightTitleText, totalPriceTxt;
	private LinearLayout noDataLayout;
	private FrameLayout bodyLayout;
	private CustomExpandableListView mExpandableListView;
	private CheckBox allCheck;
	/**
	 * Null until a non-empty cart is shown, so every use of it below is guarded by a null check.
	 */
	EcomScartAdapter adapter;
	private ArrayList<SellerInfo> sellerList;
	private Button totalButton;
	private Button nodataBtn;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_shopping_carrier_layout);
	}

	@Override
	protected void findView() {
		this.comebackLayout = (RelativeLayout) this.findViewById(R.id.pub_grey_head_left_layout);
		this.rightLayout = (RelativeLayout) this.findViewById(R.id.pub_grey_head_right_layout);

		this.titleText = (TextView) this.findViewById(R.id.pub_grey_head_center_text);
		this.rightTitleText = (TextView) this.findViewById(R.id.pub_grey_head_right_text);

		this.noDataLayout = (LinearLayout) this.findViewById(R.id.ecom_shopping_scart_null_layout);
		this.nodataBtn = (Button) this.findViewById(R.id.shopping_carrier_tomainPage_button);
		this.bodyLayout = (FrameLayout) this.findViewById(R.id.ecom_shopping_carrier_body_layout);
		this.mExpandableListView = (CustomExpandableListView) this.findViewById(R.id.ecom_shopping_carrier_expandable_listview);
		this.allCheck = (CheckBox) this.findViewById(R.id.ecom_shopping_carrier_fee_checkbox);
		this.totalPriceTxt = (TextView) this.findViewById(R.id.ecom_shopping_carrier_fee_totalprice);
		this.totalButton = (Button) this.findViewById(R.id.ecom_shopping_carrier_fee_balance_button);
	}

	@Override
	protected void setListener() {
		this.comebackLayout.setOnClickListener(this);
		this.rightLayout.setOnClickListener(this);
		this.allCheck.setOnClickListener(this);
		this.nodataBtn.setOnClickListener(this);
		this.totalButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供购物车页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供购物车页");
	}
	
	@Override
	protected void initData() {
		// Registered here and paired with the unregister in onDestroy.
		registerReceiver(receiver, new IntentFilter(ACTION));
		this.titleText.setText("购物车");
		this.rightTitleText.setText("删除");
		this.rightLayout.setVisibility(View.GONE);
		this.comebackLayout.setVisibility(View.VISIBLE);

		this.sellerList = ScartUtil.getInstance().readGoodsInfo(getApplicationContext());
		initView(sellerList);
	}

	/**
	 * Hides the delete button, clears the select-all box and zeroes the totals, because a fresh
	 * adapter starts from its own check state; an empty list shows the empty-cart layout instead.
	 */
	private void initView(ArrayList<SellerInfo> sellerList) {
		this.rightLayout.setVisibility(View.GONE);
		if (!ListUtils.isEmpty(sellerList)) {
			adapter = new EcomScartAdapter(this, sellerList);
			mExpandableListView.setAdapter(adapter);
			// 默认展开所有条目
			int size = ListUtils.getSize(sellerList);
			// Groups are expanded one by one by index, 0 to size-1, so every seller's items are
			// visible at once.
			for (int i = 0; i < size; i++) {
				mExpandableListView.expandGroup(i);
			}

			this.noDataLayout.setVisibility(View.GONE);
			allCheck.setChecked(false);
			initTotalFee();
			this.allCheck.setVisibility(View.VISIBLE);
			this.bodyLayout.setVisibility(View.VISIBLE);
		} else {
			this.noDataLayout.setVisibility(View.VISIBLE);
			this.bodyLayout.setVisibility(View.GONE);
			this.allCheck.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_grey_head_left_layout) {// 返回
			finish();
		} else if (id == R.id.pub_grey_head_right_layout) {// 删除
			// The confirm action keeps only the unchecked items, swaps them into the adapter,
			// switches to the empty layout if nothing is left, and saves the remaining list
			// through ScartUtil so the stored cart matches the screen.
			dialog = Constant.showExitAlert(this, "提醒", "确定要删除这个商品吗？", "确定", "取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}

					if (adapter != null) {
						ArrayList<SellerInfo> selectSellerList = getNoSelectSellerList();
						adapter.setSellerList(selectSellerList);
						if (ListUtils.isEmpty(selectSellerList)) {
							noDataLayout.setVisibility(View.VISIBLE);
							bodyLayout.setVisibility(View.GONE);
							allCheck.setVisibility(View.GONE);
						} else {
							noDataLayout.setVisibility(View.GONE);
							bodyLayout.setVisibility(View.VISIBLE);
							allCheck.setVisibility(View.VISIBLE);
						}
						rightLayout.setVisibility(View.GONE);
						allCheck.setChecked(false);
						initTotalFee();

						ScartUtil.getInstance().setScartList(getApplicationContext(), selectSellerList);
					}
				}
			});
		} else if (id == R.id.ecom_shopping_carrier_fee_balance_button) {// 结算
			if (Constant.isFastDoubleClick()) {
				return;
			}

			if (adapter != null) {
				ArrayList<SellerInfo> selectSellerList = getSelectSellerList();
				ArrayList<SellerInfo> noSelectSelectList = getNoSelectSellerList();
				// Checkout only goes ahead when the select-all box is ticked; otherwise a toast
				// asks the user to choose items.
				if (allCheck.isChecked()) {
					Intent intent = new Intent(this, PaymentDetailActivity.class);
					intent.putExtra("flag", "scart");
					intent.putExtra("sellerList", selectSellerList);
					// Drops the first character, which is the "￥" that setTotalFee and
					// initTotalFee put in front, so "￥12.50" is sent as "12.50".
					intent.putExtra("totalPrice", totalPriceTxt.getText().toString().trim().substring(1));
					intent.putExtra("noSelectSellerList", noSelectSelectList);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					Constant.showToast(getApplicationContext(), "请选择商品后再进行结算", 1000);
				}
			}
		} else if (id == R.id.ecom_shopping_carrier_fee_checkbox) {// 全选
			// The delete button is shown only while select-all is ticked, and the adapter is told
			// to match every row to the box.
			if (allCheck.isChecked()) {
				rightLayout.setVisibility(View.VISIBLE);
			} else {
				rightLayout.setVisibility(View.GONE);
			}

			if (adapter != null) {
				adapter.setAllCheckState(allCheck.isChecked());
			}
		} else if (id == R.id.shopping_carrier_tomainPage_button) {// 跳去主页面
			Intent intent = new Intent(getApplicationContext(), TabHostActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		super.onClick(v);
	}

	/**
	 * Keeps the select-all box and the delete button's visibility in step with a check state
	 * passed in from outside this class.
	 */
	public void setScartCheckState(boolean checkState) {
		allCheck.setChecked(checkState);
		if (checkState) {
			rightLayout.setVisibility(View.VISIBLE);
		} else {
			rightLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: price "36.00" and size 2 give "￥36.00" and "结算(2)".
	 */
	public void setTotalFee(String price, int size) {
		totalPriceTxt.setText("￥" + price);
		totalButton.setText("结算(" + size + ")");
	}

	public void initTotalFee() {
		totalPriceTxt.setText("￥0.00");
		totalButton.setText("结算(" + 0 + ")");
	}

	@Override
	protected void onDestroy() {
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<SellerInfo> sellerInfoList = ScartUtil.getInstance().readGoodsInfo(
				getApplicationContext());
			initView(sellerInfoList);
		}
	};

	/**
	 * Returns a deep copy so that changing goods lists on the result leaves the adapter's lists
	 * alone; it returns null if cloning throws.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<SellerInfo> corpSellerList(ArrayList<SellerInfo> sellerList) {
		ArrayList<SellerInfo> corpArray = null;
		try {
			corpArray = (ArrayList<SellerInfo>) Constant.deepClone(sellerList);
		} catch (ClassNotFoundException e) {
			// 克隆失败时返回 null
		} catch (IOException e) {
			// 克隆失败时返回 null
		}

		return corpArray;

	}

	/**
	 * Builds what remains after removing checked items. An unchecked seller is kept whole. A
	 * checked seller keeps only its unchecked children, and is dropped if every child is checked.
	 * Example: seller 0 checked with children {0:true, 1:false} and seller 1 unchecked give
	 * [seller 0 with child 1, seller 1].
	 */
	private ArrayList<SellerInfo> getNoSelectSellerList() {
		if (adapter != null) {
			ArrayList<SellerInfo> sellerList = corpSellerList(adapter.getSellerList());
			int size = ListUtils.getSize(sellerList);

			// 获取所有子条目的选择状态list
			ArrayList<HashMap<Integer, Boolean>> childCheckList = adapter.getChildState();
			// 获取组条目选择状态
			HashMap<Integer, Boolean> groupState = adapter.getGroupState();
			ArrayList<SellerInfo> list = new ArrayList<SellerInfo>();

			for (int i = 0; i < size; i++) {
				if (groupState.get(i)) {
					// Only sellers that still have at least one unchecked child are rebuilt and
					// kept.
					if (childCheckList.get(i).containsValue(false)) {
						int childSize = childCheckList.get(i).size();
						SellerInfo sellerInfo = sellerList.get(i);
						ArrayList<SearchEntity> goodsList = new ArrayList<SearchEntity>();
						for (int j = 0; j < childSize; j++) {
							if (!childCheckList.get(i).get(j)) {
								SearchEntity entity = sellerList.get(i).getGoodsInfoList().get(j);
								goodsList.add(entity);
							}
						}
						sellerInfo.setGoodsInfoList(goodsList);
						list.add(sellerInfo);
					}
				} else {
					list.add(sellerList.get(i));
				}
			}

			return list;
		} else {
			return null;
		}

	}

	/**
	 * Builds the checkout list. Unchecked sellers are left out, and each checked seller keeps only
	 * the children whose state is true. With the example above it gives [seller 0 with child 0].
	 */
	private ArrayList<SellerInfo> getSelectSellerList() {
		if (adapter != null) {
			ArrayList<SellerInfo> sellerList = corpSellerList(adapter.getSellerList());
			int size = ListUtils.getSize(sellerList);

			// 获取所有子条目的选择状态list
			ArrayList<HashMap<Integer, Boolean>> childCheckList = adapter.getChildState();
			// 获取组条目选择状态
			HashMap<Integer, Boolean> groupState = adapter.getGroupState();
			ArrayList<SellerInfo> list = new ArrayList<SellerInfo>();

			for (int i = 0; i < size; i++) {
				if (groupState.get(i)) {
					// The child count comes from the goods list rather than from the state map, so
					// every item of the copy is looked up in the map.
					int childSize = ListUtils.getSize(sellerList.get(i).getGoodsInfoList());
					SellerInfo info = sellerList.get(i);
					HashMap<Integer, Boolean> map = childCheckList.get(i);
					ArrayList<SearchEntity> goodsList = new ArrayList<SearchEntity>();
					for (int j = 0; j < childSize; j++) {
						if (map.get(j)) {
							SearchEntity entity = sellerList.get(i).getGoodsInfoList().get(j);
							goodsList.add(entity);
						}
					}

					info.setGoodsInfoList(goodsList);
					list.add(info);
				}
			}

			return list;
		} else {
			return null;
		}
	}
}
