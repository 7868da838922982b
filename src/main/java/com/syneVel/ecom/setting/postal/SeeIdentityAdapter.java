/*
 * Binds a list of submitted identity records to list rows, one row per entity, showing the name
 * with its ID name in brackets, a phone number, the review state and the upload time. Rows are
 * recycled through a ViewHolder kept in each row's tag, and addData grows the same list the
 * adapter reads from.
 */
package com.syneVel.ecom.setting.postal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

/**
 * @Description: 已提交的身份信息列表
 */
public class SeeIdentityAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PostalIdentityEntity> list;

	public SeeIdentityAdapter(Context context, ArrayList<PostalIdentityEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Appends to the backing list in place; the ListView redraws only after notifyDataSetChanged
	 * is called, and this method does not call it.
	 */
	public void addData(ArrayList<PostalIdentityEntity> data) {
		list.addAll(data);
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
		// A new row is inflated and its four TextViews are looked up once; recycled rows get them
		// back from the tag and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_see_identity_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.see_identity_item_name);
			holder.phoneText = (TextView) convertView.findViewById(R.id.see_identity_item_phone);
			holder.stateText = (TextView) convertView.findViewById(R.id.see_identity_item_state);
			holder.timeText = (TextView) convertView.findViewById(R.id.see_identity_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PostalIdentityEntity entity = list.get(position);
		holder.nameText.setText(StringUtils.getNoEmpty(entity.getFullname()) + "（"
				+ StringUtils.getNoEmpty(entity.getIdname()) + "）");
		// The cellphone number wins; the landline number is shown only when the cellphone is
		// empty.
		String phone = entity.getCellphone();
		holder.phoneText.setText(StringUtils.isEmpty(phone) ? StringUtils.getNoEmpty(entity.getTelphone()) : phone);
		// is_ok: 0审核中 1已通过 2未通过
		String isOk = entity.getIs_ok();
		if ("1".equals(isOk)) {
			holder.stateText.setText("审核通过");
		} else if ("2".equals(isOk)) {
			holder.stateText.setText("审核未通过：" + StringUtils.getNoEmpty(entity.getFailreason()));
		} else {
			// Any value other than "1" or "2", null included, falls through to the in-review text.
			holder.stateText.setText("审核中");
		}
		holder.timeText.setText(StringUtils.getNoEmpty(entity.getUptime()));
		return convertView;
	}

	private class ViewHolder {
		TextView nameText, phoneText, stateText, timeText;
	}
}
