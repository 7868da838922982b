/*
 * Drives a shopping-cart expandable list in which each group row is a seller and each child row is
 * one goods entry of that seller. The checkbox state is kept apart from the views, in
 * groupStateMap (one flag per seller) and childCheckList (one flag map per seller), and both are
 * keyed by list position. The click listeners flip these flags and then call calculateTotalPrice,
 * which stores a mail fee on every seller and reports the total to the activity.
 * notifyDataSetChanged then redraws the rows from the flags. setSellerList and setAllCheckState
 * rebuild or overwrite the same state and recompute through the same path.
 */
package com.syneVel.ecom.scart;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneVel.ecom.search.SearchEntity;
import com.lc.R;

import java.util.ArrayList;
import java.util.HashMap;

import utils.ListUtils;
import utils.NumberUtil;
import utils.StringUtils;
import utils.xutils.BitmapUtils;

/**
 * Silences the lint hint that suggests SparseArray in place of the Integer-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class EcomScartAdapter extends BaseExpandableListAdapter {

	private ScartActivity activity;
	private ArrayList<SellerInfo> sellerList;//卖家列表
	private LayoutInflater inflater;
	/**
	 * Keys run from 0 to the seller count minus one. A missing key makes the Boolean unboxing in
	 * getGroupView and the listeners throw a NullPointerException.
	 */
	private HashMap<Integer, Boolean> groupStateMap;	//用户记录每个商家是否被选中
	/**
	 * Entry i belongs to group position i, and its inner map keys child positions to flags. It
	 * must be rebuilt whenever sellerList is replaced so that the positions stay aligned.
	 */
	private ArrayList<HashMap<Integer, Boolean>> childCheckList;	//用户记录每个商家下的每个商品是否被选中
	private BitmapUtils bitmapUtils;

	public EcomScartAdapter(ScartActivity activity,
			ArrayList<SellerInfo> sellerList) {
		this.activity = activity;
		this.sellerList = sellerList;
		this.inflater = activity.getLayoutInflater();
		bitmapUtils = new BitmapUtils(activity);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.property_logo);
		bitmapUtils.configDefaultLoadingImage(R.drawable.property_logo);
		initCheckState();
	}

	/** 初始化选中状态表 */
	private void initCheckState() {
		// Every flag starts false, so a freshly loaded cart shows nothing selected.
		groupStateMap = new HashMap<Integer, Boolean>();
		childCheckList = new ArrayList<HashMap<Integer, Boolean>>();
		int groupSize = ListUtils.getSize(sellerList);
		for (int i = 0; i < groupSize; i++) {
			int childSize = ListUtils.getSize(sellerList.get(i)
					.getGoodsInfoList());
			groupStateMap.put(i, false);
			HashMap<Integer, Boolean> childStateMap = new HashMap<Integer, Boolean>();
			for (int j = 0; j < childSize; j++) {
				childStateMap.put(j, false);
			}
			// Because i equals the current list size, add(i, ...) appends in group order.
			childCheckList.add(i, childStateMap);
		}
	}

	@Override
	public int getGroupCount() {
		return ListUtils.getSize(sellerList);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sellerList.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ecom_scart_parent_item,
					null);
			holder.parentBox = (CheckBox) convertView
					.findViewById(R.id.ecom_scart_parent_item_checkbox);
			holder.parentTitleText = (TextView) convertView
					.findViewById(R.id.ecom_scart_parent_item_title_text);
			holder.freeMailPriceText = (TextView) convertView
					.findViewById(R.id.ecom_scart_parent_item_freemail_text);
			holder.mailPriceText = (TextView) convertView
					.findViewById(R.id.ecom_scart_parent_item_mail_price_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SellerInfo sellerInfo = sellerList.get(groupPosition);
		String sellerName = sellerInfo.getSellerName();
		String freeMailPrice = sellerInfo.getSellerFreeMailPrice();
		String sellerMailFee = sellerInfo.getMailFee();
		holder.parentTitleText.setText(sellerName);
		// The free-shipping label is hidden when the threshold is empty or its integer part is 0.
		// For example, "0.50" gives intValue 0 and the label is hidden, while "99" shows 满99元包邮.
		if (StringUtils.isEmpty(freeMailPrice) || Double.valueOf(freeMailPrice).intValue() ==0) {
			holder.freeMailPriceText.setText("");
			holder.freeMailPriceText.setVisibility(View.GONE);
		} else {
			holder.freeMailPriceText.setText("满" + freeMailPrice + "元包邮");
			holder.freeMailPriceText.setVisibility(View.VISIBLE);
		}
		// Shows the fee most recently stored on the seller, which calculateTotalPrice sets to
		// "0.00" for unchecked sellers.
		holder.mailPriceText.setText("运费￥" + sellerMailFee);

		// A new listener is attached on every bind because convertView is reused for other groups,
		// and the captured position must match the row currently shown.
		holder.parentBox
				.setOnClickListener(new ParentCheckOnClickListener(groupPosition));
		// The state is applied with setChecked after the click listener is set. Since an
		// OnClickListener does not fire on setChecked, rebinding never toggles the flags.
		holder.parentBox.setChecked(groupStateMap.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ecom_scart_goods_item, null);
			holder.childCheckBox = (CheckBox) convertView
					.findViewById(R.id.ecom_scart_goods_checkbox);
			holder.goodImageView = (ImageView) convertView
					.findViewById(R.id.ecom_scart_goods_imageview);
			holder.goodsNameTxt = (TextView) convertView
					.findViewById(R.id.ecom_scart_goods_name_text);
			holder.goodsAttrTxt = (TextView) convertView
					.findViewById(R.id.ecom_scart_goods_attr_text);
			holder.goodsPriceTxt = (TextView) convertView
					.findViewById(R.id.ecom_scart_goods_price_text);
			holder.couponTxt = (TextView) convertView
					.findViewById(R.id.ecom_scart_goods_coupon_price_text);
			holder.goodSubTotalText = (TextView) convertView
					.findViewById(R.id.ecom_scart_goods_totalprice_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SearchEntity goodsInfo = sellerList
				.get(groupPosition).getGoodsInfoList().get(childPosition);
		// Only the first image is shown, so getImgs() must hold at least one entry.
		String goodsImageUrl = goodsInfo.getImgs().get(0);
		String goodsName = goodsInfo.getPname();
		String goodsNum = goodsInfo.getNum();
		String goodsPrice = goodsInfo.getRealPrice();
		String goodsAttr = goodsInfo.getSelectAttr();
		bitmapUtils.display(holder.goodImageView, goodsImageUrl);
		holder.goodsNameTxt.setText(goodsName);
		if (StringUtils.isEmpty(goodsAttr)) {
			holder.goodsAttrTxt.setVisibility(View.GONE);
		} else {
			holder.goodsAttrTxt.setText(goodsAttr);
			holder.goodsAttrTxt.setVisibility(View.VISIBLE);
		}
		holder.goodsPriceTxt.setText("价格:  ￥" + goodsPrice + "*" + goodsNum);
		
		// The subtotal is realPrice × num. For example, "12.50" and "3" multiply to a value of
		// 37.50.
		String goodSubTotal=NumberUtil.multiply(goodsPrice, goodsNum);
		holder.goodSubTotalText.setText("小计:  ￥"+goodSubTotal);

		holder.childCheckBox.setOnClickListener(new ChildCheckOnClickListener(
				groupPosition, childPosition));
		holder.childCheckBox.setChecked(childCheckList.get(groupPosition)
				.get(childPosition));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ListUtils.getSize(sellerList.get(groupPosition)
				.getGoodsInfoList());
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return sellerList.get(groupPosition).getGoodsInfoList()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are unique only within their group, which agrees with hasStableIds returning
		// false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected, so selection happens only through the checkbox listeners.
		return false;
	}

	/** 父项商品选中监听 */
	private class ParentCheckOnClickListener implements View.OnClickListener {
		int groupPosition = 0;

		public ParentCheckOnClickListener(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		@Override
		public void onClick(View v) {
			// A parent click flips the seller flag and forces every child of that seller to the
			// new value.
			int childStateSize = childCheckList.get(groupPosition).size();
			if (groupStateMap.get(groupPosition)) {
				groupStateMap.put(groupPosition, false);
				for (int i = 0; i < childStateSize; i++) {
					childCheckList.get(groupPosition).put(i, false);
				}
			} else {
				groupStateMap.put(groupPosition, true);
				for (int i = 0; i < childStateSize; i++) {
					childCheckList.get(groupPosition).put(i, true);
				}
			}
			calculateTotalPrice();
			// The activity learns whether any seller is still checked.
			activity.setScartCheckState(groupStateMap
					.containsValue(true));
			notifyDataSetChanged();
		}
	}

	/** 子项商品选中监听 */
	private class ChildCheckOnClickListener implements View.OnClickListener {
		int groupPosition, childPosition;

		public ChildCheckOnClickListener(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			// Flips only this goods flag.
			if (childCheckList.get(groupPosition).get(childPosition)) {
				childCheckList.get(groupPosition).put(childPosition, false);
			} else {
				childCheckList.get(groupPosition).put(childPosition, true);
			}

			// The seller flag is recomputed as "any child checked", so a seller stays checked
			// while at least one of its goods is.
			if (childCheckList.get(groupPosition).containsValue(true)) {
				groupStateMap.put(groupPosition, true);
			} else {
				groupStateMap.put(groupPosition, false);
			}
			calculateTotalPrice();
			activity.setScartCheckState(groupStateMap
					.containsValue(true));
			notifyDataSetChanged();
		}
	}

	/** 计算总价格 */
	private void calculateTotalPrice() {
		// Runs once per seller position. For a checked seller it collects the checked goods, asks
		// CarriageFeeUtil for the fee against the seller's free-mail threshold, stores that fee on
		// the seller for the group row, and adds goods total plus fee to allPrice. For example,
		// goods of 10.00×2 with a returned fee of 5.00 give 0.00 + (5.00 + 20.00) = 25.00.
		String allPrice = "0.00";
		// Counts the entries of childCheckList, which initCheckState makes equal to the seller
		// count.
		int parentSize = ListUtils.getSize(childCheckList);
		int size=0;
		for (int i = 0; i < parentSize; i++) {
			if (groupStateMap.get(i)) {
				// 商户被选中，才要计算运费
				HashMap<Integer, Boolean> childstates = childCheckList.get(i);
				int childSateSize=childstates.size();
				ArrayList<SearchEntity> goodsList = new ArrayList<SearchEntity>();
				for (int j = 0; j < childSateSize; j++) {
					if(childstates.get(j)){
						goodsList.add(sellerList.get(i).getGoodsInfoList().get(j));
						size++;
					}
				}
				String storeFreeFee = sellerList.get(i)
						.getSellerFreeMailPrice();
				String mailFee = CarriageFeeUtil.getCarriageFeeForStore(goodsList,
						storeFreeFee);
				sellerList.get(i).setMailFee(mailFee);
				String storeGoodsFee=calculateGoosListFee(goodsList);
				String priceAndMailFee = NumberUtil.add(mailFee, storeGoodsFee);
				allPrice = NumberUtil.add(allPrice, priceAndMailFee);
			} else {
				// 商户未被选中，运费为0
				sellerList.get(i).setMailFee("0.00");
			}
		}
		// size is the number of checked goods entries, not the sum of their quantities.
		activity.setTotalFee(allPrice,size);
	}

	/** 计算一组商品的总价，不包含运费计算 */
	private String calculateGoosListFee(ArrayList<SearchEntity> goodsList) {
		int size = ListUtils.getSize(goodsList);
		String price = "0.00";
		for (int i = 0; i < size; i++) {
			// Each entry contributes realPrice × num, and the amounts are added as strings through
			// NumberUtil.
			String unitPrice = calculateGoodsFee(goodsList.get(i));
			price = NumberUtil.add(price, unitPrice);
		}
		return price;
	}

	/** 计算单类商品总价 */
	private String calculateGoodsFee(SearchEntity entity) {
		String price = entity.getRealPrice();
		String count = entity.getNum();
		return NumberUtil.multiply(price, count);
	}

	/**
	 * The getState and list getters return the adapter's own objects, so a caller's changes alter
	 * what the rows show.
	 */
	public HashMap<Integer, Boolean> getGroupState() {
		return groupStateMap;
	}

	public ArrayList<HashMap<Integer, Boolean>> getChildState() {
		return childCheckList;
	}

	public ArrayList<SellerInfo> getSellerList() {
		return sellerList;
	}

	/**
	 * Each incoming seller's mail fee is reset to "0.00" before the list is adopted, and all check
	 * flags are then reset to false.
	 */
	public void setSellerList(ArrayList<SellerInfo> sellerList) {
		int size = ListUtils.getSize(sellerList);
		for (int i = 0; i < size; i++) {
			sellerList.get(i).setMailFee("0.00");
		}
		this.sellerList = sellerList;
		initCheckState();
		notifyDataSetChanged();
	}

	/**
	 * One holder type serves both layouts, and only the fields of the inflated layout are filled.
	 */
	private class ViewHolder {
		// 父项中的商户、运费信息
		private CheckBox parentBox;
		private TextView parentTitleText;
		private TextView freeMailPriceText;
		private TextView mailPriceText;

		// 子项中商品的Checkbox
		private CheckBox childCheckBox;

		// 子项中商品的相关信息
		private ImageView goodImageView;
		private TextView goodsNameTxt, goodsPriceTxt,goodSubTotalText, couponTxt, goodsAttrTxt;
	}

	/** 全选或全不选 */
	public void setAllCheckState(boolean isAllCheck) {
		// Uses the size of groupStateMap, which matches the seller count after initCheckState.
		int groupSize = groupStateMap.size();
		for (int i = 0; i < groupSize; i++) {
			groupStateMap.put(i, isAllCheck);
			int chidSize = childCheckList.get(i).size();
			for (int j = 0; j < chidSize; j++) {
				childCheckList.get(i).put(j, isAllCheck);
			}
			// When checking all, each seller's fee is computed over its full goods list and stored
			// through setSellerMailFee. When clearing all, that fee is set to "0.00".
			// calculateTotalPrice then stores setMailFee for every seller.
			if (isAllCheck) {
				sellerList.get(i)
				.setSellerMailFee(CarriageFeeUtil.getCarriageFeeForStore(sellerList.get(i).getGoodsInfoList(), sellerList.get(i)
						.getSellerFreeMailPrice()));
			} else {
				sellerList.get(i)
						.setSellerMailFee("0.00");
			}
		}
		calculateTotalPrice();
		notifyDataSetChanged();
	}

}
