/*
 * Binds owner-circle entries to two-line rows, with the title on top and the intro rendered as
 * HTML below, and reuses row views through a ViewHolder tag. The list given to the constructor is
 * held by reference, and setData appends further pages into that same list.
 */
package com.syneVel.ownerCircle;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.entity.OwnerCircleEntity;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

public class OwnerCircleMainAdapter extends BaseAdapter {

	public OwnerCircleMainAdapter(Context ctx, ArrayList<OwnerCircleEntity> list) {
		this.context = ctx;
		this.list = list;
	}

	/**
	 * Appends rather than replaces; the caller must call notifyDataSetChanged afterwards, as the
	 * activity does.
	 */
	public void setData(ArrayList<OwnerCircleEntity> list) {
		this.list.addAll(list);
	}

	@Override
	public int getCount() {

		// An empty list yields zero rows.
		return ListUtils.isEmpty(list) ? 0 : list.size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			// Only a new row inflates the layout and looks up its two text views; recycled rows
			// reuse the holder stored in their tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.fookiiapp_convenient_info_item, null);
			holder.upContentTv = (TextView) convertView.findViewById(R.id.convenient_up_msg);
			holder.downContentTv = (TextView) convertView.findViewById(R.id.convenient_down_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		OwnerCircleEntity entity = (OwnerCircleEntity) getItem(position);
		String title = entity.getTitle();
		String detail = entity.getIntro();
		holder.upContentTv.setText(StringUtils.getNoEmpty(title));
		// An empty intro is set to blank text explicitly, so a recycled row does not keep the
		// previous entry's intro.
		if (!StringUtils.isEmpty(detail)) {
			holder.downContentTv.setText(Html.fromHtml(detail));
		} else {
			holder.downContentTv.setText("");
		}

		return convertView;
	}

	private ArrayList<OwnerCircleEntity> list;

	private Context context;

	class ViewHolder {
		private TextView upContentTv;// 上面的内容
		private TextView downContentTv;// 下面的内容
	}

}
