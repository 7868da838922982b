/*
 * Fills each row of a list of search results from a SearchEntity: image, name, current price,
 * struck-through market price and sales count. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag, so findViewById runs only when a row is first inflated. The constructor's
 * list is used directly, and after addData the caller must call notifyDataSetChanged before the
 * list redraws.
 */
package com.syneVel.ecom.search;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lc.R;

import java.util.ArrayList;

import utils.xutils.BitmapUtils;

/**
 * 此类为搜索结果列表数据适配器
 */
public class SearchListAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<SearchEntity> searchList;
	private BitmapUtils fb;
	
	public SearchListAdapter(Context context,ArrayList<SearchEntity> list,BitmapUtils fb){
		this.context=context;
		this.searchList=list;
		this.fb=fb;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked for a position.
		return searchList==null?0:searchList.size();
	}
	
	public void addData(ArrayList<SearchEntity> list){
		// Appends to the constructor's list, so that list must be non-null; getCount tolerates
		// null, but this call does not.
		this.searchList.addAll(list);
	}

	@Override
	public Object getItem(int position) {
		return searchList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Without a recycled row, a new one is inflated and its views looked up once; otherwise
		// the cached holder is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ecom_search_result_list_item, null);
			holder.imageView=(ImageView)convertView.findViewById(R.id.search_result_list_item_image);
			holder.titleText=(TextView)convertView.findViewById(R.id.search_result_item_goods_name);
			holder.currentPriceText=(TextView)convertView.findViewById(R.id.search_result_item_current_price);
			holder.prevPriceText=(TextView)convertView.findViewById(R.id.search_result_item_prev_price);
			holder.numText=(TextView)convertView.findViewById(R.id.search_result_list_sell_num);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchEntity entity=(SearchEntity)getItem(position);
		String img=entity.getImg();
		String market_price=entity.getMarket_price();
		String pid=entity.getPid();
		String pname=entity.getPname();
		String price=entity.getPrice();
		String sell_num=entity.getSell_num();
		
		holder.titleText.setText(pname==null?"":pname);
		holder.prevPriceText.setText(market_price==null?"":"￥"+market_price);
		holder.prevPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.currentPriceText.setText(price==null?"":"￥"+price);
		holder.numText.setText(sell_num==null?"":"销售量："+sell_num+"件");
		
		fb.display(holder.imageView, img);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView imageView;
		TextView titleText,prevPriceText,currentPriceText,numText;
	}

}
