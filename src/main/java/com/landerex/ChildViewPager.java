/*
 * ViewPager that, on each touch event it handles, first asks its parent chain to stop intercepting
 * touches and then lets the normal paging logic run.
 */
package com.landerex;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在可滚动布局中的ViewPager: 触摸时不让父布局拦截, 保证左右滑动
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This runs before super, so an enclosing scrolling view cannot take over a drag partway
		// through. It only takes effect once touches reach this pager's onTouchEvent.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}
}
