/*
 * Feeds a list widget with one row per ConvenientEntity. The adapter keeps the caller's list and
 * appends to it through setData. getView inflates the item layout only when no recycled view is
 * offered, and caches the row's child views in a ViewHolder stored as the view's tag.
 */
package com.syneVel.convenient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

public class ConvenientAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Assigned by reference in the constructor, so setData grows the same list object the caller
	 * passed in.
	 */
	private ArrayList<ConvenientEntity> list;

	public ConvenientAdapter(Context context, ArrayList<ConvenientEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	/**
	 * Appends instead of replacing, so passing the same page twice shows its items twice;
	 * notifyDataSetChanged then redraws the visible rows.
	 */
	public void setData(ArrayList<ConvenientEntity> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int size = ListUtils.getSize(list);
		return size;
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
		ViewHolder holder = null;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// views are looked up once. Otherwise the holder saved in the tag is reused, which skips
		// repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fookiiapp_convenient_info_item, null);
			holder.upContentTv = (TextView) convertView
					.findViewById(R.id.convenient_up_msg);
			holder.downContentTv = (TextView) convertView
					.findViewById(R.id.convenient_down_msg);
			holder.imgLayout = (FrameLayout) convertView
					.findViewById(R.id.convenient_img_layout);
			holder.img = (ImageView) convertView
					.findViewById(R.id.convenient_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConvenientEntity entity = list.get(position);

		String upContent = entity.getService_name();
		String corpName = entity.getCorp_name();
		String time = entity.getUpdate_time();
		holder.upContentTv.setText(StringUtils.isEmpty(upContent) ? ""
				: upContent);
		// Colour and size are set on every bind, so a recycled row never keeps styling from the
		// position it showed before.
		holder.upContentTv.setTextColor(context.getResources().getColor(
				R.color.light_blue));
		holder.upContentTv.setTextSize(20);
		// The second line is the source label, the corp name, three spaces, then the update time
		// exactly as received.
		holder.downContentTv.setText("来源：" + corpName + "   " + time);
		holder.downContentTv.setTextColor(context.getResources().getColor(
				R.color.light_grey));
		holder.downContentTv.setTextSize(12);
		holder.img.setBackgroundResource(R.drawable.tmll_channel_arrow_bg);
		return convertView;
	}

	private class ViewHolder {
		private TextView upContentTv;
		private TextView downContentTv;
		private FrameLayout imgLayout;
		private ImageView img;

	}
}
