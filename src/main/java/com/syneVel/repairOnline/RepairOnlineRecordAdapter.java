/*
 * Binds repair or complaint rows for RepairOnlineRecordActivity and marks the rows whose row id is
 * in a notice-id list. The activity replaces rows and notice ids together through setRepairList on
 * refresh, appends rows with addRepairData on load-more, and calls notifyDataSetChanged itself.
 * Each row's reply button calls back into the activity's clickReplyButton. That method then asks
 * removeNoticeId to drop the row's id and reads the remaining ids through getIds.
 */
package com.syneVel.repairOnline;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.RepairEntity;
import com.lc.R;
import com.landerex.Constant;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

/** 投诉报修记录的 adapter **/
public class RepairOnlineRecordAdapter extends BaseAdapter {

	LayoutInflater inflater;                         //填充器
	ArrayList<RepairEntity> list;                    //实体的list
	/**
	 * Built from the id string given to setRepairList; getView checks it for every row, so
	 * setRepairList must run before rows are drawn.
	 */
	ArrayList<String> noticeIds;
	RepairOnlineRecordActivity activity;             //activity的引用
	
	public RepairOnlineRecordAdapter(RepairOnlineRecordActivity activity) {
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
	}
	
	//设置 list 数据
	public void setRepairList(ArrayList<RepairEntity> list, String ids) {
		
		if (ListUtils.isEmpty(this.list)) {
			this.list = new ArrayList<RepairEntity>();
		}
		
		this.noticeIds = Constant.spitDot(ids);
		// The caller's list object is kept by reference, not copied, so later addRepairData calls
		// add into that same object.
		this.list = list;
	}
	
	//添加 list 数据
	public void addRepairData(ArrayList<RepairEntity> list) {
		if (ListUtils.isEmpty(this.list)) {
			this.list = new ArrayList<RepairEntity>();
		}
		this.list.addAll(list);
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
		// The position doubles as the id, so ids are not stable across a refresh or an append.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Child views are looked up once per inflated view and cached in the tag; recycled
			// views reuse them.
			convertView = inflater.inflate(R.layout.online_repair_record_item_layout, null);
			//用户问题
			holder = new ViewHolder();
			holder.userMessageText = (TextView) convertView.findViewById(R.id.online_repair_record_user_message);
			//公司回复
			holder.companyMessage = (TextView) convertView.findViewById(R.id.online_repair_record_company_reply);
			//时间
			holder.timeText = (TextView) convertView.findViewById(R.id.online_repair_record_time_text);
			//回复按钮
			holder.replyButton = (Button) convertView.findViewById(R.id.online_repair_record_item_reply_button);
			//新消息标识
			holder.noticeImage = (ImageView) convertView.findViewById(R.id.online_repair_record_new_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//赋值
		RepairEntity entity = (RepairEntity) getItem(position);
		String unMessage = entity.getApply();
		String userMessage = entity.getContent();
		String timeText = entity.getPost_time();
		String rowId = entity.getRow_id();
		
		//新消息通知
		if (noticeIds.contains(rowId)) {
			holder.noticeImage.setVisibility(View.VISIBLE);
		} else {
			holder.noticeImage.setVisibility(View.GONE);
		}
		
		// The content and the reply are rendered as HTML; the time is shown as plain text.
		holder.userMessageText.setText(Html.fromHtml(StringUtils.getNoEmpty(userMessage)));
		holder.companyMessage.setText(Html.fromHtml(StringUtils.getNoEmpty(unMessage)));
		holder.timeText.setText(StringUtils.getNoEmpty(timeText));
		//按钮监听器
		holder.replyButton.setOnClickListener(new RepairOnClickListener(entity));
		return convertView;
	}
	
	//ViewHolder
	private class ViewHolder {
		TextView userMessageText;                       //用户的问题
		TextView companyMessage;                        //公司回复
		TextView timeText;                              //时间
		Button replyButton;                             //回复按钮
		ImageView noticeImage;                          //新消息标识
	}
	
	//条目点击监听器
	class RepairOnClickListener implements View.OnClickListener {

		RepairEntity entity;
		
		public RepairOnClickListener(RepairEntity entity) {
			this.entity = entity;
		}
		
		@Override
		public void onClick(View v) {
			// Taps for which Constant.isFastDoubleClick returns true are dropped before they reach
			// the activity.
			if (!Constant.isFastDoubleClick()) {
				activity.clickReplyButton(entity);
			}
		}
	}
	
	//获取通知id的
	public ArrayList<String> getNoticeIds() {
		return noticeIds;
	}
	
	public void removeNoticeId(String noticeId) {
		if (noticeIds.contains(noticeId)) {
			noticeIds.remove(noticeId);
		}
		// Invalidation runs even when the id was absent, forcing the list to rebind so the dot
		// disappears.
		notifyDataSetInvalidated();
	}
	
	/**
	 * Returns the same list object as getNoticeIds, so it reflects any earlier removeNoticeId
	 * calls.
	 */
	public ArrayList<String> getIds() {
		return noticeIds;
	}
}
