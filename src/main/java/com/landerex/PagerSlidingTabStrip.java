/*
 * Scrollable tab bar tied to a ViewPager. setViewPager builds one TextView per adapter page inside
 * a single horizontal LinearLayout, and a tab click sets the pager's current item. Page changes
 * come back through select, which recolours the tabs, scrolls the chosen tab into view and stores
 * currentPosition. onDraw then paints the underline beneath the tab at that position. setViewPager
 * needs the pager to have its adapter already.
 */
package com.landerex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签栏: 每页一个标签(PagerAdapter.getPageTitle), 点击标签切换页面, 当前页的标签高亮并带下划线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int TEXT_COLOR = 0xFF666666;
	private static final int SELECTED_COLOR = 0xFF2F9BE0;

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int currentPosition = 0;
	private Paint indicatorPaint = new Paint();
	private int indicatorHeight;
	private int tabPadding;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// fillViewport stretches the container to the strip's width when the tabs are narrower, so
		// the weight-1 tabs share the spare space.
		setFillViewport(true);
		// ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the indicator.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		// dp to px with rounding. At density 1.5, 3dp gives (int)(4.5 + 0.5) = 5 px, and 16dp
		// gives (int)(24.5) = 24 px.
		indicatorHeight = (int) (3 * density + 0.5f);
		tabPadding = (int) (16 * density + 0.5f);
		indicatorPaint.setColor(SELECTED_COLOR);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		PagerAdapter adapter = pager.getAdapter();
		// Clearing first lets setViewPager run again without doubling the tabs.
		tabsContainer.removeAllViews();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Final copy for the click listener to capture, since i keeps changing.
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only moves the pager; the highlight follows through the page change listener
					// below.
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
		// setOnPageChangeListener keeps a single listener, so this replaces any listener already
		// set on the pager.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// No page-selected event fires for the page already showing, so the highlight is set here.
		select(pager.getCurrentItem());
	}

	private void select(int position) {
		currentPosition = position;
		int count = tabsContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR
					: TEXT_COLOR);
		}
		// getChildAt returns null for a position outside the tabs; then only the colours change.
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls so the tab's left edge sits one tabPadding in from the strip's left, clamped
			// at 0 for the first tab.
			smoothScrollTo(Math.max(0, tab.getLeft() - tabPadding), 0);
		}
		// Triggers onDraw so the underline moves to the new tab.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Tab edges are in content coordinates, so the underline scrolls along with the tabs.
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			int height = getHeight();
			canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height,
					indicatorPaint);
		}
	}
}
