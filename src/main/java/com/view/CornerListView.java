/*
 * ListView that gives itself a white background with rounded corners, but only when the layout
 * attributes left it without a background.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 圆角ListView: 布局没有指定背景时使用白色圆角背景
 */
public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
		initBackground();
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground();
	}

	private void initBackground() {
		if (getBackground() == null) {
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			// An 8 dp radius converted to pixels; at density 2.0 that is 16 px.
			background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
			setBackgroundDrawable(background);
		}
	}
}
