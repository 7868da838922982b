/*
 * Binds the ReplyEntity list of RepairOnlineReplyActivity to rows of the reply item layout. Rows
 * are recycled through a ViewHolder stored as the view tag. Each row shows HTML content, the post
 * time, an avatar chosen by the commentator code, and an attachment grid backed by a new
 * RepairOnlineAttachAdapter. addCurrentReply appends a locally built reply; the caller must notify
 * the list afterwards.
 */
package com.syneVel.repairOnline;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.AttachEntity;
import com.entity.ReplyEntity;
import com.lc.R;
import com.view.InitGridView;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

public class RepairOnlineReplyAdapter extends BaseAdapter {

	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById calls.
	 */
	private class ViewHolder {
		TextView titleText;					/**内容*/
		TextView timeText;					/**时间*/
		ImageView personImage;				/**头像*/
		InitGridView gridView;				/**附件*/
	}

	/**
	 * May be null when the server sent no comments; getCount goes through ListUtils.getSize.
	 */
	ArrayList<ReplyEntity> replyList;		/**回复列表*/
	RepairOnlineReplyActivity activity;		/**上下文*/
	LayoutInflater inflater;				/**inflater*/
	
	public RepairOnlineReplyAdapter(RepairOnlineReplyActivity activity,ArrayList<ReplyEntity> replyList) {
		this.replyList=replyList;
		this.activity=activity;
		inflater=LayoutInflater.from(activity);
	}
	/**
	 * 设置当前的数据
	 * @param replyList
	 */
	public void setReplyList(ArrayList<ReplyEntity> replyList) {
		if(ListUtils.isEmpty(this.replyList)){
			this.replyList=new ArrayList<ReplyEntity>();
		}
		this.replyList = replyList;
	}
	
	/**
	 * @param replyEntity 回復實體
	 * 追加當前回復
	 */
	@SuppressWarnings("deprecation")
	public void addCurrentReply(ReplyEntity replyEntity){
		// Creates a list when the current one is null or empty, so the first locally posted reply
		// can still be added.
		if(ListUtils.isEmpty(replyList)){
			replyList=new ArrayList<ReplyEntity>();
		}
		replyList.add(replyEntity);
	};
	@Override
	public int getCount() {
		return ListUtils.getSize(replyList);
	}

	@Override
	public Object getItem(int position) {
		return replyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across appends.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates only when the list provides no recycled view; otherwise the holder comes back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.online_repair_reply_detail_list_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.online_repair_reply_detail_item_content);
			holder.timeText=(TextView) convertView.findViewById(R.id.online_repair_reply_detail_item_time);
			holder.personImage=(ImageView) convertView.findViewById(R.id.online_repair_reply_detail_item_image);
			holder.gridView=(InitGridView) convertView.findViewById(R.id.online_repair_reply_detail_item_grid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReplyEntity replyEntity=(ReplyEntity) getItem(position);
		String content=replyEntity.getOpinion();
		String commentator=replyEntity.getCommentator();
		String postTime=replyEntity.getPost_time();
		String attachStr=replyEntity.getAttach_list();
		holder.titleText.setText(Html.fromHtml(StringUtils.getNoEmpty(content)));
		holder.timeText.setText(StringUtils.getNoEmpty(postTime));
		// A missing commentator becomes "0", so parseInt always gets a digit string for that case.
		commentator=StringUtils.isEmpty(commentator)?"0":commentator;
		int type=Integer.parseInt(commentator);
		// Passing 0 leaves each attachment's type as parsed from the JSON, unlike the header,
		// which forces 1 or 2.
		ArrayList<AttachEntity> attachList=RepairOnlineUtil.getJsonForAttach(attachStr, 0);
		if(ListUtils.isEmpty(attachList)){
			holder.gridView.setVisibility(View.GONE);
		}else{
			// A new attachment adapter is created on every bind, so recycled rows never show a
			// previous row's files.
			RepairOnlineAttachAdapter adapter=new RepairOnlineAttachAdapter(activity, attachList);
			holder.gridView.setAdapter(adapter);
			holder.gridView.setVisibility(View.VISIBLE);
		}
		// Commentator 2 shows the person image and 1 the company image; other values set no image
		// here.
		if(type==2){
			holder.personImage.setImageResource(R.drawable.repair_person_photo_bg);
		}else if(type==1){
			holder.personImage.setImageResource(R.drawable.repair_company_bg);
		}
		return convertView;
	}


	
}
