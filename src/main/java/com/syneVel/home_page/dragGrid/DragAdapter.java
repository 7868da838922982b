/*
 * Feeds a home-page grid of category tiles that the user can reorder, delete and extend. The
 * constructor makes sure the list holds a type "-1" entry, which getView draws as an add button
 * instead of a tile. Delete mode, switched by setDeleteVisible, puts a remove badge on each real
 * tile and shakes every tile; tapping a badge removes that entity from the list. exchange moves a
 * dragged tile to its drop position, remove deletes the entry recorded by setRemove, and
 * updateCategory puts a new category ahead of the add entry and saves the list through
 * HomePageUtil.
 */
package com.syneVel.home_page.dragGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.HomePageEntity;
import com.syneVel.home_page.HomePageUtil;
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

/**************************************************************************
 * 类描述：DragAdapter
 *************************************************************************/
public class DragAdapter extends BaseAdapter {
    //是否显示底部的ITEM
    private boolean isItemShow = false;
    /**
     * Used to inflate tiles and load the shake animation, and passed to HomePageUtil when saving.
     */
    private Context context;
    //控制的postion
    private int holdPosition;
    //是否改变
    private boolean isChanged = false;
    boolean isVisible = true;
    //要删除的position
    public int remove_position = -1;
    //频道列表
    public ArrayList<HomePageEntity> channelList;

    private ImageLoader imageLoader;

    /**
     * Unlike the search adapter, only a failure placeholder is set, so an empty or missing pic
     * leaves the icon blank.
     */
    private DisplayImageOptions options;

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


    /*是否有「删除」按键显示*/
    private boolean deleteVisible = false;

    private static final String TAG = "DragAdapter";


    /**
     * Stores the caller's list by reference and may then append the add entry to it, so the caller
     * sees that extra element too, unless ListUtils finds the list empty and a fresh list replaces
     * it.
     */
    public DragAdapter(Context context, ArrayList<HomePageEntity> channelList) {
        this.context = context;
        this.channelList = channelList;
        initImageLoader();
        addCategoryIcon();
    }

