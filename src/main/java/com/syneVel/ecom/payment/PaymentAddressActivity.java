/*
 * Lists the user's delivery addresses with edit and delete actions on each row, and in buying mode
 * returns the tapped address to the caller. Loading and deleting both run AddressData on the
 * thread pool with a message code, LOAD_LIST or DELETE_ADDRESS, and handler branches on that code;
 * a successful delete starts a fresh load. Adding or editing opens PaymentAddressInfoActivity for
 * a result under EDIT_ADDRESS, and a RESULT_OK reply reloads the list. addressId and isBuy come
 * from the intent and decide which row is marked as the current one.
 */
package com.syneVel.ecom.payment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;
import com.landerex.Constant;
import com.syneVel.ecom.entity.PayAddressEntity;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 收货地址列表: 新增、编辑、删除; isBuy时点击地址返回结算页
 */
public class PaymentAddressActivity extends BaseActivity {
	/**
	 * Message codes that AddressData carries in msg.what. EDIT_ADDRESS is the request code used
	 * for the editor screen.
	 */
	private static final int LOAD_LIST = 0;
	private static final int DELETE_ADDRESS = 1;
	private static final int EDIT_ADDRESS = 2;

	private RelativeLayout comebackLayout;
	private RelativeLayout rightLayout;
	private TextView titleText;
	private ListView listView;
	private AddressAdapter adapter;
	/**
	 * Kept as a field so the confirm button's listener can dismiss the dialog it belongs to.
	 */
	private AlertDialog deleteDialog;

