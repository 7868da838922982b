/*
 * Binds search results to rows of a list, choosing one of two row layouts for each item. getView
 * reuses recycled rows through a ViewHolder kept in the view tag and reads the entity's type. For
 * type "4" it fills the goods layout (name, price, sales, stock, image) and hides the common
 * layout; for every other type it fills the title and description layout instead. getType turns
 * the type code into the label shown in every row, and getUrl pulls the image address out of the
 * pic JSON before it goes to the shared ImageLoader. An image fades in only the first time the
 * listener sees its URI finish loading.
 */
package com.syneVel.home_page;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.SearchResultEntity;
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

import org.json.JSONException;
import org.json.JSONObject;

import utils.ListUtils;
import utils.StringUtils;

public class SearchResultAdapter extends BaseAdapter {
    private static final String TAG = "SearchResultAdapter";

    /**
     * Held by reference, not copied, so changes the owner makes to this list show up after
     * notifyDataSetChanged; getCount takes its size through ListUtils.getSize.
     */
    private ArrayList<SearchResultEntity> searchList;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    /**
     * Built once per adapter in initImageLoader; property_logo is shown while loading, for an
     * empty URI and on failure, so a row whose pic yields "" from getUrl shows that drawable.
     */
    DisplayImageOptions options;

    /**
     * One listener instance serves every row, and its record of shown URIs is static, so it is
     * shared by all adapters of this class.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public SearchResultAdapter(Context context, ArrayList<SearchResultEntity> list) {
        this.searchList = list;
        this.inflater = LayoutInflater.from(context);
        initImageLoader();
    }

    private void initImageLoader() {
        // 初始化图片数据
        imageLoader = ImageLoader.getInstance();
        // RGB_565 stores two bytes per pixel instead of four, EXACTLY scales the decoded bitmap to
        // the target view's size, and resetViewBeforeLoading clears a recycled ImageView so an
        // earlier row's picture does not stay visible while the new one loads.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.property_logo)
                .showImageForEmptyUri(R.drawable.property_logo)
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
        return ListUtils.getSize(searchList);
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; after that the holder in
        // the tag supplies them, so scrolling does not repeat findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.homepage_search_result_list_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.homepage_search_result_list_title_text);
            holder.descTxt = (TextView) convertView.findViewById(R.id.homepage_search_result_list_desc_text);
            holder.typeTxt = (TextView) convertView.findViewById(R.id.homepage_search_result_list_type_text);
            holder.commonLayout = (LinearLayout) convertView.findViewById(R.id.homepage_search_result_common_layout);
            holder.propertyLayout = (LinearLayout) convertView.findViewById(R.id.homepage_search_result_property_layout);
            //商品名称
            holder.goodsTitleText = (TextView) convertView.findViewById(R.id.homepage_search_result_property_title_text);
            holder.goodsImageTxt = (ImageView) convertView.findViewById(R.id.homepage_search_result_property_image);
            holder.goodsPriceTxt = (TextView) convertView.findViewById(R.id.homepage_search_result_property_price_txt);
            holder.sellNumTxt = (TextView) convertView.findViewById(R.id.homepage_search_result_property_num_txt);
            holder.storageTxt = (TextView) convertView.findViewById(R.id.homepage_search_result_property_storage_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Log.e(TAG, "------position------" + position);
        SearchResultEntity entity = (SearchResultEntity) getItem(position);
        final String type = entity.getType();
        //type：1 社区商圈；2 邻里买卖；3 新闻；4 小区即送
        if (!StringUtils.isEmpty(type) && type.equals("4")) {
            String goodsName = entity.getName();
            String sellNum = entity.getSell_num();
            String storage = entity.getStorage();
            String price = entity.getPrice();
            String pic = entity.getPic();
            String goodsPic = getUrl(pic);
            holder.goodsTitleText.setText(StringUtils.getNoEmpty(goodsName));
            // An empty price is shown as 0.00 rather than left blank.
            if (StringUtils.isEmpty(price)) {
                price = "0.00";
            }
            holder.goodsPriceTxt.setText("价格:￥" + price);
            if (StringUtils.isEmpty(sellNum)) {

            }
            holder.sellNumTxt.setText("销量:" + sellNum + " 件");
            if (StringUtils.isEmpty(storage)) {

            }
            holder.storageTxt.setText("库存:" + storage + " 件");

            // goodsPic is "" when pic is missing or is not JSON with a value key, and the loader
            // then shows the empty-URI placeholder.
            imageLoader.displayImage(goodsPic, holder.goodsImageTxt, options, animateFirstListener);
            holder.commonLayout.setVisibility(View.GONE);
            holder.propertyLayout.setVisibility(View.VISIBLE);
        } else {
            String title = entity.getName();
            String desc = entity.getDesc();
            holder.titleText.setText(StringUtils.getNoEmpty(title));
            holder.descTxt.setText(StringUtils.getNoEmpty(desc));

            holder.commonLayout.setVisibility(View.VISIBLE);
            holder.propertyLayout.setVisibility(View.GONE);
        }
        // Runs for every type, so the label is refreshed on each bind: "3" gives the news label,
        // and an unknown code gives the other-category label.
        holder.typeTxt.setText(getType(type));
        return convertView;
    }

    //type：1 社区商圈；2 邻里买卖；3 新闻；4 小区即送
    private String getType(final String type) {
        String str;
        // An empty type maps to an empty label. Codes 1 to 4 map to their category names, and any
        // other non-empty code maps to the other-category label; matching is by exact string
        // equality, so " 1" does not count as 1.
        if (StringUtils.isEmpty(type)) {
            str = "";
        } else if (type.equals("1")) {
            str = "社区商圈";
        } else if (type.equals("2")) {
            str = "邻里买卖";
        } else if (type.equals("3")) {
            str = "新闻";
        } else if (type.equals("4")) {
            str = "小区即送";
        } else {
            str = "其他";
        }
        return str;
    }


    private String getUrl(String result) {
        String url;
        // pic is expected to be JSON object text: {"value":"a.jpg"} yields a.jpg, {"name":"a.jpg"}
        // yields "", and a bare a.jpg throws JSONException and also yields "". optString turns a
        // non-string value into its text.
        if (StringUtils.isEmpty(result)) {
            url = "";
        } else {
            url = "";
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("value")) {
                    url = jsonObject.optString("value");
                } else {
                    url = "";
                }
            } catch (
                    JSONException e
                    )

            {
                url = "";
            }

        }
        return url;

    }

    private static class ViewHolder {
        TextView titleText, descTxt, typeTxt, goodsTitleText, goodsPriceTxt, sellNumTxt, storageTxt;
        ImageView goodsImageTxt;

        LinearLayout commonLayout, propertyLayout;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
     * same URI, such as when a row scrolls back, appear at once. The synchronized list only ever
     * grows, so each URI fades once for as long as the class stays loaded.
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

}
