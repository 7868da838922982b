/*
 * Binds a list of MutualLifeEntity business records to rows that show name, branch, average price,
 * region, category, distance, a rating image and a photo. The list passed in is kept by reference,
 * so addData appends to the caller's own list and then refreshes the view. getView reuses row
 * views through ViewHolder. It loads both images with one shared set of ImageLoader options, which
 * show the same logo drawable while loading, for an empty URI and on failure.
 */
package com.syneVel.mutualLife;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.MutualLifeEntity;
import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import utils.ListUtils;

public class MutualLifeAdapter extends BaseAdapter {
    private ArrayList<MutualLifeEntity> list;
    /**
     * Built once in the constructor and reused for every image in every row.
     */
    DisplayImageOptions options;
    LayoutInflater inflater;

    public MutualLifeAdapter(ArrayList<MutualLifeEntity> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.property_logo) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.property_logo) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.property_logo) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .resetViewBeforeLoading(true) // 设置图片在加载前是否重置、复位
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    /**
     * Null or empty input is skipped with no refresh. Otherwise items are appended at the end, so
     * the positions of rows already shown do not change.
     */
    public void addData(ArrayList<MutualLifeEntity> listData) {
        if (!ListUtils.isEmpty(listData)) {
            list.addAll(listData);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(list);
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id stays tied to the same item only while items are appended
        // and never reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row inflates the layout and caches its views in a ViewHolder stored on the tag.
        // A recycled row takes the holder back from the tag, so findViewById runs only once per
        // row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mutual_life_information_list_layout, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.mutual_life_business_title);
            holder.titleAreaText = (TextView) convertView.findViewById(R.id.mutual_life_business_title_area);
            holder.avgPriceText = (TextView) convertView.findViewById(R.id.mutual_life_price_text);
            holder.regionText = (TextView) convertView.findViewById(R.id.mutual_life_area_text);
            holder.categoriesText = (TextView) convertView.findViewById(R.id.mutual_life_classify_text);
            holder.distanceText = (TextView) convertView.findViewById(R.id.mutual_life_distance_text);

            holder.businessImg = (ImageView) convertView.findViewById(R.id.mutual_life_business_img);
            holder.starImage = (ImageView) convertView.findViewById(R.id.mutual_life_star);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MutualLifeEntity entity = list.get(position);
        String title = entity.getName();
        String titleArea = entity.getBranchName();
        String avgPrice = entity.getAvgPrice();
        String area = entity.getRegions();
        String classify = entity.getCategories();
        String distance = entity.getDistance();
        holder.titleText.setText(title);
        holder.titleAreaText.setText(titleArea);
        // The price is wrapped with a currency sign and a per-person unit: an avgPrice of "58"
        // shows as ￥58元/人. A null value becomes the text null inside the same wrapper.
        holder.avgPriceText.setText("￥" + avgPrice + "元/人");
        holder.regionText.setText(area);
        holder.categoriesText.setText(classify);
        holder.distanceText.setText(distance);

        String starUrl = entity.getRatingImgUrl();
        String businessUrl = entity.getsPhotoUrl();
        // Every text and both images are set on each call because a recycled row still holds the
        // previous item's content. resetViewBeforeLoading clears the old bitmap before the new one
        // arrives.
        ImageLoader.getInstance().displayImage(starUrl, holder.starImage, options);
        ImageLoader.getInstance().displayImage(businessUrl, holder.businessImg, options);

        return convertView;
    }

    static class ViewHolder {
        private TextView avgPriceText;
        private TextView regionText;
        private ImageView starImage;
        private TextView titleText;
        private TextView titleAreaText;
        private TextView categoriesText;
        private TextView distanceText;

        private ImageView businessImg;
    }

}