    private void initImageLoader() {
        // 初始化图片数据
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.property_logo)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)//设置图片在下载前是否重置，复位
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(channelList);
    }

    @Override
    public HomePageEntity getItem(int position) {
        // Returns null on an empty list; the constructor leaves at least one entry, and an
        // out-of-range position still throws from ArrayList.get.
        if (channelList != null && channelList.size() != 0) {
            return channelList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //insert a category before the "add icon", save the list, then append the "add icon" again
    public void updateCategory(HomePageEntity categoryEntity) {
        //remove the "add icon"
        channelList.remove(getCount() - 1);
        // The last element has just been removed; addCategoryIcon and this method append the add
        // entry there. The new category therefore lands at the end, saveCategory receives the list
        // without a trailing add entry, and a fresh type "-1" entity is appended afterwards. For
        // [A, B, add] this saves [A, B, C] and shows [A, B, C, add].
        channelList.add(categoryEntity);
        HomePageUtil.saveCategory(context, channelList);
        HomePageEntity entity = new HomePageEntity();
        entity.setType("-1");
        channelList.add(entity);
        notifyDataSetChanged();
    }

    /**
     * 向GridView中动态添加加号图标
     */
    private void addCategoryIcon() {
        if (ListUtils.isEmpty(channelList)) {
            channelList = new ArrayList<>();
        }

        // Scans all entries, so an add entry anywhere in the list prevents a second one; only when
        // no entry has type "-1" is one appended at the end.
        boolean isHasIcon = false;
        for (HomePageEntity entity : channelList) {
            final String type = entity.getType();
            if (!StringUtils.isEmpty(type) && type.equals("-1")) {
                isHasIcon = true;
            }
        }
        if (!isHasIcon) {//没有icon
            HomePageEntity entity = new HomePageEntity();
            entity.setType("-1");
            channelList.add(entity);
        }
    }

    public ArrayList<HomePageEntity> getLatestCategoryList() {
        return channelList;
    }

    /**
     * 获取Item View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call with no convertView reuse, so each tile starts with
        // no leftover animation or visibility state.
        View view = LayoutInflater.from(context).inflate(R.layout.home_page_main_grid_item, null);
        TextView tv = (TextView) view.findViewById(R.id.home_page_main_grid_textview);
        ImageView iconImage = (ImageView) view.findViewById(R.id.home_page_main_grid_image);
        ImageView removeImage = (ImageView) view.findViewById(R.id.home_page_main_grid_delete_image);

        final ImageView addCategoryImage = (ImageView) view.findViewById(R.id.home_page_main_grid_add_image);
        HomePageEntity item = getItem(position);
        String type = item.getType();
        String content = item.getTitle();
        String url = item.getPic();

        // Type "-1" is the add entry: only the plus image shows, and it is hidden while delete
        // mode is on.
        if (!StringUtils.isEmpty(type) && type.equals("-1")) {
            addCategoryImage.setImageResource(R.drawable.icon_for_add_function);
            addCategoryImage.setVisibility(deleteVisible ? View.GONE : View.VISIBLE);
            removeImage.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        } else {
            removeImage.setVisibility(deleteVisible ? View.VISIBLE : View.GONE);
            imageLoader.displayImage(url, iconImage, options, animateFirstListener);
            tv.setText(content);
            addCategoryImage.setVisibility(View.GONE);
            iconImage.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            // The listener captures both the position and the entity, but removal matches the
            // entity through List.remove(Object).
            removeImage.setOnClickListener(new GridItemClickListener(position, item));
        }
        //如果有删除按键被点击，则当前所有的Item都设置动画，表示可以删除
        if (deleteVisible) {
            startAnimotion(view);
        } else {
            stopAnimation(view);
        }
        return view;
    }

    //让View晃动的方法
    public void startAnimotion(View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.view_shake);
        // This duration replaces the one in the view_shake resource, and fillAfter keeps the final
        // transform after the animation ends; stopAnimation clears it.
        animation.setDuration(180);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public void stopAnimation(View view) {
        view.clearAnimation();
    }


    /**
     * Only turning delete mode off invalidates the grid. Turning it on leaves the current tiles as
     * drawn until the adapter next rebuilds them, and getView then shows badges and shakes.
     */
    public void setDeleteVisible(boolean isShowDelete) {
        this.deleteVisible = isShowDelete;
        //如果设置false，则刷新一下列表
        if (!deleteVisible) {
            notifyDataSetInvalidated();
        }
    }

    public boolean getDeleteVisible() {
        return deleteVisible;
    }

    public void addItem(HomePageEntity channel) {
        // Appends at the very end of the list, after whatever entry is last, and does not save;
        // updateCategory is the path that keeps the add entry last and saves.
        channelList.add(channel);
        notifyDataSetChanged();
    }

    public void exchange(int dragPostion, int dropPostion) {
        // Moves the dragged item rather than swapping, and inserting first shifts indices, so the
        // removal index is adjusted. Dragging 1 to 3 in [A,B,C,D] adds B at 4, giving [A,B,C,D,B],
        // then removes index 1, giving [A,C,D,B]. Dragging 3 to 1 adds D at 1, giving [A,D,B,C,D],
        // then removes index 4, giving [A,D,B,C].
        holdPosition = dropPostion;
        HomePageEntity dragItem = getItem(dragPostion);
        Log.d(TAG, "startPostion=" + dragPostion + ";endPosition=" + dropPostion);
        if (dragPostion < dropPostion) {
            channelList.add(dropPostion + 1, dragItem);
            channelList.remove(dragPostion);
        } else {
            channelList.add(dropPostion, dragItem);
            channelList.remove(dragPostion + 1);
        }
        isChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 获取频道列表
     *
     * @return
     */
    public List<HomePageEntity> getChannnelLst() {
        return channelList;
    }

    /**
     * 设置删除的position
     *
     * @param position
     */
    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }

    public void remove() {
        // Deletes the index recorded by setRemove, then resets the marker to -1, meaning no
        // removal is pending.
        channelList.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
    }

    public void setListDate(ArrayList<HomePageEntity> list) {
        // Swaps in the list by reference without adding the add entry or notifying, so the grid
        // shows it only after a later notifyDataSetChanged.
        channelList = list;
    }

    /**
     * Same first-display fade as in the search adapter, but the static record of URIs here is a
     * separate list owned by this nested class.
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

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    class GridItemClickListener implements View.OnClickListener {
        private int position;
        HomePageEntity entity;

        public GridItemClickListener(int pos, HomePageEntity entiti) {
            position = pos;
            this.entity = entiti;
        }

        @Override
        public void onClick(View v) {
            // Removes by equality. The contains check leaves the list unchanged if the tile's
            // entity is already gone, and the grid refreshes either way; the removal is not saved
            // here.
            if (channelList.contains(entity)) {
                channelList.remove(entity);
            }
            notifyDataSetChanged();
        }
    }
}
