/*
 * Binds a list of tracking entries to list rows, inflating each row once and reusing it through a
 * ViewHolder kept in the row's tag. Each row shows the entry's time, and its city and description
 * on two lines. Position 0 is styled as the latest stop with a white background, view1 hidden and
 * the destination icon. Every other row is grey, with view1 visible and the halfway icon.
 */
package com.syneVel.ecom.setting.logistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;

/**
 * @Description: 物流跟踪布局
 */
public class LogisticsAdapter extends BaseAdapter
{

	private Context context;
	private ArrayList<LogisticsTrackingEntity> list;
	
	public LogisticsAdapter(Context context,ArrayList<LogisticsTrackingEntity> list)
	{
		super();
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// child lookups are cached in a holder. Otherwise the holder saved by setTag is reused,
		// which avoids repeating findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.logistics_tracking_list_item, null);
			holder.view1 = convertView.findViewById(R.id.view1);
			holder.imageView1 = (ImageView)convertView.findViewById(R.id.imageview1);
			holder.trackingStatusText = (TextView)convertView.findViewById(R.id.logistics_status);
			holder.trackingTimeText = (TextView)convertView.findViewById(R.id.logistics_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		LogisticsTrackingEntity entity = (LogisticsTrackingEntity) getItem(position);
		holder.trackingTimeText.setText(entity.getTime());
		// City and description share one TextView, separated by a newline.
		holder.trackingStatusText.setText(entity.getCity()+"\n"+entity.getDesc());
		// Both branches set the background, view1 visibility and icon. A recycled row keeps the
		// styling of its last position, so a branch that skipped any of these would leave a stale
		// look, such as a grey row showing the destination icon.
		if (position == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.logistics_white));
			holder.view1.setVisibility(View.INVISIBLE);
			holder.imageView1.setImageResource(R.drawable.icon_destination);
		}else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.logistics_grey));
			holder.view1.setVisibility(View.VISIBLE);
			holder.imageView1.setImageResource(R.drawable.icon_halfway);
		}
		return convertView;
	}
	
	
	private class ViewHolder
	{
		public View view1;
		public ImageView imageView1;
		private TextView trackingTimeText;
		private TextView trackingStatusText;
	}

}
