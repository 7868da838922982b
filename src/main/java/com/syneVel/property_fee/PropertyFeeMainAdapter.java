/*
 * Shows one row per key of the fee map, with keys in descending string order and each row holding
 * the sum of that key's practical amounts to two decimals. Row selection lives in selectMap, keyed
 * by row position rather than by key. Checkbox clicks and setAllCheck update that map and pass all
 * of it to the activity's validateData. getKeyList and getSelectMap expose the live list and map,
 * so a selected position n refers to getKeyList().get(n). When type is empty the checkboxes are
 * hidden and the rows never change the selection.
 */
package com.syneVel.property_fee;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.entity.CostEntity;
import com.lc.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import utils.ListUtils;
import utils.NumberUtil;
import utils.StringUtils;

public class PropertyFeeMainAdapter extends BaseAdapter{
	private ArrayList<String> monthList;
	PropertyFeeMainActivity activity;
	/**
	 * Maps each row position to its checked state. initData puts false for every position from 0
	 * to size-1, so lookups in getView and onClick find an entry for any displayed row.
	 */
	private HashMap<Integer, Boolean> selectMap;
	LinkedHashMap<String, ArrayList<CostEntity>> map;
	LayoutInflater inflater;
	
	private String type;
	
	
	public PropertyFeeMainAdapter(PropertyFeeMainActivity activity,LinkedHashMap<String, ArrayList<CostEntity>> map,String type) {
		this.activity = activity;
		this.map = map;
		this.type = type;
		inflater = LayoutInflater.from(activity);
		initData();
	}

	@SuppressLint("UseSparseArrays")
	private void initData() {
		monthList = new ArrayList<String>();
		selectMap = new HashMap<Integer, Boolean>();
		Set<Map.Entry<String, ArrayList<CostEntity>>> entry = map.entrySet();
		Iterator<Map.Entry<String, ArrayList<CostEntity>>> interator = entry.iterator();
		while(interator.hasNext()){
			String key = interator.next().getKey();
			monthList.add(key);
		}
		// Sorting and then reversing gives descending string order: keys B, A, C become C, B, A.
		// Row positions and selectMap keys both refer to this order.
		Collections.sort(monthList);
		Collections.reverse(monthList);
		int size = ListUtils.getSize(monthList);
		for(int i=0;i<size;i++){
			selectMap.put(i, false);
		}
	}
	
	@Override
	public int getCount() {
		return ListUtils.getSize(monthList);
	}

	@Override
	public Object getItem(int position) {
		return monthList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.property_fee_main_item, null);
			holder.monthText = (TextView) convertView.findViewById(R.id.property_fee_main_item_month);
			holder.feeText = (TextView) convertView.findViewById(R.id.property_fee_main_item_count);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.property_fee_main_item_checkbox);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		String feeMonth = getItem(position).toString().trim();
		holder.monthText.setText(feeMonth);
		String pricePerMonth = getPriceByMonth(feeMonth);
		holder.feeText.setText("￥"+pricePerMonth);
		if(StringUtils.isEmpty(type)){ //不需要缴费
			holder.checkBox.setVisibility(View.INVISIBLE);
		}else{  //需要缴费
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setOnClickListener(new CheckBoxClickListener(position, feeMonth));
			// The checked state comes from selectMap, not from the recycled view, so a reused row
			// does not carry over another row's tick.
			holder.checkBox.setChecked(selectMap.get(position));
		}
		return convertView;
	}
	
	class CheckBoxClickListener implements View.OnClickListener{
		
		int position;
		String key;
		
		public CheckBoxClickListener(int position,String feeMonth){
			this.position = position;
			this.key = feeMonth;
		}
		@Override
		public void onClick(View v) {
			// Flips the stored state instead of reading the CheckBox, so selectMap stays the one
			// source the activity validates against.
			boolean isChecked = selectMap.get(position);
			selectMap.put(position, !isChecked);
			activity.validateData(selectMap);
		}
		
	}
	
	class ViewHolder{
		TextView monthText;
		
		TextView feeText;
		CheckBox checkBox;
	}
	
	private String getPriceByMonth(String key){
		ArrayList<CostEntity> feeList = map.get(key);
		if(!ListUtils.isEmpty(feeList)){
			// Accumulates the amounts as strings through NumberUtil.add, starting from "0.00".
			// format then renders the result with two decimals, so a total of 12.5 shows as 12.50.
			String fee = "0.00";
			for(CostEntity entity : feeList){
				String price = entity.getPractical().toString();
				fee = NumberUtil.add(fee, price);
			}
			return format(fee);
		}else{
			return "0.00";
		}
	}
	
	private String format(String num){
		double data = Double.parseDouble(num);
		NumberFormat mFormat=new DecimalFormat("0.00");
		return mFormat.format(data);
	}
	
	public void setAllCheck(boolean allCheck){
		int size = getCount();
		for(int i=0;i<size;i++){
			selectMap.put(i, allCheck);
		}
		activity.validateData(selectMap);
		// Invalidating makes the list rebuild its rows, so every checkbox redraws from the new
		// selectMap values.
		notifyDataSetInvalidated();
	}
	
	public ArrayList<String> getKeyList(){
		return monthList;
	}
	
	public HashMap<Integer, Boolean> getSelectMap(){
		return selectMap;
	}
	
}
