/*
 * Binds the shopping list rows for the checkout screen and lets the user change each item's
 * quantity or remove it. The adapter works on the same list object the activity passes in, so
 * count changes and removals made here are what the activity later reads when building the order.
 * Every click that changes the list ends by calling the Show callback with the whole list and then
 * refreshing the rows, so setShow must be called before any row button is pressed.
 */
package com.syneVel.property.main;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.GoodsEntity;
import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.landerex.Constant;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 项目名称：小区即送</br>
 * 功能描述：小区即送清单Adapter</br>
 */
public class GoodsAdapter extends BaseAdapter {

    /**
     * Action codes for NodOnClickListener; one listener class handles all three row actions,
     * chosen by this value.
     */
    private static final int REDUCE_FLAG = 0;// 减少
    private static final int INCREACE_FLAG = 1;// 增加
    private static final int DELETE_FLAG = 2;// 删除
    private ArrayList<GoodsEntity> goodsList;
    private InventoryActivity context;
    /**
     * The most recently opened delete confirmation; both the cancel button and the confirm action
     * dismiss it through this field.
     */
    private Dialog deleteDialog;
    /**
     * Receives the whole list after every quantity change or removal so the owner can recompute
     * the total.
     */
    private Show show;
    DisplayImageOptions options;
    private ImageLoader imageLoader;

    public GoodsAdapter(InventoryActivity context, ArrayList<GoodsEntity> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
        options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.property_logo)
                .showImageForEmptyUri(R.drawable.property_logo)
                .showImageOnFail(R.drawable.property_logo)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    public Show getShow() {
        return show;
    }

    public void setShow(Show show) {
        this.show = show;
    }

