/*
 * Drives the main-page grid, pairing each tile's label string ID and icon drawable ID by position
 * from MainPageUtil and overlaying an optional count badge. The badge counts come from a Bundle
 * that is set in the constructor or addNoticeData and dropped by clearData. Each of those calls
 * changes what getView shows on the next redraw.
 */
package com.syneVel.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.OnlineNoticeEntity;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;

class MainAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Parallel to imageList: the entry at one position in each gives the label resource and the
	 * icon resource of the same tile.
	 */
	private ArrayList<Integer> textList;
	private ArrayList<Integer> imageList;

	/**
	 * While this is null, every tile's badge is hidden.
	 */
	private Bundle noticeBundle;
	
	/**
	 * These cached entities serve only the getters below; getView reads the bundle again on each
	 * call instead.
	 */
	private OnlineNoticeEntity noticeEntity;
	private OnlineNoticeEntity repairEntity;
	private OnlineNoticeEntity houseEntity;
	
	public MainAdapter(Context context, Bundle bundle){
		this.context=context;
		textList=MainPageUtil.getMainText();
		imageList=MainPageUtil.getMainImage();
		noticeBundle=bundle;
		if(noticeBundle!=null){
			noticeEntity=(OnlineNoticeEntity) noticeBundle.getSerializable("notice");
			repairEntity=(OnlineNoticeEntity) noticeBundle.getSerializable("feedback_repaire");
			houseEntity=(OnlineNoticeEntity) noticeBundle.getSerializable("house");
		}
	}
	
	@Override
	public int getCount() {
		// The count comes from textList alone, so imageList must hold at least as many entries or
		// imageList.get in getView throws.
		return ListUtils.getSize(textList);
	}

	@Override
	public Object getItem(int position) {
		return textList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 添加数据，并刷新界面
	 * @param bundle
	 */
	public void addNoticeData(Bundle bundle){
		this.noticeBundle=bundle;
		if(noticeBundle!=null){
			noticeEntity=(OnlineNoticeEntity) noticeBundle.getSerializable("notice");
			repairEntity=(OnlineNoticeEntity) noticeBundle.getSerializable("feedback_repaire");
			houseEntity=(OnlineNoticeEntity) noticeBundle.getSerializable("house");
		}

		// Makes the grid call getView again so the new counts appear.
		notifyDataSetChanged();
	}
	
	public OnlineNoticeEntity getNoticeEntity(){
		return this.noticeEntity;
	}
	
	public OnlineNoticeEntity getRepairEntity(){
		return this.repairEntity;
	}
	
	public OnlineNoticeEntity getHouseNoticeEntity(){
		return this.houseEntity;
	}
	
	public Bundle getNoticeBundle(){
		return this.noticeBundle;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when there is no recycled view; its child views are kept in
		// the tag so later reuses skip findViewById.
		if(convertView==null){
			holder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.main_text_image,null);
			holder.imageView=(ImageView) convertView.findViewById(R.id.grid_image);
			holder.textView=(TextView) convertView.findViewById(R.id.grid_text);
			holder.noticeNumText=(TextView) convertView.findViewById(R.id.main_grid_notice_num);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		int imageId=imageList.get(position);
		int textId=textList.get(position);
		
		// The label resource ID, not the position, picks which bundle entry feeds this tile's
		// badge.
		if(noticeBundle!=null){
			if(textId==R.string.convenience_info){
				OnlineNoticeEntity noticeEntity=
						(OnlineNoticeEntity) noticeBundle.getSerializable("notice");
				if(noticeEntity!=null){
					int houseNum=noticeEntity.getNum();
					setNoticeNum(houseNum, holder.noticeNumText);
				}
			}else if(textId==R.string.complaint_repairs){
				OnlineNoticeEntity repairEntity=
						(OnlineNoticeEntity) noticeBundle.getSerializable("feedback_repaire");
				if(repairEntity!=null){
					int repairNum=repairEntity.getNum();
					setNoticeNum(repairNum, holder.noticeNumText);
				}
			}else if(textId==R.string.add_my_house){
				OnlineNoticeEntity houseEntity=
						(OnlineNoticeEntity) noticeBundle.getSerializable("house");
				if(houseEntity!=null){
					int houseNum=houseEntity.getNum();
					setNoticeNum(houseNum, holder.noticeNumText);
				}
			}else if(textId==R.string.property_fee){//物业缴费，显示未缴费账单数量
				// Bundle.getInt yields 0 when the key is absent, so a missing fee count hides the
				// badge rather than showing zero.
				int propertyFeeNum=noticeBundle.getInt("propertyFeeNum");
				setNoticeNum(propertyFeeNum, holder.noticeNumText);
			}else{
				// Tiles with no matching count always have their badge hidden, even on a recycled
				// view.
				holder.noticeNumText.setVisibility(View.GONE);
			}
		}else{
			holder.noticeNumText.setVisibility(View.GONE);
		}
		
		holder.imageView.setImageResource(imageId);
		holder.textView.setText(textId);
		
		return convertView;
	}
	
	/**
	 * 根据传递过啦的数值来设置
	 * @param num
	 * @param textView
	 */
	private void setNoticeNum(int num, TextView textView){
		// A count of 0 hides the badge; any other value, such as 3, makes it visible with the text
		// "3".
		if(num==0){
			textView.setVisibility(View.GONE);
		}else{
			textView.setVisibility(View.VISIBLE);
			textView.setText(num+"");
		}
	}

	private class ViewHolder{
		private ImageView imageView;
		private TextView textView;
		private TextView noticeNumText;
	}

	/**
	 * 清空数据，并刷新界面
	 */
	public void clearData(){
		// Only the bundle is cleared, so the next redraw hides all badges.
		this.noticeBundle=null;
		notifyDataSetChanged();
	}

}
