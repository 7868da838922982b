/*
 * Expandable list adapter for the checkout screen, where each group is a seller and each child is
 * one of that seller's goods. A group row shows the seller name, a free-shipping threshold when it
 * is non-zero, and the amount due: the goods total from calculateStoreTotalPrice plus the carriage
 * fee from CarriageFeeUtil. A child row shows image, name, price, quantity and subtotal. Only the
 * last child of a group also shows the carriage fee and an editable seller message. A
 * CustomTextWatcher copies that message into the SellerInfo as the user types, so
 * getSellerInfoList carries it into the order the activity submits.
 */
package com.syneVel.ecom.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syneVel.ecom.scart.CarriageFeeUtil;
import com.syneVel.ecom.scart.SellerInfo;
import com.syneVel.ecom.search.SearchEntity;
import com.lc.R;
import com.landerex.CustomListView;

import java.util.ArrayList;

import utils.ListUtils;
import utils.NumberUtil;
import utils.StringUtils;
import utils.xutils.BitmapUtils;

public class PaymentDetailAdapter extends BaseExpandableListAdapter {
	private PaymentDetailActivity context;
	private ArrayList<SellerInfo> sellerList;
	/**
	 * Image loader for the goods pictures, showing property_logo while loading and on failure.
	 */
	private BitmapUtils utils_2 = null;
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to those SellerInfo objects show in
	 * both places.
	 */
	public PaymentDetailAdapter(PaymentDetailActivity context, ArrayList<SellerInfo> list) {
		this.context = context;
		sellerList = list;
		utils_2 = new BitmapUtils(context);
		utils_2.configDefaultLoadFailedImage(R.drawable.property_logo);
		utils_2.configDefaultLoadingImage(R.drawable.property_logo);
	}

