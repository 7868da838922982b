/*
 * Binds payment records to rows inflated from parking_fee_list_item, showing status, the
 * getCart_type value in the plate view, the amount with a currency sign, and the time. The adapter
 * keeps the very list passed to its constructor, so addData appends to that same list and then
 * asks the view to redraw.
 */
package com.syneVel.parkingFee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.OrderEntity;
import com.lc.R;

import java.util.ArrayList;

public class ParkingFeeRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<OrderEntity> orderList;

	public ParkingFeeRecordAdapter(Context context,
			ArrayList<OrderEntity> orderList) {
		this.orderList = orderList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so it follows the row, not the record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// Rows are recycled: a view is inflated only when convertView is null, and its child views
		// are cached in a ViewHolder tag so reuse skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.parking_fee_list_item, null);
			holder.plate = (TextView) convertView
					.findViewById(R.id.parking_fee_plate);
			holder.amount = (TextView) convertView
					.findViewById(R.id.parking_fee_amount);
			holder.time = (TextView) convertView
					.findViewById(R.id.parking_fee_time);
			holder.state = (TextView) convertView
					.findViewById(R.id.parking_fee_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderEntity entity = (OrderEntity) getItem(position);
		holder.state.setText(entity.getOrder_status());
		holder.plate.setText(entity.getCart_type());
		holder.amount.setText("￥"+entity.getOrder_amount());
		holder.time.setText(entity.getOrder_time());
		return convertView;
	}

	private class ViewHolder {
		private TextView plate;
		private TextView amount;
		private TextView time;
		private TextView state;
	}
	
	/**
	 * 追加数据
	 * @param newOrders
	 */
	public void addData(ArrayList<OrderEntity> newOrders){
		// New records go after the existing rows; notifyDataSetChanged makes the list view query
		// getCount again and redraw.
		orderList.addAll(newOrders);
		notifyDataSetChanged();
	}
}