    public interface Show {
        public void showTotalPrice(ArrayList<GoodsEntity> goodsList);
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(goodsList);
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only once,
        // and later binds read the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.inventory_list_item, null);
            holder.goodsImg = (ImageView) convertView.findViewById(R.id.goods_img);// 图片
            holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);// 名称
            holder.goodsCount = (TextView) convertView.findViewById(R.id.goods_count);// 数量
            holder.minus_num = (Button) convertView.findViewById(R.id.minus_num);// 减少
            holder.add_num = (Button) convertView.findViewById(R.id.add_num);// 添加
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);// 价格
            holder.goodsPriceText = (TextView) convertView.findViewById(R.id.goods_price_text);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);// 删除
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GoodsEntity entity = (GoodsEntity) getItem(position);
        /* 设置数据 */
        String discountPrice = entity.getDiscount_price();
        String imgUrl = entity.getImg();
        imageLoader.displayImage(StringUtils.getNoEmpty(imgUrl), holder.goodsImg);
        // The product name may carry HTML markup, so it is rendered through Html.fromHtml rather
        // than set as plain text.
        holder.goodsName.setText(Html.fromHtml(entity.getPname()));
        // Concatenating with an empty string turns the int count into text; passing the int
        // directly would be taken as a string resource id.
        holder.goodsCount.setText("" + entity.getCount());
        String xianshi_flag = entity.getXianshi_flag();
        // Price priority, matching the order used for the total in InventoryActivity: the
        // limited-time price when the flag is exactly "1", else the discount price unless empty or
        // "0.00", else the list price. Example: flag empty, discount "8.50", price "10.00" shows
        // ￥8.50.
        if (!StringUtils.isEmpty(xianshi_flag) && xianshi_flag.equals("1")) {
            holder.goodsPrice.setText("￥" + entity.getXianshi_discount());
        } else if (!StringUtils.isEmpty(discountPrice) && !discountPrice.equals("0.00")) {
            holder.goodsPrice.setText("￥" + discountPrice);
        } else {
            holder.goodsPrice.setText("￥" + entity.getPrice());
        }
        // New listeners are attached on every bind because a recycled row must act on the item now
        // at this position, not the one it showed before.
        holder.minus_num.setOnClickListener(new NodOnClickListener(REDUCE_FLAG, position, entity));
        holder.add_num.setOnClickListener(new NodOnClickListener(INCREACE_FLAG, position, entity));
        holder.delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Quick repeated taps are ignored so only one confirmation dialog opens.
                if (!Constant.isFastDoubleClick()) {
                    // The confirm button runs a DELETE_FLAG listener; the cancel button only
                    // closes the dialog.
                    deleteDialog = Constant.showExitAlert(context, "", "是否要删除这个商品?", "确定", "取消", new NodOnClickListener(DELETE_FLAG, position, entity), new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (deleteDialog != null)
                                deleteDialog.dismiss();
                        }
                    });
                }
            }
        });
        return convertView;
    }

    /**
     * Handles minus, plus and confirmed delete for one row; position and entity are captured when
     * the row is bound.
     */
    class NodOnClickListener implements OnClickListener {
        int flag;
        int position;
        /**
         * Scratch value for the quantity being computed; it is reloaded from the entity on each
         * minus or plus click.
         */
        int count;
        GoodsEntity entity;

        public NodOnClickListener(int flag, int position, GoodsEntity entity) {
            this.position = position;
            this.flag = flag;
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            switch (flag) {
                case REDUCE_FLAG:
                    count = entity.getCount();
                    // The count stops at zero; the item stays in the list with count 0 rather than
                    // being removed.
                    if (count > 0) {
                        count--;
                    }
                    entity.setCount(count);
                    break;
                case INCREACE_FLAG:

                    count = entity.getCount();
                    String xianshi_flag = entity.getXianshi_flag();
                    String storageStr = entity.getStorage();
                    int storage = 0;
                    if (!StringUtils.isEmpty(storageStr)) {
                        // Stock arrives as text and is parsed as a double then truncated, so "3.0"
                        // and "3.9" both allow 3; empty stock leaves 0, so any increase reports
                        // insufficient stock.
                        storage = Double.valueOf(storageStr).intValue();
                    }
                    if (count < storage) {
                        // Items without a positive limited-time flag are capped only by stock;
                        // flagged items are also capped by the per-user purchase limit. Example:
                        // stock 10, limit 2, count 2 shows the limit message and the count stays
                        // 2.
                        if (StringUtils.isEmpty(xianshi_flag) || (Double.valueOf(xianshi_flag).intValue() < 1)) {
                            count++;
                        } else {
                            String goods_can_buyStr = entity.getGoods_can_buy();
                            int goods_can_buy = 0;
                            if (!StringUtils.isEmpty(goods_can_buyStr)) {
                                goods_can_buy = Double.valueOf(goods_can_buyStr).intValue();
                            }
                            if (count < goods_can_buy) {
                                count++;
                            } else {
                                Constant.showToast(context, "您购买的数量已超过限购数量!", 1000);
                            }
                        }
                        // Written back even when the limit message was shown, which leaves the
                        // count unchanged.
                        entity.setCount(count);
                    } else {
                        Constant.showToast(context, "库存不足!", 1000);
                    }

                    break;

                case DELETE_FLAG:
                    if (deleteDialog != null) {
                        deleteDialog.dismiss();
                    }
                    // The item is re-read by position when the delete is confirmed and the first
                    // equal element is removed; the refresh below rebuilds positions for the
                    // remaining rows.
                    entity = goodsList.get(position);
                    goodsList.remove(entity);
                    break;
            }
            // Every action, including one that changed nothing, reports the full list so the owner
            // recomputes the total, then the rows are redrawn.
            show.showTotalPrice(goodsList);
            notifyDataSetChanged();// 刷新
        }
    }

    /**
     * Cached row views, stored as the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private ImageView goodsImg;
        private TextView goodsName;
        private TextView goodsCount;
        private Button minus_num;
        private Button add_num;
        private TextView goodsPrice;
        private TextView goodsPriceText;
        private TextView delete;
    }
}
