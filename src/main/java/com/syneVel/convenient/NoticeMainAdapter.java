package com.syneVel.convenient;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.NoticeEntity;
import com.entity.OnlineNoticeEntity;
import com.lc.R;
import com.landerex.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import utils.ListUtils;
import utils.StringUtils;

public class NoticeMainAdapter extends BaseAdapter {
	private Context context;
	
	private ArrayList<NoticeEntity> list;
	private ArrayList<String> idsList;
	
	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
	
	String title;
	String contextStr;
	int status;
	private String publisher;
	
	OnlineNoticeEntity onlineNoticeEntity;
	/**
	 * Unread marks come from the ids string of onlineNoticeEntity; with no entity the list starts
	 * empty, so no item is marked.
	 */
	public NoticeMainAdapter(Context context,ArrayList<NoticeEntity> list,OnlineNoticeEntity onlineNoticeEntity) {
		this.context = context;
		this.list = list;
		this.onlineNoticeEntity = onlineNoticeEntity;
		if(onlineNoticeEntity != null){
			idsList = Constant.spitDot(onlineNoticeEntity.getIds());
		} else {
			idsList = new ArrayList<String>();
		}
	}
	
	/**
	 * Appends to the current list, as for paging; a null or empty batch changes nothing and does
	 * not refresh.
	 */
	public void setData(ArrayList<NoticeEntity> list){
		if(ListUtils.isEmpty(list)){
			return;
		}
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
	
	public ArrayList<String> getNoticeIds(){
		return idsList;
	}
	
	/**
	 * If the id is present it is dropped from both the local list and the entity's ids string,
	 * keeping them in step. The entity can only be null when idsList is empty, so line 80 is never
	 * reached in that case. The view is invalidated either way.
	 */
	public void removeId(String row_id){
		if(idsList.contains(row_id)){
			idsList.remove(row_id);
			onlineNoticeEntity.setIds(Constant.arrayToStr(idsList));
		}
		notifyDataSetInvalidated();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView ==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fookiiapp_notice_second_item, null);
			holder.tvSecondTitle = (TextView) convertView.findViewById(R.id.notice_item_title_text);
			holder.tvContent = (TextView) convertView.findViewById(R.id.notice_item_content_text);
			holder.tvCompanyAndTime = (TextView) convertView.findViewById(R.id.notice_item_time_text);
			holder.newImage = (ImageView) convertView.findViewById(R.id.fookiiapp_notice_item_new_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Fields are refilled for every row, so they only hold the values of the row drawn last.
		NoticeEntity entity = list.get(position);
		
		title=entity.getTitle();
		contextStr=entity.getContent();
		publisher=entity.getPublisher();
		String row_id = entity.getRow_id()+"";
		// row_id is compared as text, because idsList holds the split string parts.
		if(idsList.contains(row_id)){
			holder.newImage.setVisibility(View.VISIBLE);
		} else {
			holder.newImage.setVisibility(View.INVISIBLE);
		}
		// Values under 10^12 are treated as seconds. For example, 1,500,000,000 / 10^9 = 1, so it
		// becomes 1,500,000,000,000 ms. A millisecond value such as 1,500,000,000,000 gives 1500
		// and is kept.
		long start_time = entity.getStart_time();
		// timestamps given in seconds are converted to milliseconds
		if(start_time/(1000*1000000) < 1000){
			start_time = start_time*1000;
		}
		// Empty title or content leaves the recycled view's previous text in place.
		if(!StringUtils.isEmpty(title))
			holder.tvSecondTitle.setText(Html.fromHtml(title));
		if(!StringUtils.isEmpty(contextStr))
			holder.tvContent.setText(Html.fromHtml(contextStr));
		if(StringUtils.isEmpty(publisher)){
			holder.tvCompanyAndTime.setText("");
		}
		holder.tvCompanyAndTime.setText(format.format(new Date(start_time)));
		
		return convertView;
	}
	static class  ViewHolder{
		TextView tvSecondTitle,tvContent,tvCompanyAndTime;
		ImageView newImage; 
	}
}
