/*
 * Entry screen with three tiles: the category screen, the search results screen in keyword mode,
 * and the shopping cart. The title bar's back button is hidden. onClick picks one Intent by view
 * id and starts it with a slide-in animation.
 */
package com.syneVel.ecom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.BaseActivity;
import com.lc.R;
import com.syneVel.ecom.classfy.ClassfyActivity;
import com.syneVel.ecom.scart.ScartActivity;
import com.syneVel.ecom.search.SearchResultActivity;

/**
 * 海外直供: 商品分类、关键字搜索和购物车的入口
 */
public class WersternTraActivity extends BaseActivity {
	private RelativeLayout comebackLayout;
	private TextView titleText;
	private RelativeLayout classfyLayout;
	private RelativeLayout searchLayout;
	private RelativeLayout scartLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecom_werstern_tra_layout);
	}

	@Override
	protected void findView() {
		comebackLayout = (RelativeLayout) findViewById(R.id.pub_common_titlebar_left);
		titleText = (TextView) findViewById(R.id.pub_common_titlebar_center_txt);
		classfyLayout = (RelativeLayout) findViewById(R.id.werstern_classfy_layout);
		searchLayout = (RelativeLayout) findViewById(R.id.werstern_search_layout);
		scartLayout = (RelativeLayout) findViewById(R.id.werstern_scart_layout);
	}

	@Override
	protected void setListener() {
		classfyLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		scartLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Back is hidden, and setListener gives it no click listener.
		comebackLayout.setVisibility(View.GONE);
		titleText.setText("海外直供");
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "海外直供主页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "海外直供主页");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		int id = v.getId();
		if (id == R.id.werstern_classfy_layout) {
			intent = new Intent(this, ClassfyActivity.class);
		} else if (id == R.id.werstern_search_layout) {
			intent = new Intent(this, SearchResultActivity.class);
			// SearchResultActivity is opened with ACTION_KEYWORD, the search flag set and a title,
			// and no preset query.
			intent.putExtra("action", SearchResultActivity.ACTION_KEYWORD);
			intent.putExtra("search", true);
			intent.putExtra("title", "搜索");
		} else if (id == R.id.werstern_scart_layout) {
			intent = new Intent(this, ScartActivity.class);
		}
		// intent stays null for any other id, so such clicks start nothing.
		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
