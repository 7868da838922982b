/*
 * Lists category names as rows and highlights one row, whose index is fixed when the adapter is
 * built. Rows are recycled through ViewHolder, and getView restyles every row on each call so the
 * highlight follows the index rather than the recycled view.
 */
package com.syneVel.mutualLife;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;

/**
 * 惠生活分类列表适配器
 */
public class MutualLifeClassifyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> classifyList;
    /**
     * Index of the highlighted row. No method changes it, so showing a new selection needs a new
     * adapter. A value outside 0..count-1 leaves every row plain.
     */
    private int oldItemIndex;

    public MutualLifeClassifyAdapter(ArrayList<String> classifyList, Context context, int oldItemIndex) {
        this.classifyList = classifyList;
        this.oldItemIndex = oldItemIndex;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(classifyList);
    }

    @Override
    public Object getItem(int position) {
        return classifyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.line_white_list_layout, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.line_white_list_text);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.line_white_list_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(classifyList.get(position));

        // Both branches set text color and background because a recycled view may still carry the
        // other style. With oldItemIndex 2, only row 2 gets blue text on grey_white, and every
        // other row gets grey text on white.
        if (oldItemIndex == position) {
            holder.nameText.setTextColor(Color.parseColor("#54c8f7"));
            holder.relativeLayout.setBackgroundResource(R.color.grey_white);
        } else {
            holder.nameText.setTextColor(Color.parseColor("#7d7d7d"));
            holder.relativeLayout.setBackgroundResource(R.color.white);
        }

        return convertView;
    }

    static class ViewHolder {
        private TextView nameText;
        private RelativeLayout relativeLayout;
    }

}
