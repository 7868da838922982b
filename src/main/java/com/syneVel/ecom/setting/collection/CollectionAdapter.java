/*
 * Backs the favourites list with one row per GoodsEntity, and tracks which rows are ticked in a
 * map keyed by list position plus a running count of ticked rows. A row click updates the map and
 * the count, then tells the owning MyCollectionActivity how its select-all box and delete button
 * should look. The activity in turn calls checkAll or initState for select-all, addData when a
 * further page arrives, and deleteGoods to collect the favourite ids to remove. The constructor
 * calls back into the activity, so that activity's views must already be bound before an adapter
 * is built.
 */
package com.syneVel.ecom.setting.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.GoodsEntity;
import com.lc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import utils.xutils.BitmapUtils;

/**
 * 收藏适配器
 *
 */
public class CollectionAdapter extends BaseAdapter {

    /**
     * These three codes go to MyCollectionActivity.setButtonSate, which switches on its own
     * constants with the same values, so the two sets must stay equal.
     */
    private static final int STATE_ONE = 1;//全选

    private static final int STATE_TWO = 2;//部分

    private static final int STATE_THREE = 3;//不选

    private ArrayList<GoodsEntity> list;

    private LayoutInflater inflater;

    /**
     * Number of ticked rows. It is compared with list.size() after each click to choose the
     * select-all state, so it must move in step with the map.
     */
    private int selectCount = 0;

    /**
     * Tick state for each row position; getView treats a position missing from the map as
     * unticked.
     */
    private HashMap<Integer, Boolean> map;

    private MyCollectionActivity myCollectionActivity;

    private BitmapUtils bitmapUtils;

    public CollectionAdapter(MyCollectionActivity myCollectionActivity, ArrayList<GoodsEntity> list) {
        this.myCollectionActivity = myCollectionActivity;
        this.list = list;
        initState();
        inflater = (LayoutInflater) myCollectionActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loading placeholder and the failed placeholder use the same logo drawable, shown
        // until or instead of the remote image.
        bitmapUtils = new BitmapUtils(myCollectionActivity);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.property_logo);
        bitmapUtils.configDefaultLoadingImage(R.drawable.property_logo);
    }


    /**
     * 初始化 checkbox 全部没选择
     */
    public void initState() {
        // Sets every current position to false and zeroes the count; existing keys are overwritten
        // rather than removed, so the map is only created on the first call.
        selectCount = 0;

        if (null == map) {
            map = new HashMap<Integer, Boolean>();
        }

        for (int i = 0; i < list.size(); i++) {
            map.put(i, false);
        }
        // The constructor also runs this, so the activity's select-all box is unticked whenever a
        // new adapter is built.
        myCollectionActivity.setButtonSate(STATE_THREE);
    }

    /**
     * 全选,改变Map 及数量
     */

    public void checkAll() {
        for (int i = 0; i < list.size(); i++) {
            map.put(i, true);
        }
        // The count is set outright rather than incremented, so calling this twice still gives
        // list.size(); the activity's select-all state is left to the caller.
        selectCount = list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.ecom_collection_item, null);
            holder.goodsName = ((TextView) convertView.findViewById(R.id.ecom_collection_item_title));
            holder.unitPrice = ((TextView) convertView.findViewById(R.id.ecom_collection_price_item_text));
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.ecom_collection_item_check);
            holder.imageView = ((ImageView) convertView.findViewById(R.id.ecom_collection_item_img));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The listener is replaced on every bind because a recycled row view may now show a
        // different position.
        holder.checkBox
                .setOnClickListener(new CheckOnClickListener(position,
                        holder.checkBox));
        // map.get returns null for a position that was never added, so the null check comes before
        // the value is unboxed.
        if (map.get(position) != null && map.get(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        GoodsEntity entity = (GoodsEntity) getItem(position);
        holder.goodsName.setText(entity.getGoodsName());
        // A null price shows as blank; otherwise a yuan sign is prefixed, so a price of 59
        // displays as ¥59.
        holder.unitPrice.setText(null == entity.getUnitPrice() ? "" : "¥" + entity.getUnitPrice());
        String imageUrl = entity.getImageUrl();
        bitmapUtils.display(holder.imageView, imageUrl);
        return convertView;
    }


    private class ViewHolder {
        private TextView goodsName;
        private TextView unitPrice;
        private TextView marketPrice;
        private TextView amount;
        private ImageView imageView;
        private CheckBox checkBox;
        private TextView totalText;
        private TextView totalPrice;
    }

    class CheckOnClickListener implements View.OnClickListener {
        int position;
        CheckBox checkBox;

        public CheckOnClickListener(int position, CheckBox checkBox) {
            this.checkBox = checkBox;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (checkBox.isChecked()) {
                map.put(position, true);
                checkBox.setChecked(false);
                selectCount++;
            } else {
                map.put(position, false);
                checkBox.setChecked(true);
                selectCount--;
            }

            myCollectionActivity.setDeleteButtonState(map);//删除按钮
            // The count picks the select-all state: in a 5-row list, 5 ticked gives STATE_ONE, 0
            // gives STATE_THREE, and 1 to 4 give STATE_TWO.
            if (selectCount == list.size()) {
                myCollectionActivity.setButtonSate(STATE_ONE);
            } else if (selectCount == 0) {
                myCollectionActivity.setButtonSate(STATE_THREE);
            } else {
                myCollectionActivity.setButtonSate(STATE_TWO);
            }
            // Redraws the rows so that every checkbox is set again from the map.
            notifyDataSetChanged();
        }
    }

    public void addData(ArrayList<GoodsEntity> dataList) {
        // New rows take positions after the current ones, so their map keys start at the old size:
        // appending 20 items to a list of 20 adds keys 20 to 39 as unticked.
        int currentPosition = list.size();
        for (int i = 0; i < dataList.size(); i++) {
            map.put(currentPosition + i, false);
        }
        list.addAll(dataList);
        myCollectionActivity.setButtonSate(STATE_THREE);//添加数据后设置全选按钮为未选中
    }


    /**
     * Joins the favourite ids of ticked rows with commas, following HashMap iteration order rather
     * than list order, then trims the trailing comma: ticked ids 7 and 9 give "7,9," and then
     * "7,9". Returns an empty string when nothing is ticked, and the activity uses that to decide
     * whether to offer deletion.
     */
    public String deleteGoods() {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<Integer, Boolean>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iterator.next();
            if (entry.getValue()) {
                GoodsEntity entity = list.get(entry.getKey());
                sb.append(entity.getFavId());
                sb.append(",");
            }
        }
        String str = sb.toString();
        if (str.endsWith(",")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
}
