/*
 * Guide pages in a ViewPager, one inflated per string in the launch_texts array. A row of dots and
 * the start button follow the selected page. showPage rebuilds the dots on each page change and
 * shows the button only on the last page. The button finishes the screen, first opening
 * TabHostActivity when the flag extra is 1.
 */
package com.syneVel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lc.R;
import com.landerex.App;

import java.util.ArrayList;

/**
 * 首次启动的引导页, 翻到最后一页"立即体验"进入主界面
 */
public class LaunchActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private Button startButton;
	private ArrayList<View> pages = new ArrayList<View>();
	/** 1: 由启动页打开, 体验后进入主界面 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_layout);
		App.getInstance().addActivity(this);
		// A missing extra gives 0, so the button then just closes this screen.
		flag = getIntent().getIntExtra("flag", 0);

		viewPager = (ViewPager) findViewById(R.id.launch_viewpager);
		dotLayout = (LinearLayout) findViewById(R.id.launch_dot_layout);
		startButton = (Button) findViewById(R.id.launch_start_button);
		startButton.setOnClickListener(this);

		String[] texts = getResources().getStringArray(R.array.launch_texts);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < texts.length; i++) {
			View page = inflater.inflate(R.layout.launch_page_item, null);
			((TextView) page.findViewById(R.id.launch_page_text)).setText(texts[i]);
			// pages keeps every page view; the adapter hands out these same instances rather than
			// inflating new ones.
			pages.add(page);
		}
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// No page-selected event fires for the first page, so the dots and button are set here.
		showPage(0);
	}

	// 圆点和"立即体验"按钮
	private void showPage(int position) {
		// Dots are rebuilt from scratch on each call, one per page, and only the selected one uses
		// the focused drawable.
		dotLayout.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			View dot = new View(this);
			// Size and margins are raw pixels, not dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(params);
			dot.setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
			dotLayout.addView(dot);
		}
		// Example: with 3 pages the button shows only at position 2. With no pages the test is
		// against -1, so it stays hidden.
		startButton.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.launch_start_button) {
			if (flag == 1) {
				startActivity(new Intent(LaunchActivity.this, TabHostActivity.class));
			}
			finish();
		}
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key object, so a view matches only its own page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is added here and removed in destroyItem, since a view can have only one
			// parent at a time.
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
