/*
 * Shows the home-page shortcut grid and keeps a placeholder entity of type "-1" in the list, which
 * draws an add icon instead of a picture and title. The constructor appends that placeholder when
 * the list has none. addCategory swaps it for a new entity, saves the list through
 * HomePageUtil.saveCategory, then appends a fresh placeholder. setDeleteImageVisible switches a
 * delete mode that shows a delete badge on each real item and hides the add icon. Clicking a badge
 * removes that entity from the same list, which getLatestCategoryList hands back live.
 */
package com.syneVel.home_page;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.HomePageEntity;
import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import utils.ListUtils;
import utils.StringUtils;

public class HomePageMainAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<HomePageEntity> categoryList;
	private LayoutInflater inflater;
    /**
     * Delete mode flag, read by getView for every row on each rebuild.
     */
    private boolean isVisible = false;
    private int mHidePosition = -1;
    
    
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    
    /**
     * One listener instance serves every row, but the set of already shown URIs it checks is
     * static, so it is shared by all adapters.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    
    private static final int DELETE_CATEGORY = 0;
    private static final int ADD_CATEGORY = 1;
    
    /**
     * The image loader is set up before any row can be bound, and the placeholder is ensured
     * before getCount is first asked.
     */
    public HomePageMainAdapter(Context context, ArrayList<HomePageEntity> categoryList) {
    	this.context = context;
    	this.categoryList = categoryList;
    	inflater = LayoutInflater.from(context);
    	initImageLoader();
    	addCategoryIcon();
    }
    
    /**
     * When ListUtils reports the list empty, a new list replaces it, so from then on the caller's
     * original list object is no longer the one edited.
     */
    private void addCategoryIcon() {
    	if (ListUtils.isEmpty(categoryList)) {
    		categoryList = new ArrayList<HomePageEntity>();
    	}
    	boolean result = false;
		for (HomePageEntity entity : categoryList) {
			String type = entity.getType();
    		if (!StringUtils.isEmpty(type) && type.equals("-1")) {
    			result = true;
    		}
		}
		// The placeholder is appended at the end, which addCategory relies on when it drops the
		// last item.
		if (result == false) {
			HomePageEntity entity = new HomePageEntity();
			entity.setType("-1");
			categoryList.add(entity);
		}
    }
    
    private void initImageLoader() {
    	imageLoader = ImageLoader.getInstance();
    	// A failed download shows the logo drawable, and RGB_565 stores two bytes per pixel
    	// instead of four.
    	options = new DisplayImageOptions.Builder()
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
		// The count includes the placeholder, so a list of two shortcuts reports three cells.
		return ListUtils.getSize(categoryList);
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    public void setDeleteImageVisible(boolean isVisible) {
        this.isVisible = isVisible;
        // Invalidating rather than just changing makes the grid rebuild every cell, so all badges
        // and the add icon flip together.
        notifyDataSetInvalidated();
    }
    
    /**
     * Needs the placeholder to be the last item. For example, [A, B, +] loses + and gets C, giving
     * [A, B, C], which is saved without a placeholder, and then addCategoryIcon restores [A, B, C,
     * +].
     */
    public void addCategory(HomePageEntity entity) {
    	categoryList.remove(getCount() - 1);
    	categoryList.add(entity);
    	HomePageUtil.saveCategory(context, categoryList);
    	addCategoryIcon();
    	notifyDataSetChanged();
    }
    
    /**
     * Returns the live list, placeholder included, not a copy.
     */
    public ArrayList<HomePageEntity> getLatestCategoryList() {
    	return categoryList;
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so no visibility or listener from another position
		// carries over.
		View view = inflater.inflate(R.layout.home_page_main_grid_item, null);
		ImageView addCategoryImage = (ImageView) view.findViewById(R.id.home_page_main_grid_add_image);
		ImageView deleteItemImage = (ImageView) view.findViewById(R.id.home_page_main_grid_delete_image);
		TextView contentTxt = (TextView) view.findViewById(R.id.home_page_main_grid_textview);
		ImageView iconImageView = (ImageView) view.findViewById(R.id.home_page_main_grid_image);
		HomePageEntity entity = (HomePageEntity) getItem(position);
		String iconUrl = entity.getPic();
		String iconName = entity.getTitle();
		String type = entity.getType();
		// In delete mode the placeholder cell shows nothing at all, since its add icon is hidden
		// as well.
		if (!StringUtils.isEmpty(type) && type.equals("-1")) {
			addCategoryImage.setImageResource(R.drawable.icon_for_add_function);
			addCategoryImage.setVisibility(isVisible ? View.GONE : View.VISIBLE);
			deleteItemImage.setVisibility(View.GONE);
			iconImageView.setVisibility(View.GONE);
			contentTxt.setVisibility(View.GONE);
		} else {
			deleteItemImage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			imageLoader.displayImage(iconUrl, iconImageView, options, animateFirstListener);
			contentTxt.setText(iconName);
			
			addCategoryImage.setVisibility(View.GONE);
			iconImageView.setVisibility(View.VISIBLE);
			contentTxt.setVisibility(View.VISIBLE);
			
			// The listener holds the entity itself, so a removal still hits the right item after
			// earlier deletions shift positions.
			deleteItemImage.setOnClickListener(new GridItemClickListener(position,entity));
		}
		return view;
	}
	
	private static class ViewHolder {
		ImageView addCategoryImage;
		ImageView deleteItemImage;
		TextView contentTxt;
		ImageView iconImageView;
	}
	
	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading, and later loads
	 * of the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	
	/**
	 * Removes the entity by equals and refreshes the grid. Only the in-memory list changes here.
	 */
	class GridItemClickListener implements View.OnClickListener {
        private int position;
        HomePageEntity  entity;
        public GridItemClickListener(int position,HomePageEntity  entity) {
            this.position = position;
            this.entity = entity;
        }
        @Override
        public void onClick(View v) {
            if(categoryList.contains(entity)) {
                categoryList.remove(entity);
            }
            notifyDataSetChanged();
        }
    }
}
