/*
 * Binds OrderEntity rows to a reusable item view. Each row shows the order number, time, item
 * count, a two-coloured total price, a colour-coded status label and up to three product
 * thumbnails. It keeps the list it is given rather than a copy, and addData appends pages to that
 * same list.
 */
package com.syneVel.property.personInfo.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.entity.OrderEntity;
import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class AllOrderAdapter extends BaseAdapter{
	
	DisplayImageOptions options ;
	private Activity activity;
	private ArrayList<OrderEntity> list;
	
	public AllOrderAdapter(Activity activity, ArrayList<OrderEntity> list) {
		super();
		this.activity = activity;
		this.list = list;
	
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.property_logo)
		.showImageForEmptyUri(R.drawable.property_logo)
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
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not order ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated views keep a ViewHolder in their tag so recycled rows skip the findViewById
		// calls.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.property_see_order_item, null);
			holder.orderNum = (TextView) convertView.findViewById(R.id.property_see_order_num);
			holder.goodsCount = (TextView) convertView.findViewById(R.id.property_see_goods_count);
			holder.orderState = (TextView) convertView.findViewById(R.id.property_see_order_state);
			holder.image1 = (ImageView) convertView.findViewById(R.id.property_see_image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.property_see_image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.property_see_image3);
			holder.time = (TextView) convertView.findViewById(R.id.property_see_time);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.property_see_total_price);
			holder.button1 = (Button) convertView.findViewById(R.id.property_see_button1);
			holder.button2 = (Button) convertView.findViewById(R.id.property_see_button2);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.button1.setTag(Integer.valueOf(position));
		final OrderEntity entity = (OrderEntity) getItem(position);
		// Both buttons are hidden on every bind because a recycled view may still carry the state
		// of a previous row.
		holder.button1.setVisibility(View.GONE);
		holder.button2.setVisibility(View.GONE);
		holder.button1.setTag(Integer.valueOf(position));
		
		holder.orderNum.setText("订单号："+entity.getOrder_sn());
		holder.time.setText("时间："+entity.getOrder_time());	
		holder.totalPrice.setTextColor(Color.RED);
		SpannableStringBuilder builder = new SpannableStringBuilder("总价："+"￥"+entity.getOrder_amount());
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK); 	
		// Only the first three characters, the label "总价：", are black; the rest takes the red text
		// colour. For example, an amount of 12.50 gives "总价：￥12.50" with "￥12.50" in red.
		builder.setSpan(blackSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		holder.totalPrice.setText(builder);
		holder.goodsCount.setText("共"+entity.getCount()+"件");
		
		// Matched by exact text: cancelled is black, awaiting shipment is red, complete is gray,
		// and any other description is light blue.
		if ("订单取消".equals(entity.getStatus_desc())){
			holder.orderState.setText(entity.getStatus_desc());
			holder.orderState.setTextColor(Color.BLACK);
		}else if ("等待发货".equals(entity.getStatus_desc())){
			holder.orderState.setText(entity.getStatus_desc());
			holder.orderState.setTextColor(Color.RED);
		}else if ("交易完成".equals(entity.getStatus_desc())){
			holder.orderState.setText(entity.getStatus_desc());
			holder.orderState.setTextColor(Color.GRAY);
		}else{
			holder.orderState.setText(entity.getStatus_desc());
			holder.orderState.setTextColor(activity.getResources().getColor(R.color.light_blue));
		}
		
		// All three slots are reset before binding so a recycled row never shows the previous
		// order's images. INVISIBLE keeps their space in the layout.
		holder.image1.setVisibility(View.INVISIBLE);
		holder.image2.setVisibility(View.INVISIBLE);
		holder.image3.setVisibility(View.INVISIBLE);
		String[] imgs = entity.getImgs();
		if (imgs != null) {
			// At most three images are shown. With five urls, slots 1 to 3 are filled and the loop
			// stops at i == 3; with one url, slots 2 and 3 stay invisible.
			for (int i = 0; i < imgs.length; i++) {
				if (i==3) {
					break;
				} else {
					if (i == 0){
						holder.image1.setVisibility(View.VISIBLE);
						setImageCache(imgs[i], holder.image1);
					}else if (i == 1){
						holder.image2.setVisibility(View.VISIBLE);
						setImageCache(imgs[i], holder.image2);
					}else if (i == 2){
						holder.image3.setVisibility(View.VISIBLE);
						setImageCache(imgs[i], holder.image3);
					}
				}
			}
		}
		

		return convertView;
	}
	private void setImageCache(String url,ImageView imageView){
		ImageLoader.getInstance().displayImage(url, imageView); 
	}
	
	private class ViewHolder{
		private TextView orderNum,goodsCount,orderState,time,totalPrice;
		private ImageView image1,image2,image3;
		private Button button1,button2;
	}
	
	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged, as AllOrderActivity
	 * does after each added page.
	 */
	public void addData(ArrayList<OrderEntity> list){
		this.list.addAll(list);
	}
}
