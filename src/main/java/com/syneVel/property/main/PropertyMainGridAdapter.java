/*
 * Backs a grid of goods, one item per entity in the caller's list, and lets the user choose how
 * many of each to buy. getView reuses item views through a ViewHolder, loads the image with
 * Universal Image Loader, and picks the price, stock and purchase-limit display. It also attaches
 * PerformTask listeners to the plus and minus buttons. Each click changes the entity's count
 * within stock and limit. updateSelectGoods then records the entities with a positive count in
 * goodsMap and hands them to the Show callback. setShow must be called before any click or
 * validateGoods call, because that callback is invoked without a null check.
 */
package com.syneVel.property.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.entity.GoodsEntity;
import com.lc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.landerex.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import utils.ListUtils;
import utils.StringUtils;

/**
 * 物管商城的每一个商品adapter<br>
 */
public class PropertyMainGridAdapter extends BaseAdapter {

	/**
	 * The constructor stores the caller's list reference, and getItem, PerformTask and
	 * validateGoods all index it by grid position.
	 */
	private ArrayList<GoodsEntity> goodsList;
	private Context context;
	private Show show;
	/**
	 * This field is shared by every listener and is overwritten from the entity at the start of
	 * each click, so it only holds the last clicked item's count.
	 */
	private int count = 0;
	/**
	 * Maps grid position to an entity whose count is above zero. HashMap iteration order means the
	 * list passed to Show does not follow grid order.
	 */
	private HashMap<Integer, GoodsEntity> goodsMap = new HashMap<Integer, GoodsEntity>();

	public Show getShow() {
		return show;
	}

	public void setShow(Show show) {
		this.show = show;
	}

	/**
	 * 显示网络图片。相关的初始化
	 */
	DisplayImageOptions options;

	/**
	 * The options are built once per adapter. resetViewBeforeLoading clears a recycled ImageView
	 * so the previous item's picture is not shown while the new one loads.
	 */
	public PropertyMainGridAdapter(Context context,
			ArrayList<GoodsEntity> goodsList) {
		this.context = context;
		this.goodsList = goodsList;

		// 初始化显示图片的相关属性
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.property_logo)
				.showImageForEmptyUri(R.drawable.property_logo)
				.showImageOnFail(R.drawable.property_logo).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * 接口回调 传递价格显示<br>
	 */
	public interface Show {
		/**
		 * Receives a freshly built list of the currently selected entities. It is called after
		 * every click, even when the count did not change.
		 */
		void showTotalPrice(ArrayList<GoodsEntity> goodsList);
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


	/**
	 * 点击减少添加计数器 同时判断库存 不能超过库存 ，限购数量不能超过限购数量<br>
	 */
	private class PerformTask implements OnClickListener {

		private String action;
		private int position;
		private TextView numText;
		/**
		 * This is the storage value converted to text in getView and parsed back to an int in
		 * onClick. The limitNumText constructor argument is not kept.
		 */
		private String StorageNum;

		public PerformTask(String action, int position, TextView numText, String StorageNum, TextView limitNumText) {
			this.action = action;
			this.position = position;
			this.numText = numText;
			this.StorageNum = StorageNum;
		}

		@Override
		public void onClick(View v) {
			GoodsEntity entity = goodsList.get(position);
			count = entity.getCount(); // 显示的数量
			String limitFlag = entity.getXianshi_flag(); //限购标志 0不限购 1限购
			String buyNum = entity.getGoods_can_buy(); //当前剩余可购买的数量
			int num = Integer.parseInt(StorageNum); // 库存
			// Going through Double accepts decimal text, so "3.0" gives 3. Non-numeric or null
			// text throws here.
			int limitNum = new Double(buyNum).intValue(); //剩余限购数量
			// The purchase limit is checked before stock, so the limit message wins when both are
			// reached. For example, with the limit flag set, count 2, limitNum 3 and num 5, a
			// click gives 3; the next click shows the limit message.
			if (action.equals("add")) {
				if (limitFlag.equals("1")) { //限购
					if (count < limitNum) { //显示数量不能超过剩余限购数量
						if (count < num) { //显示数量不能超过库存
							count++;
						} else  {
							Constant.showToast(context, "库存不足!", 1000);
						}
					} else {
						Constant.showToast(context, "您购买的数量已超过限购数量!", 1000);
					}
				} else {
					if (count < num) { //显示数量不能超过库存
						count++;
					} else  {
						Constant.showToast(context, "库存不足", 1000);
					}
				}

			} else if (action.equals("minus")) {
				// Minus stops at zero, so a count never goes negative.
				if (count != 0) {
					count--;
				}
			}
			// This call runs even when nothing changed, so the Show callback fires on every click.
			updateSelectGoods(entity, count, position);
			numText.setText(""+count);
		}
	}

