/*
 * Shows search suggestions for the property application as one text row per item. The list may
 * hold cities, communities or houses, and getName picks the field to show by each item's runtime
 * type.
 */
package com.syneVel.houseproperty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.CommunityEntity;
import com.entity.HouseEntity;
import com.entity.LocationEntity;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 申请房产时城市、小区、房间的搜索提示列表
 */
public class HousePropertySearchListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<?> list;

	/**
	 * @param list LocationEntity、CommunityEntity或HouseEntity的集合
	 */
	public HousePropertySearchListAdapter(Context context, ArrayList<?> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.house_property_search_item, null);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.house_property_search_item_text);
		// The name is passed through StringUtils.getNoEmpty before it is set on the row.
		nameText.setText(StringUtils.getNoEmpty(getName(list.get(position))));
		return convertView;
	}

	/** 城市名、小区名或房间名 */
	private String getName(Object item) {
		// Checked in this order: anything that is neither a LocationEntity nor a CommunityEntity
		// is cast to HouseEntity, so the list must hold only these three types or getView throws
		// ClassCastException.
		if (item instanceof LocationEntity) {
			return ((LocationEntity) item).getCity_name();
		} else if (item instanceof CommunityEntity) {
			return ((CommunityEntity) item).getCommunity_name();
		} else {
			return ((HouseEntity) item).getHouse_name();
		}
	}
}
