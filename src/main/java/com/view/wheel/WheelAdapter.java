package com.view.wheel;

/**
 * Wheel adapter interface.
 * <p>Wheel adapter provides some arguments of wheel view: 
 * <li> Wheel items count
 * <li> Wheel element representation
 * 
 */
public interface WheelAdapter {

	/**
	 * 获取第index元素的名字.
	 * 
	 * @param index
	 * @return 返回的item名字，如果index越界，则返回null
	 */
	public String getItem(int index);
	
	/**
	 * 获取总共的item
	 * @return Item的总数
	 */
	public int getItemsCount();
	
	/**
	 * 获取item的最大值（注：控制竖直线长度）
	 * 
	 * @return 最大的长度
	 */
	public int getMaximumLength();
}
