/*
 * Binds a list of property-fee messages to rows that show the content, the post time and a read
 * marker. Rows are recycled with a ViewHolder stored in each view's tag, so the findViewById
 * lookups run once per inflated row.
 */
package com.syneVel.property_fee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.PropertyFeeMessageEntity;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

public class PropertyFeeMessageAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArrayList<PropertyFeeMessageEntity> list;
	
	public PropertyFeeMessageAdapter(Context context,ArrayList<PropertyFeeMessageEntity> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the root element's layout attributes are not applied as
			// LayoutParams.
			convertView = inflater.inflate(R.layout.property_message_list, null);
			holder.contentTextview = (TextView) convertView.findViewById(R.id.property_message_content_textview);
			holder.postTimeTextview = (TextView) convertView.findViewById(R.id.property_message_posttime_textview);
			holder.isReadImageview = (ImageView) convertView.findViewById(R.id.property_message_isread_img);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns the raw list entry, so this cast matches the list's element type.
		PropertyFeeMessageEntity entity = (PropertyFeeMessageEntity) getItem(position);
		String content = entity.getContent();
		String time = entity.getPosttime();
		holder.contentTextview.setText(StringUtils.getNoEmpty(content));
		holder.postTimeTextview.setText(StringUtils.getNoEmpty(time));
		// The marker is visible only when isread is exactly the string 1. Any other value hides it
		// with GONE, which also frees its space in the row.
		if(entity.getIsread().equals("1")) {
			holder.isReadImageview.setVisibility(View.VISIBLE);
		}else {
			holder.isReadImageview.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView contentTextview;
		TextView postTimeTextview;
		ImageView isReadImageview;
	}

}
