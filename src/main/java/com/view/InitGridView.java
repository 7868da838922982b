/*
 * GridView that measures to the full height of all its items, so it does not scroll inside a
 * scrolling parent.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView(高度显示全部条目), 用于ScrollView或ListView条目中
 */
public class InitGridView extends GridView {

	public InitGridView(Context context) {
		super(context);
	}

	public InitGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to
		// fit; AT_MOST with this size lets the grid report its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
