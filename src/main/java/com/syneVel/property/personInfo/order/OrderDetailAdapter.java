/*
 * Supplies the rows of the goods list on the order detail screen. Each row is inflated from a
 * child layout once, and its views are kept in a ViewHolder stored as the view's tag, so a
 * recycled row only gets new data. getView takes the GoodsEntity at the position and shows its
 * name (parsed as HTML), quantity, unit price and image. It always hides the state, attribute and
 * button views.
 */
package com.syneVel.property.personInfo.order;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.GoodsEntity;
import com.lc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import utils.StringUtils;
import utils.xutils.BitmapUtils;

/**
 * 订单详情ListView适配器
 */
public class OrderDetailAdapter extends BaseAdapter {

    /**
     * Goods shown by the adapter, held as the list passed in; getCount and getItem read it
     * directly, so it must be non-null.
     */
    private ArrayList<GoodsEntity> list;
    private OrderDetailActivity activity;
    /**
     * Image loader that fills each row's goods image from its URL.
     */
    private BitmapUtils fb;
    private DecimalFormat format = new DecimalFormat("0.00");

    public OrderDetailAdapter(OrderDetailActivity context, ArrayList<GoodsEntity> list,
                              String order_status, BitmapUtils fb, String titleName) {
        super();
        this.list = list;
        this.activity = context;
        this.fb = fb;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated and looked up only when no recycled view is given; a recycled view
        // brings its holder back through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.property_see_order_item_child, null);
            holder.goodsImg = (ImageView) convertView
                    .findViewById(R.id.property_see_order_item_child_goods_img);
            holder.goodsState = (TextView) convertView
                    .findViewById(R.id.property_see_order_item_child_goods_state);
            holder.goodsName = (TextView) convertView
                    .findViewById(R.id.property_see_order_item_child_goods_name);
            holder.goodsPrice = (TextView) convertView
                    .findViewById(R.id.property_see_order_item_child_goods_price);
            holder.goodsCount = (TextView) convertView
                    .findViewById(R.id.property_see_order_item_child_goods_account);
            holder.goodsAttr = (TextView) convertView
                    .findViewById(R.id.property_see_order_item_child_goods_attr);
            holder.button = (Button) convertView.findViewById(R.id.property_see_order_item_child_button);
            // Storing the holder as the tag is what lets the else branch skip findViewById on
            // reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GoodsEntity entity = (GoodsEntity) getItem(position);
        String attr = entity.getGoodsAttr();
        // Names go through Html.fromHtml, so markup or entities in the name show as formatted
        // text.
        holder.goodsName.setText(Html.fromHtml(entity.getGoodsName()));
        holder.goodsState.setVisibility(View.GONE);
        String unitPrice = entity.getUnitPrice();
        String goodsCount = entity.getGoodsAmount();
        holder.goodsCount.setText("数量：" + goodsCount);
        // The price line is written only when the unit price is non-empty, as "单价：¥" followed by
        // the raw string, e.g. "12.50" shows as 单价：¥12.50.
        if (!StringUtils.isEmpty(unitPrice)) {
            holder.goodsPrice.setText("单价：¥" + unitPrice);
        }
        String imgUrl = entity.getImageUrl();
        // The image is requested only for a non-null, non-empty URL.
        if (imgUrl != null && !imgUrl.equals("")) {
            fb.display(holder.goodsImg, imgUrl);
        }
        // Attribute text is filled in but its view is then hidden, so it never shows in this list.
        if (attr != null) {
            holder.goodsAttr.setText(attr);
            holder.goodsAttr.setVisibility(View.GONE);
        }
        // Detail rows never show the action button.
        holder.button.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    private class ViewHolder {
        private ImageView goodsImg;
        private TextView goodsName;
        private TextView goodsPrice;
        private TextView goodsState;
        private TextView goodsCount;
        public TextView goodsAttr;
        public Button button;
    }

}