	/**
	 * 更新选中商品 并回调总价<br>
	 */
	private void updateSelectGoods(GoodsEntity entity, int count, int position) {

		// 设置商品实体 数量 key
		entity.setCount(count);
		// A zero count removes the entry, so deselected goods drop out of the total.
		if (count > 0) {
			goodsMap.put(position, entity);
		} else {
			if (goodsMap.containsKey(position)) {
				goodsMap.remove(position);
			}
		}

		ArrayList<GoodsEntity> data = new ArrayList<GoodsEntity>();
		Iterator<Entry<Integer, GoodsEntity>> it = goodsMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<Integer, GoodsEntity> entry = it.next();
			GoodsEntity goodsEntity = entry.getValue();
			data.add(goodsEntity);
		}
		show.showTotalPrice(data);
	}

	/**
	 * 验证商品 同步显示数量并更新选中商品<br>
	 */
	public void validateGoods(GoodsEntity entity, int selectIndex,
			View convertView) {
		int count = entity.getCount();
		if (convertView != null) {
			TextView textView = (TextView) convertView
					.findViewById(R.id.goods_num);
			textView.setText(count + "");
		}
		// Replaces the list element at selectIndex, which must be a valid index. When convertView
		// is null, only the data and the callback are updated.
		goodsList.set(selectIndex, entity);
		updateSelectGoods(entity, count, selectIndex);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new item view is inflated and its holder is cached in the
		// view's tag, so later recycled views skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.property_main_gridview_item, null);
			holder.goodsImg = (ImageView) convertView
					.findViewById(R.id.goods_img);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goodsPrice = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.goodsDisscountPrice = (TextView) convertView
					.findViewById(R.id.goods_disscount_price);
			holder.goodsNum = (TextView) convertView
					.findViewById(R.id.goods_num);
			holder.goodsStock  = (TextView) convertView
					.findViewById(R.id.property_main_stocknum);
			holder.numLayout = (LinearLayout) convertView
					.findViewById(R.id.property_main_num_layout);
			holder.minusBtn = (Button) convertView
					.findViewById(R.id.minus_num);
			holder.addBtn = (Button) convertView
					.findViewById(R.id.add_num);
			holder.canNoShopLayout = (LinearLayout) convertView
					.findViewById(R.id.prorerty_main_gridview_used_layout);
			holder.canShopLayout = (LinearLayout) convertView
					.findViewById(R.id.prorerty_main_gridview_can_shop_layout);
			holder.limitNumText = (TextView) convertView
					.findViewById(R.id.property_main_gridview_can_shop_num_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 商品实体
		GoodsEntity entity = (GoodsEntity) getItem(position);
		// 图片
		String imageUrl = entity.getImg();
		// 商品名称
		String name = entity.getPname();
		// 限购标志 0不限购 1限购
		double xianshi_flag = PropertyMainUtil.str2Long(entity.getXianshi_flag());
		// 剩余限购数量
		int canShopNum = PropertyMainUtil.str2Int(entity.getGoods_can_buy());
		// 可用库存   如果库存为0 那么显示库存不足 隐藏计数器
		int storage = PropertyMainUtil.str2Int(entity.getStorage());
		// With no stock, the counter is hidden and a stock message is shown instead. Click
		// listeners are only attached when there is stock.
		if (storage <= 0) {
			holder.numLayout.setVisibility(View.GONE);
			holder.goodsStock.setVisibility(View.VISIBLE);
			holder.goodsStock.setText("库存不足");
		} else {
			holder.numLayout.setVisibility(View.VISIBLE);
			holder.goodsStock.setVisibility(View.GONE);
			// New listeners are created on each bind, holding this position and stock, so a
			// recycled view acts on the item it now shows.
			holder.minusBtn.setOnClickListener(new PerformTask("minus",
					position, holder.goodsNum, storage + "", holder.limitNumText));
			holder.addBtn.setOnClickListener(new PerformTask("add",
					position, holder.goodsNum, storage + "", holder.limitNumText));
		}
		// The count is taken from the entity, not the view, so a recycled view shows this item's
		// own count.
		holder.goodsNum.setText(entity.getCount() + "");
		String price;
		// 显示
		holder.goodsName.setText(Html.fromHtml(StringUtils.getNoEmpty(name)));
		// 显示网络图片
		ImageLoader.getInstance().displayImage(imageUrl, holder.goodsImg,
				options);
		// A limit flag of 1 or more marks a limited item. A remaining limit of 0 greys the item
		// and disables both buttons; otherwise the remaining amount is shown. Limited items sell
		// at the xianshi_discount price, with the original price struck through.
		if (xianshi_flag >= 1) {
			if (canShopNum == 0) {
				holder.canNoShopLayout.setVisibility(View.VISIBLE);
				holder.canShopLayout.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.light_grey_background);
				holder.addBtn.setEnabled(false);
				holder.minusBtn.setEnabled(false);
			} else {
				holder.limitNumText.setText(canShopNum + "");
				holder.canShopLayout.setVisibility(View.VISIBLE);
				holder.canNoShopLayout.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.drawable.grid_item_bg);
				holder.addBtn.setEnabled(true);
				holder.minusBtn.setEnabled(true);
			}

			price = entity.getXianshi_discount();
			holder.goodsPrice.setText("￥"+entity.getPrice());
			// setFlags replaces all of the paint's flags with the strike-through flag alone.
			holder.goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.goodsPrice.setVisibility(View.VISIBLE);
		} else {
			// 判断是否有优惠价格
			if (PropertyMainUtil.str2Long(entity.getDiscount_price()) != 0){
				// Reached only when the discount price parses to a non-zero value. The discount is
				// then the selling price and the original price is struck through.
				String originalPrice = entity.getPrice();
				price = entity.getDiscount_price();
				holder.goodsPrice.setText(("￥" + originalPrice));
				holder.goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				holder.goodsPrice.setVisibility(View.VISIBLE);
			} else {
				price = entity.getPrice();
				holder.goodsPrice.setVisibility(View.GONE);
			}
			// Resets the background, buttons and limit layouts that a recycled view may still
			// carry from a limited item.
			convertView.setBackgroundResource(R.drawable.grid_item_bg);
			holder.addBtn.setEnabled(true);
			holder.minusBtn.setEnabled(true);
			holder.canShopLayout.setVisibility(View.GONE);
			holder.canNoShopLayout.setVisibility(View.GONE);
		}
		// The price shown is whichever of the three branches above set it.
		holder.goodsDisscountPrice.setText("￥"+price);
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one item view, stored in the view's tag.
	 */
	private class ViewHolder {
		// 图片
		public ImageView goodsImg;
		// 名称
		public TextView goodsName;
		// 原始价格
		public TextView goodsPrice;
		// 折扣价格
		public TextView goodsDisscountPrice;
		// 计数器
		public TextView goodsNum;
		// 是否有库存
		public TextView goodsStock;
		public Button addBtn;
		public Button minusBtn;
		public LinearLayout numLayout;
		private LinearLayout canNoShopLayout;
		private LinearLayout canShopLayout;
		private TextView limitNumText;
	}
	
}