	/**
	 * Id of the address the caller has currently chosen. It is passed on to the editor and
	 * compared with each row to mark that row as current.
	 */
	private String addressId;
	/**
	 * In buying mode, rows become selectable and the chosen one is labelled as current.
	 */
	private boolean isBuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_payment_address_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		rightLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_right);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		listView = (ListView) findViewById(R.id.ecom_payment_address_listview);
	}

	@Override
	protected void initData() {
		titleText.setText("收货地址");
		addressId = StringUtils.getNoEmpty(getIntent().getStringExtra("addressId"));
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		loadList();
	}

	@Override
	protected void setListener() {
		comebackLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside buying mode a row tap does nothing, and rows are managed only through
				// their edit and delete buttons.
				if (isBuy) {
					chooseAddress((PayAddressEntity) adapter.getItem(position));
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供收货地址页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供收货地址页");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.pub_common_titlebar_left) {
			finish();
		} else if (id == R.id.pub_common_titlebar_right) {
			Intent intent = new Intent(this, PaymentAddressInfoActivity.class);
			// isModify false opens the editor for a new address. isBuy and addressId are passed
			// through unchanged.
			intent.putExtra("isModify", false);
			intent.putExtra("isBuy", isBuy);
			intent.putExtra("addressId", addressId);
			startActivityForResult(intent, EDIT_ADDRESS);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the editor reloads the list. Cancelling leaves the list as it is.
		if (requestCode == EDIT_ADDRESS && resultCode == RESULT_OK) {
			loadList();
		}
	}

	/** 返回所选地址给结算页 */
	private void chooseAddress(PayAddressEntity entity) {
		Intent data = new Intent();
		// The mobile number goes under "mobile" and the landline under "telphone". The receiving
		// screen must read these exact keys.
		data.putExtra("username", entity.getUsername());
		data.putExtra("mobile", entity.getMobile());
		data.putExtra("telphone", entity.getTel());
		data.putExtra("address", entity.getAddress());
		data.putExtra("addressId", entity.getAddress_id());
		// RESULT_OK followed by finish hands the address back to the screen that started this one
		// for a result.
		setResult(RESULT_OK, data);
		finish();
	}

	private void loadList() {
		// Handler clears this overlay on every branch of the load reply.
		showLoadingProgress();
		Constant.THREAD_POOL_EXECUTOR.execute(new AddressData(LOAD_LIST, null));
	}

	private class AddressData implements Runnable {
		/**
		 * Each task takes one Message when it is built. msg.what both tags the reply and tells run
		 * which call to make.
		 */
		private Message msg = handler.obtainMessage();
		private String deleteId;

		/**
		 * deleteId is only used for DELETE_ADDRESS and is null for a load.
		 */
		public AddressData(int what, String deleteId) {
			msg.what = what;
			this.deleteId = deleteId;
		}

		@Override
		public void run() {
			try {
				// Any code other than LOAD_LIST is treated as a delete.
				if (msg.what == LOAD_LIST) {
					msg.obj = PaymentUtil.getInstance().getUserAddressList(Constant.getSessionId());
				} else {
					msg.obj = PaymentUtil.getInstance().deleteUserAddress(Constant.getSessionId(), deleteId);
				}
				msg.arg1 = 0;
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
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A transport or JSON failure shows the timeout text, for loads and deletes alike.
			if (msg.arg1 != 0) {
				dissLoadingProgress(R.string.out_time_error);
				return;
			}
			Bundle bundle = (Bundle) msg.obj;
			if (msg.what == LOAD_LIST) {
				// getUserAddressList不返回state, 有addressList即为成功
				ArrayList<PayAddressEntity> list = (ArrayList<PayAddressEntity>) bundle.getSerializable("addressList");
				// A null list means the server reported an error, while an empty list means there
				// are no addresses yet. Both cases still go on to set an adapter.
				if (list == null) {
					dissLoadingProgress(bundle.getString("errMsg"));
				} else if (ListUtils.isEmpty(list)) {
					dissLoadingProgress("暂无收货地址，请新增");
				} else {
					dissLoadingProgress();
				}
				// The adapter is rebuilt on every load, so rows from an earlier load never remain
				// after a reload.
				adapter = new AddressAdapter(list);
				listView.setAdapter(adapter);
			} else {
				// A successful delete shows the server text from "data" and reloads, leaving the
				// overlay up until the reload finishes. A failed delete hides the overlay and
				// shows errMsg.
				if (bundle.getBoolean("state")) {
					Constant.showToast(PaymentAddressActivity.this, bundle.getString("data"), 0);
					loadList();
				} else {
					dissLoadingProgress();
					Constant.showToast(PaymentAddressActivity.this, bundle.getString("errMsg"), 0);
				}
			}
		}
	};

	private class AddressAdapter extends BaseAdapter {
		private ArrayList<PayAddressEntity> list;

		public AddressAdapter(ArrayList<PayAddressEntity> list) {
			this.list = list;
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
				convertView = LayoutInflater.from(PaymentAddressActivity.this).inflate(R.layout.ecom_payment_address_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.ecom_address_item_name);
				holder.phoneText = (TextView) convertView.findViewById(R.id.ecom_address_item_phone);
				holder.addressText = (TextView) convertView.findViewById(R.id.ecom_address_item_address);
				holder.defaultText = (TextView) convertView.findViewById(R.id.ecom_address_item_default);
				holder.editText = (TextView) convertView.findViewById(R.id.ecom_address_item_edit);
				holder.deleteText = (TextView) convertView.findViewById(R.id.ecom_address_item_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the edit and delete listeners below capture the entity of this
			// row.
			final PayAddressEntity entity = list.get(position);
			holder.nameText.setText(StringUtils.getNoEmpty(entity.getUsername()));
			String mobile = entity.getMobile();
			// Falls back to the landline when no mobile number is set.
			holder.phoneText.setText(StringUtils.isEmpty(mobile) ? StringUtils.getNoEmpty(entity.getTel()) : mobile);
			holder.addressText.setText(StringUtils.getNoEmpty(entity.getAddress()));
			// Example: in buying mode with addressId "12", the row whose id is "12" shows 当前. Any
			// other row shows 默认 only when its is_default is "1", and hides the label otherwise.
			boolean chosen = isBuy && addressId.equals(entity.getAddress_id());
			holder.defaultText.setVisibility("1".equals(entity.getIs_default()) || chosen ? View.VISIBLE : View.GONE);
			holder.defaultText.setText(chosen ? "当前" : "默认");
			// Listeners are attached again on each bind, so a recycled row acts on the entity it
			// now shows.
			holder.editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PaymentAddressActivity.this, PaymentAddressInfoActivity.class);
					// isModify true, together with the entity, opens the editor prefilled for this
					// address.
					intent.putExtra("isModify", true);
					intent.putExtra("isBuy", isBuy);
					intent.putExtra("addressId", addressId);
					intent.putExtra("entity", entity);
					startActivityForResult(intent, EDIT_ADDRESS);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			holder.deleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteDialog = Constant.showExitAlert(PaymentAddressActivity.this, "", "确定删除该收货地址？", "确定", "取消",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Dismisses the dialog first, then shows the overlay and runs
									// the delete on the thread pool. Handler reloads the list on
									// success.
									deleteDialog.dismiss();
									showLoadingProgress();
									Constant.THREAD_POOL_EXECUTOR.execute(new AddressData(DELETE_ADDRESS, entity.getAddress_id()));
								}
							});
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		TextView nameText, phoneText, addressText, defaultText, editText, deleteText;
	}
}
