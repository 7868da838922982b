/*
 * ScrollView that stops taking a gesture once it has moved more sideways than up and down, leaving
 * horizontal swipes to its children. Movement totals live in fields across the events of one
 * gesture and reset on each ACTION_DOWN.
 */
package com.landerex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖直滑动的ScrollView, 横向滑动留给内部的ViewPager
 */
public class ScrollViewExtend extends ScrollView {

	private float xDistance, yDistance, xLast, yLast;

	public ScrollViewExtend(Context context) {
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Totals add up absolute steps, so a back-and-forth drag counts its full travel.
			// Example: 10 right and 4 down gives 10 > 4, so false is returned and the child keeps
			// the gesture.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			if (xDistance > yDistance) {
				return false;
			}
			break;
		}
		// Vertical-leaning moves and every other action fall through to ScrollView's own intercept
		// logic.
		return super.onInterceptTouchEvent(ev);
	}
}
