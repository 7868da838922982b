/*
 * Adapter that draws each item as one text row; an item is either a category name or a TypeEntity.
 * getCount goes through ListUtils.getSize, while getItem and getView index the list directly.
 */
package com.landerex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.TypeEntity;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;

/**
 * 弹出分类列表的适配器，列表项可以是分类名称(String)或分类实体(TypeEntity)
 */
public class PopAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<?> list;

	public PopAdapter(Context context, ArrayList<?> list) {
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
			// Row views are reused through convertView, so inflation happens only for a new row
			// view.
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_item, null);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.pop_list_item_text);
		Object item = list.get(position);
		// A TypeEntity shows its type name. Any other item shows String.valueOf, so a null item
		// shows the text "null".
		if (item instanceof TypeEntity) {
			nameText.setText(((TypeEntity) item).getType_name());
		} else {
			nameText.setText(String.valueOf(item));
		}
		return convertView;
	}
}
