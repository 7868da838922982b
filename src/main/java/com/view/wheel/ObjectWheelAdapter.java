/*
 * Maps each list element to its wheel label by checking the element's runtime type and reading one
 * display field from it. The item count and the maximum length both come from the list size.
 */
package com.view.wheel;

import android.util.Log;

import com.entity.ClassfyEntity;
import com.entity.CostEntity;
import com.entity.HouseEntity;
import com.entity.ProvinceEntity;

import java.util.ArrayList;

import utils.ListUtils;

/**
 * The simple Array wheel adapter
 * 
 */
public class ObjectWheelAdapter<T> implements WheelAdapter {
	// items
	private ArrayList<T> list;

	public ObjectWheelAdapter(ArrayList<T> list){
		this.list = list;
	}
	
	public int getItemsCount() {
		return ListUtils.getSize(list);
	}

	public String getItem(int index) {
		// Indexes outside the list, and elements of any type not matched below, fall through to
		// null, as the WheelAdapter contract expects.
		if (index >= 0 && index < getItemsCount()) {
			T obj = list.get(index);
			if(obj instanceof ProvinceEntity){
				// 地区
				Log.e("-------------", ((ProvinceEntity) obj).getRegion_name());
				return ((ProvinceEntity) obj).getRegion_name();
			}else if(obj instanceof HouseEntity){
				// 校区
				return ((HouseEntity) obj).getAddress();
			}else if(obj instanceof String){
				// 字符串
				return obj.toString();
			}else if(obj instanceof ClassfyEntity){
				// 分类
				return ((ClassfyEntity) obj).getName();
			}else if(obj instanceof CostEntity){
				// 价格和地段
				return ((CostEntity)obj).getAddress();
			}
		}
		return null;
	}

	public int getMaximumLength() {
		// The maximum length reported is the item count, not the length of any label.
		return getItemsCount();
	}
}
