package com.view.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel starts scrolling.
 * <p>The onScrollingFinished() method is called when the wheel stops scrolling.
 * 
 */
public interface OnWheelScrollListener {

	/**
	 * 当开始滚动的时候被回调.
	 */
	public void onScrollingStarted(WheelView wheel);

	/**
	 * 当停止滚动的时候被回调.
	 */
	public void onScrollingFinished(WheelView wheel);

}
