/*
 * Binds a feed of content entries to list rows. Each row shows a title and shows a promotion
 * marker when is_spread is "1". A show_type of "0" adds one image and a description, and any other
 * value shows a strip of three images. Each entry's pic field holds a JSON array of URLs, which
 * HomePageUtil.getImageUrls parses on every bind. Rows are recycled through a ViewHolder kept in
 * the view tag. addContentList appends further pages to the list passed to the constructor.
 */
package com.syneVel.home_page;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

public class HomepageContentListAdapter extends BaseAdapter {

	Context context;
	ArrayList<HomepageContentEntity> contentList;
	LayoutInflater inflater;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	public HomepageContentListAdapter(Context context, ArrayList<HomepageContentEntity > contentList) {
		this.context = context;
		this.contentList = contentList;
		initImageLoader();
		inflater = LayoutInflater.from(context);
	}
	
	private void initImageLoader() {
    	imageLoader = ImageLoader.getInstance();
    	// The logo shows while loading, for a null URI and on failure. Because the view is reset
    	// before loading, a recycled row never keeps the previous entry's picture in a view that
    	// gets a new load.
    	options = new DisplayImageOptions.Builder()
    	.showImageOnLoading(R.drawable.property_logo)
    	.showImageForEmptyUri(R.drawable.property_logo)
    	.showImageOnFail(R.drawable.property_logo)
    	.cacheOnDisk(true)
    	.considerExifParams(true)
    	.bitmapConfig(Bitmap.Config.RGB_565)
    	.resetViewBeforeLoading(true)
    	.imageScaleType(ImageScaleType.EXACTLY)
    	.build();
    }
	
	
	@Override
	public int getCount() {
		return ListUtils.getSize(contentList);
	}

	@Override
	public Object getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Appends to the same list object the constructor received, so the caller's list grows too. It
	 * notifies even when nothing was added.
	 */
	public void addContentList(ArrayList<HomepageContentEntity> contentList) {
		if (!ListUtils.isEmpty(contentList)) {
			this.contentList.addAll(contentList);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view, and its child views are
		// looked up once and kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_page_content_list_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.home_page_content_image);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.home_page_content_image1);
			holder.imageView2 = (ImageView) convertView.findViewById(R.id.home_page_content_image2);
			holder.imageView3 = (ImageView) convertView.findViewById(R.id.home_page_content_image3);
			holder.imageLayout = (LinearLayout) convertView.findViewById(R.id.home_page_content_image_layout);
			holder.titleText = (TextView) convertView.findViewById(R.id.home_page_content_title_text);
			holder.descText = (TextView) convertView.findViewById(R.id.home_page_content_desc_text);
            holder.popularizeLayout = (RelativeLayout) convertView.findViewById(R.id.home_page_content_list_popularize_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HomepageContentEntity contentEntity = (HomepageContentEntity) getItem(position);
		String showType = contentEntity.getShow_type();
		String title = contentEntity.getTitle();
		String desc = contentEntity.getDesc();
        String isSpread = StringUtils.getNoEmpty(contentEntity.getIs_spread());
		// Parsed on every bind, and null when pic is empty or not a JSON array.
		ArrayList<String> imageUrls = HomePageUtil.getImageUrls(contentEntity.getPic());
		
		holder.titleText.setText(StringUtils.getNoEmpty(title));
        // Both branches set visibility because a recycled row may carry the other state.
        if(isSpread.equals("1")) {
            holder.popularizeLayout.setVisibility(View.VISIBLE);
        }
        else {
            holder.popularizeLayout.setVisibility(View.GONE);
        }
		// Only the exact string "0" picks the single-image layout. Null or any other value falls
		// to the three-image strip.
		if (!StringUtils.isEmpty(showType) && showType.equals("0")) {
			holder.descText.setText(StringUtils.getNoEmpty(desc));
			
			if (!ListUtils.isEmpty(imageUrls)) {
				imageLoader.displayImage(imageUrls.get(0), holder.imageView, options);
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
			
			holder.imageLayout.setVisibility(View.GONE);
			holder.descText.setVisibility(View.VISIBLE);
		} else {
			// With no parsed URLs, no load is started for the three strip views.
			if (!ListUtils.isEmpty(imageUrls)) {
				// missing urls fall back to the empty-uri placeholder
				imageLoader.displayImage(imageUrls.get(0), holder.imageView1, options);
				// For example, with ["u1","u2"] the size is 2, so the second view loads u2 and the
				// third gets null.
				imageLoader.displayImage(imageUrls.size() > 1 ? imageUrls.get(1) : null, holder.imageView2, options);
				imageLoader.displayImage(imageUrls.size() > 2 ? imageUrls.get(2) : null, holder.imageView3, options);
			}
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
			holder.descText.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * Caches a row's child views so that rebinding a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		ImageView imageView;
		
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		LinearLayout imageLayout;
		
		TextView titleText;
		TextView descText;

        RelativeLayout popularizeLayout;
	}

}
