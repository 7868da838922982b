/*
 * Adapts a list of CorpInfo entries to rows that each show the entry's name, using the same
 * location_city_item row layout as the city picker.
 */
package com.syneVel.locationCity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.CorpInfo;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 城市下的小区列表适配器，列表为空时不显示任何行
 */
public class CityCorpAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CorpInfo> list;

	public CityCorpAdapter(Context context, ArrayList<CorpInfo> list) {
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
		// Recycled rows are reused; the TextView is found again on each call and only its text
		// changes.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.location_city_item, null);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.location_city_item_text);
		nameText.setText(StringUtils.getNoEmpty(list.get(position).getName()));
		return convertView;
	}
}
