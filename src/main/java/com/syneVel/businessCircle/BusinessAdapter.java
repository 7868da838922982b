/*
 * List adapter for business entries; each row shows the name, business type, address and a logo.
 * Rows reuse inflated views through a ViewHolder kept in the view's tag. Logos load through the
 * shared ImageLoader, with one placeholder for loading, empty and failed images. addData appends a
 * further batch to the same list and refreshes the list view.
 */
package com.syneVel.businessCircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.BusinessEntity;
import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 商圈商家列表适配器
 */
public class BusinessAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BusinessEntity> list;
	private DisplayImageOptions options;

	public BusinessAdapter(Context context, ArrayList<BusinessEntity> list) {
		this.context = context;
		this.list = list;
		// Showing the placeholder while loading also clears a reused row's old logo until the new
		// one arrives.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.property_logo)
				.showImageForEmptyUri(R.drawable.property_logo)
				.showImageOnFail(R.drawable.property_logo).build();
	}

	/**
	 * Appends into the list given to the constructor, so the caller's list gains the items too.
	 */
	public void addData(ArrayList<BusinessEntity> list) {
		this.list.addAll(list);
		notifyDataSetChanged();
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
		// Views are looked up only on first inflate; a reused row gets its holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.business_circle_list_item, null);
			holder.logoImg = (ImageView) convertView.findViewById(R.id.business_item_logo);
			holder.nameText = (TextView) convertView.findViewById(R.id.business_item_name);
			holder.bussinessText = (TextView) convertView.findViewById(R.id.business_item_bussiness);
			holder.addressText = (TextView) convertView.findViewById(R.id.business_item_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessEntity entity = list.get(position);
		// Text fields pass through StringUtils.getNoEmpty before display.
		holder.nameText.setText(StringUtils.getNoEmpty(entity.getName()));
		holder.bussinessText.setText(StringUtils.getNoEmpty(entity.getBussiness()));
		holder.addressText.setText(StringUtils.getNoEmpty(entity.getAddress()));
		// Each bind calls displayImage again, so a reused ImageView switches to this row's logo;
		// an empty address gets the placeholder from options.
		ImageLoader.getInstance().displayImage(entity.getLogo(), holder.logoImg, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView logoImg;
		TextView nameText, bussinessText, addressText;
	}
}
