/*
 * Turns a list of HouseEntity into rows showing user type, address and a status label whose text
 * and colour follow the verification status, and reuses recycled rows through a view holder. Each
 * row's see/apply text and move-in layout get click listeners that call back into the owning
 * HousePropertyMainActivity: findHouseInfo for the text and setDefaultHouse for the layout.
 * addData appends to the list the activity passed in.
 */
package com.syneVel.houseproperty;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.HouseEntity;
import com.lc.R;

import java.util.ArrayList;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 功能:house数据的adapter
 * 
 * 
 */
@SuppressWarnings("unused")
public class HousePropertyMainAdapter extends BaseAdapter
{

    /**
     * The list object passed in by the activity; addData adds to it in place.
     */
    private ArrayList<HouseEntity> list;

    /**
     * Typed as the activity rather than a plain Context so the listeners can call findHouseInfo
     * and setDefaultHouse on it.
     */
    private HousePropertyMainActivity context;

    public HousePropertyMainAdapter(HousePropertyMainActivity context,
            ArrayList<HouseEntity> list)
    {
        this.context = context;
        this.list = list;
    }

    /**
     * 添加数据
     * 
     * @param list
     */
    public void addData(ArrayList<HouseEntity> list)
    {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return ListUtils.getSize(list);
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.houseproperty_main_item, null);
            holder.houseAddressTv = (TextView) convertView
                    .findViewById(R.id.house_address_content_text);
            holder.statusTv = (TextView) convertView
                    .findViewById(R.id.state_content_text);
            holder.seeTv = (TextView) convertView.findViewById(R.id.see_text);
            holder.userTypeTv = (TextView) convertView
                    .findViewById(R.id.id_content_text);
            holder.comeInRoomLayout = (LinearLayout) convertView
                    .findViewById(R.id.come_in_room_layout);
            holder.comeInRoomTv = (TextView) convertView
                    .findViewById(R.id.come_in_the_room_text);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        HouseEntity entity = (HouseEntity) getItem(position);
        holder.userTypeTv.setText(StringUtils.getNoEmpty(entity.getUser_type()));
        // 获取状态类型 -1代表未申请，3：已解除绑定
        int status = getIntStatus(entity.getIs_verified());
        String address = entity.getAddress();
        holder.houseAddressTv.setText(StringUtils.getNoEmpty(address));
        switch (status)
        {
        case 0:
            // 未审核
            holder.statusTv.setText("正在处理");
            holder.seeTv.setText("查看");
            holder.statusTv.setTextColor(context.getResources().getColor(
                    R.color.orange));
            holder.comeInRoomLayout.setVisibility(View.GONE);
            break;
        case 1:
            // 已审核通过
            holder.statusTv.setText("同意申请");
            holder.seeTv.setText("查看");
            holder.statusTv.setTextColor(context.getResources().getColor(
                    R.color.green));
            // Only approved houses (status 1) show the move-in layout; every other status hides
            // it.
            holder.comeInRoomLayout.setVisibility(View.VISIBLE);
            break;
        case 2:
            // 被拒绝
            holder.statusTv.setText("拒绝申请");
            holder.seeTv.setText("查看");
            holder.statusTv.setTextColor(context.getResources().getColor(
                    R.color.leave_red));
            holder.comeInRoomLayout.setVisibility(View.GONE);
            break;
        case 3:
            // 解除绑定
            holder.statusTv.setText("解除绑定");
            holder.seeTv.setText("查看");
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.blue));
            holder.comeInRoomLayout.setVisibility(View.GONE);
            break;
        case -1:
            // 未申请
            holder.statusTv.setText("还未申请");
            holder.seeTv.setText("申请");
            holder.statusTv.setTextColor(context.getResources().getColor(
                    R.color.light_grey));
            holder.comeInRoomLayout.setVisibility(View.GONE);
            break;
        default:
            holder.statusTv.setText("");
            holder.seeTv.setText("查看");
            holder.comeInRoomLayout.setVisibility(View.GONE);
            break;
        }

        // 查看和申请的监听事件
        holder.seeTv.setOnClickListener(new HouseClickListener(entity, 0));
        holder.comeInRoomLayout.setOnClickListener(new HouseClickListener(
                entity, 1));
        return convertView;
    }

    class ViewHolder
    {
        TextView userTypeTv;

        TextView houseAddressTv;

        TextView statusTv;

        TextView seeTv;

        LinearLayout comeInRoomLayout;

        TextView comeInRoomTv;
    }

    /**
     * 获取状态值
     */
    private int getIntStatus(String status)
    {
        // An empty status maps to -100, which matches no case in getView; a non-numeric status
        // makes parseInt throw.
        return StringUtils.isEmpty(status) ? -100 : Integer.parseInt(status);
    }

    /**
     * 监听事件
     */
    private class HouseClickListener implements View.OnClickListener
    {
        private HouseEntity entity;

        /**
         * 0 opens the house details; any other value makes the house the current community.
         */
        int flag;

        public HouseClickListener(HouseEntity entity, int flag)
        {
            this.entity = entity;
            this.flag = flag;
        }

        @Override
        public void onClick(View v)
        {
            // 0为查看，1为入住
            if (flag == 0)
            {
                context.findHouseInfo(entity);
            } else
            {
                context.setDefaultHouse(entity);
            }
        }

    }
}
