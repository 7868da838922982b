/*
 * Shows a list of publish records, one row per entity with its time, a status label, intro text
 * and first image, and lets the user tick rows for deletion while edit mode is on. Checked state
 * lives in a map keyed by row position, and ticked entities are gathered in selectList. The click
 * listener updates both before redrawing. deleteSelect removes the gathered entities from the
 * list, and deleteReftresh rebuilds the selection state for the positions that remain.
 */
package com.syneVel.ownerCircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.MyPublishEntity;
import com.lc.R;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ListUtils;
import utils.xutils.BitmapUtils;

@SuppressLint("UseSparseArrays")
public class PublishRecordAdapter extends BaseAdapter {
	private Context context;
	private BitmapUtils utils_2;
	private ArrayList<MyPublishEntity> list;
	private boolean isEdit =false;
	private int size ;
	private ArrayList<MyPublishEntity> selectList ;

	private HashMap<Integer, Boolean> map; 

	public PublishRecordAdapter(Context context, ArrayList<MyPublishEntity> list) {
		this.context = context;
		this.list = list;
		initView();
		utils_2 = new BitmapUtils(context);
		utils_2.configDefaultLoadFailedImage(R.drawable.property_logo);
		utils_2.configDefaultLoadingImage(R.drawable.property_logo);
	}

	@SuppressLint("UseSparseArrays")
	public void initView() {
		// The field is set only here, so it keeps the count from the last call even after addData
		// or deleteSelect change the list.
		size = ListUtils.getSize(list);
		selectList = new ArrayList<MyPublishEntity>();
		// The map is created once and reused, so keys at or above the new size keep their old
		// values.
		if(map== null){
			map = new HashMap<Integer, Boolean>(); 
		}
		// Gives every current position an unchecked entry, because getView and onClick unbox
		// map.get(position) and need a value there.
		for(int i = 0;i<size;i++){
			map.put(i, false);
		}
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public ArrayList<MyPublishEntity> getList() {
		return list;
	}

	public void setList(ArrayList<MyPublishEntity> list) {
		this.list = list;
	}

	public void addData(ArrayList<MyPublishEntity> list){
		if(!ListUtils.isEmpty(list)){
			int start = ListUtils.getSize(this.list);
			// This appends to the same list object the adapter was built with or given through
			// setList.
			this.list.addAll(list);
			int size = ListUtils.getSize(this.list);
			// Starts at the old list size so rows already tracked keep their checked state and only the
			// appended rows get false.
			for(int i=start;i < size ;i++){
				map.put(i, false);
			}
		}else{
			// Returns before notifyDataSetChanged, so an empty or null batch causes no redraw.
			return;
		}
		this.notifyDataSetChanged();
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
		// A fresh row is inflated on every call and convertView is ignored, so the holder is only
		// a local bundle of views.
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.publish_record_item, null);
		holder.timeTv = (TextView) view.findViewById(R.id.publish_record_item_time);
		holder.statusTv = (TextView) view.findViewById(R.id.publish_record_item_status);
		holder.contentTv = (TextView) view.findViewById(R.id.publish_record_item_content);
		holder.imgView = (ImageView) view.findViewById(R.id.publish_record_item_img);
		holder.checkBox = (CheckBox) view.findViewById(R.id.publish_record_item_checkbox);
		
		final MyPublishEntity entity = list.get(position);
		final String time = entity.getUp_time();
		final String status = entity.getState();
		final String content = entity.getIntro();
		ArrayList<String> imgList = entity.getImgList();
		// With no images the row gets a fixed background. Otherwise only the first URL is loaded,
		// using the placeholder and failure images set in the constructor.
		if(ListUtils.isEmpty(imgList)){
			holder.imgView.setBackgroundResource(R.drawable.ziizaa_logo_bg);
		}else{
			String img = imgList.get(0);
			utils_2.display(holder.imgView, img);
		}

		//1为审核中,2为已审核,3为拒绝,4为已删除
		if(status.equals("1")){
			holder.statusTv.setText("审核中");
		}else if(status.equals("2")){
			holder.statusTv.setText("已审核");
		}else if(status.equals("3")){
			holder.statusTv.setText("拒绝");
		}else if(status.equals("4")){
			holder.statusTv.setText("已删除");
		}
		holder.timeTv.setText("   "+time);
		holder.contentTv.setText(content);
		
		
		if(isEdit){
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(map.get(position));
			// The listener keeps this row's position and entity, so a tap changes that position's
			// map entry and selection.
			holder.checkBox.setOnClickListener(new CheckBoxClickListener(holder.checkBox, position, entity));
		}else{
			holder.checkBox.setVisibility(View.GONE);
		}
		return view;
	}

	
	private class CheckBoxClickListener implements View.OnClickListener{
		
		private CheckBox checkBox;
		private int position;
		private MyPublishEntity entity;
		
		public CheckBoxClickListener(CheckBox checkBox, int position,MyPublishEntity entity) {
			this.checkBox = checkBox;
			this.position = position;
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			// Reads the state before flipping it. For example, position 2 at false adds its entity
			// to selectList, then becomes true. A second tap removes the entity and sets it back
			// to false.
			if(map.get(position)){
				if(selectList.contains(entity)){
					selectList.remove(entity);
				}
			}else{
				if(!selectList.contains(entity)){
					selectList.add(entity);
				}
			}
			map.put(position, !map.get(position));
			notifyDataSetChanged();
		}
	}
	
	class ViewHolder {
		private TextView timeTv;
		private TextView statusTv;
		private TextView contentTv;
		private ImageView imgView;
		private CheckBox checkBox;
	}
	
	public ArrayList<MyPublishEntity> getSelectList() {
		return selectList;
	}
	
	public void deleteSelect(){
		isEdit = false;
		// Removal uses equals on the entities. The map is left unchanged, so its entries still
		// follow the old positions until deleteReftresh runs.
		list.removeAll(selectList);
		selectList.clear();
		notifyDataSetChanged();
	}

	public void deleteReftresh(){
		initView();
		notifyDataSetChanged();
	}
}