	@Override
	public int getGroupCount() {
		return ListUtils.getSize(sellerList);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ListUtils.getSize(sellerList.get(groupPosition).getGoodsInfoList());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sellerList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return sellerList.get(groupPosition).getGoodsInfoList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds reports false, so the list cannot track rows
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflates on first use and caches the views in a ViewHolder tag; recycled rows reuse the
		// cached views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.write_account_parent_item, null);
			holder.supplyChainTv = (TextView) convertView.findViewById(R.id.supply_chain_msg);
			holder.feePackageTv = (TextView) convertView.findViewById(R.id.free_package_msg);
			holder.discountPriceTv = (TextView) convertView.findViewById(R.id.discount_price_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SellerInfo entity = (SellerInfo) getGroup(groupPosition);
		String supplyChain = entity.getSellerName();
		String feePackage = entity.getSellerFreeMailPrice();
		holder.supplyChainTv.setText(supplyChain);

		// 商品列表
		ArrayList<SearchEntity> searchList = entity.getGoodsInfoList();

		// 商品总金额
		String tempTotalPrice = calculateStoreTotalPrice(searchList);
		// 运费
		String carriagePrice = CarriageFeeUtil.getCarriageFeeForStore(searchList, feePackage);
		// 应付金额(商品总金额+运费)
		String discountPrice = NumberUtil.add(carriagePrice, tempTotalPrice);
		holder.discountPriceTv.setText("￥" + discountPrice);

		// The threshold is parsed as a double and truncated to an int. "99.00" shows the hint,
		// while "0.5" truncates to 0 and hides it, as does an empty value. Both branches set
		// visibility because rows are recycled.
		if (!StringUtils.isEmpty(feePackage)
				&& Double.valueOf(feePackage).intValue() != 0) {
			holder.feePackageTv.setVisibility(View.VISIBLE);
			holder.feePackageTv.setText("满" + feePackage + "元包邮");
		} else {
			holder.feePackageTv.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.write_account_child_item, null);

			holder.layout = (LinearLayout) convertView.findViewById(R.id.write_account_child_layout);
			holder.carriageTv = (TextView) convertView.findViewById(R.id.write_accout_child_item_wuliu_style);
			holder.msgTv = (EditText) convertView.findViewById(R.id.write_accout_child_item_msg);

			// 商品列表项
			holder.imgIv = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.goodsNameTv = (TextView) convertView.findViewById(R.id.goods_title);
			holder.priceAndNumTv = (TextView) convertView.findViewById(R.id.goods_price_and_num);
			holder.sumPrice = (TextView) convertView.findViewById(R.id.goods_total);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SellerInfo info = sellerList.get(groupPosition);
		ArrayList<SearchEntity> searchList = info.getGoodsInfoList();

		SearchEntity entity = searchList.get(childPosition);
		String img = entity.getImgs().get(0);
		String goodsTitle = entity.getPname();
		String price = entity.getRealPrice();
		String num = entity.getNum();
		// The subtotal is price times quantity, both kept as strings; for example "12.50" and "3"
		// give 37.5, formatted by NumberUtil.
		String totalPrice = NumberUtil.multiply(price, num);

		utils_2.display(holder.imgIv, img);
		holder.goodsNameTv.setText(goodsTitle);
		holder.priceAndNumTv.setText("价格：￥" + price + "\t\t数量：" + num);
		holder.sumPrice.setText("小计：￥" + totalPrice);

		int size = ListUtils.getSize(searchList);

		// A recycled row may still hold another seller's watcher. It must come off before setText
		// below, or filling the field would overwrite that seller's message.
		if (holder.msgWatcher != null) {
			holder.msgTv.removeTextChangedListener(holder.msgWatcher);
			holder.msgWatcher = null;
		}

		// The carriage fee and the message field appear once per seller, on the last goods row.
		// Other rows hide them and keep no watcher.
		if(childPosition != size - 1) {
			// 隐藏运费布局
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);

			String carriagePrice = CarriageFeeUtil.getCarriageFeeForStore(searchList, info.getSellerFreeMailPrice());
			holder.carriageTv.setText("￥" + carriagePrice);

			// The text is set before the new watcher is attached, so filling the field does not
			// write back into info.
			holder.msgTv.setText(info.getSellerMsg());
			holder.msgWatcher = new CustomTextWatcher(info);
			holder.msgTv.addTextChangedListener(holder.msgWatcher);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Returns the same list the activity passed in, now carrying any seller messages edited in the
	 * rows.
	 */
	public ArrayList<SellerInfo> getSellerInfoList() {
		return sellerList;
	}


	// 商品列表的适配器
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<SearchEntity> list;

		public MyAdapter(Context context, ArrayList<SearchEntity> list) {
			this.context = context;
			this.list = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				// Binds a goods row the same way as the goods part of getChildView, but uses its
				// own row layout.
				convertView = LayoutInflater.from(context).inflate(R.layout.write_account_child_list_item, null);
				holder.imgIv = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.goodsNameTv = (TextView) convertView.findViewById(R.id.goods_title);
				holder.priceAndNumTv = (TextView) convertView.findViewById(R.id.goods_price_and_num);
				holder.sumPrice = (TextView) convertView.findViewById(R.id.goods_total);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchEntity entity = (SearchEntity) getItem(position);
			String img = entity.getImgs().get(0);
			String goodsTitle = entity.getPname();
			String price = entity.getRealPrice();
			String num = entity.getNum();
			String totalPrice = NumberUtil.multiply(price, num);

			utils_2.display(holder.imgIv, img);
			holder.goodsNameTv.setText(goodsTitle);
			holder.priceAndNumTv.setText("价格：￥" + price + "\t\t数量：" + num);
			holder.sumPrice.setText("小计：￥" + totalPrice);

			return convertView;
		}
	}

	/**
	 * Starts from "0.00" and adds price times quantity for each item using NumberUtil string
	 * arithmetic. An empty list returns "0.00". For example, 3.00 x 2 and 1.50 x 4 sum to 12.
	 */
	private String calculateStoreTotalPrice(ArrayList<SearchEntity> SearchList) {
		String totalPrice = "0.00";

		for (SearchEntity entity : SearchList) {
			String price = entity.getRealPrice();
			String num = entity.getNum();
			totalPrice = NumberUtil.add(totalPrice, NumberUtil.multiply(price, num));
		}

		return totalPrice;
	}


	/**
	 * One holder type serves both group and child rows, and each row kind fills only its own
	 * fields. msgWatcher remembers the listener attached to msgTv so it can be removed when the
	 * row is rebound.
	 */
	private class ViewHolder{
		private TextView supplyChainTv;
		private TextView feePackageTv;
		private TextView discountPriceTv;

		private TextView carriageTv;

		private ImageView imgIv;
		private TextView goodsNameTv;
		private TextView priceAndNumTv;
		private TextView sumPrice;
		private EditText msgTv;
		private CustomTextWatcher msgWatcher;
		private LinearLayout layout;
		private CustomListView listView;
	}

/**
 * Bound to one seller. Only afterTextChanged acts, storing the whole current text as that seller's
 * message.
 */
private class CustomTextWatcher implements TextWatcher {
	private SellerInfo info;

	public CustomTextWatcher(SellerInfo info) {
		this.info = info;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		info.setSellerMsg(s.toString());
	}
}
}
