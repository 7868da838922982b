/*
 * List adapter for the personal-centre share pop-up: each string in the list becomes one row whose
 * single TextView shows it. Rows are reused through convertView, and a null list yields no rows.
 */
package com.syneVel.personCenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lc.R;

import java.util.ArrayList;

/**
 * 个人中心分享弹出列表
 */
public class PersonPopAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> list;

	public PersonPopAdapter(Activity activity, ArrayList<String> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			// Inflated without a parent only when there is no recycled row; otherwise the old row
			// is reused and just given new text.
			convertView = LayoutInflater.from(activity).inflate(R.layout.person_pop_list_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.person_pop_item_text);
		textView.setText(list.get(position));
		return convertView;
	}
}
