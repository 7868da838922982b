/*
 * Pager adapter that shows one picture per BusinessEntity in the given list. instantiateItem
 * builds an ImageView with a placeholder drawable, asks ImageLoader to load the entity's img into
 * it, and adds it to the container; destroyItem removes it again. A tap opens
 * MainPageDetailActivity with the entity's url as the content extra, but only when that url is not
 * empty.
 */
package com.landerex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.entity.BusinessEntity;
import com.lc.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syneVel.main.MainPageDetailActivity;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 商圈轮播图适配器，点击图片打开广告链接
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	/**
	 * The list is kept by reference, so after changing it the caller must call
	 * notifyDataSetChanged for the pager to update.
	 */
	private ArrayList<BusinessEntity> list;

	public ImagePagerAdapter(Context context, ArrayList<BusinessEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return ListUtils.getSize(list);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the view itself, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final BusinessEntity entity = list.get(position);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The placeholder is set before loading starts, so the page is not blank while the image
		// arrives.
		imageView.setImageResource(R.drawable.property_logo);
		ImageLoader.getInstance().displayImage(entity.getImg(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(entity.getUrl())) {
					Intent intent = new Intent(context, MainPageDetailActivity.class);
					intent.putExtra("content", entity.getUrl());
					context.startActivity(intent);
				}
			}
		});
		// The view must be added to the container before it is returned, because the pager only
		// shows children the container holds.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added, which is the object the pager passes
		// back here.
		container.removeView((View) object);
	}
}
