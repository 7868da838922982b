/*
 * Feeds a ViewPager from a caller-supplied list of ImageViews, one page per entry; each page's key
 * object is the ImageView itself, which is why isViewFromObject is a plain identity check.
 */
package com.syneVel.main;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import utils.ListUtils;

/**
 * 广告图片ViewPager适配器<br>
 */
public class BannerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<ImageView> imageViews;

	public BannerAdapter(Context context, ArrayList<ImageView> imageViews) {
		this.context = context;
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return ListUtils.getSize(imageViews);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The list's own view is attached, and Android refuses to add a view that already has a
		// parent, so destroyItem must detach it before the same position is created again.
		ImageView imageView = imageViews.get(position);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
