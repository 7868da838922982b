/*
 * Works out a store's shipping fee from its cart goods. Each good carries its own fee template
 * (type, first amount and price, step amount and price, price ranges), a quantity and a unit
 * price. getCarriageFeeForStore drops free-shipping goods, applies the store's spend threshold to
 * the rest, and otherwise hands them to caculateCarriageFee. That method splits goods by type into
 * count, weight and price-range lists, and each list is grouped by fee_id with singleElement so
 * one fee is charged per template group rather than per good. Fees and amounts travel as decimal
 * strings and are combined through NumberUtil.
 */
package com.syneVel.ecom.scart;

import com.syneVel.ecom.entity.PriceRangeEntity;
import com.syneVel.ecom.search.SearchEntity;

import java.util.ArrayList;
import java.util.Iterator;

import utils.ListUtils;
import utils.NumberUtil;
import utils.StringUtils;

/**
 * 计算运费
 */
public class CarriageFeeUtil {

	private static final String DOUBLE_ZERO = "0.00";

	/**
	 * 单个商品运费，返回空字符串
	 * 
	 * @param sgoodsEntity
	 */
	public static String getOneGoodsCarriage(SearchEntity sgoodsEntity) {
		// Returns an empty string for every input; it is not a number, so Double.valueOf would
		// throw on it.
		return "";
	}

	/**
	 * 根据店铺满减价格，计算店铺的总运费
	 * 
	 * @param goodsList
	 * @param prefeeFee
	 * @return
	 */
	public static String getCarriageFeeForStore(ArrayList<SearchEntity> goodsList, String prefeeFee) {
		// An empty list returns "0.00" without checking the threshold.
		String fee = DOUBLE_ZERO;
		if (!ListUtils.isEmpty(goodsList)) {
			ArrayList<SearchEntity> nofreeGoodsList = new ArrayList<SearchEntity>();
			String noFreeTotalFee = DOUBLE_ZERO;// 满减才用: 不免邮的商品全部加起来
			Iterator<SearchEntity> orderGoodsIter = goodsList.iterator();
			while (orderGoodsIter.hasNext()) {
				// Goods flagged "1" ship free; the others are counted toward the threshold, and
				// entity.getIs_shipping() must not be null or this throws.
				SearchEntity entity = orderGoodsIter.next();
				// Goods flagged "1" ship free; the others are counted toward the threshold, and
				// entity.getIs_shipping() must not be null or this throws.
				if (!entity.getIs_shipping().equals("1")) {
					nofreeGoodsList.add(entity);
					// The threshold total counts only goods that do not ship free; for example,
					// goods of 60 (free) and 50 (not free) against a threshold of 99 still pay
					// shipping on the 50.
					noFreeTotalFee = NumberUtil.add(noFreeTotalFee, getGoodsFee(entity));
				}
			}

			// A threshold only applies when it is non-blank and its whole part is non-zero, so "0"
			// or "0.5" turns it off; a non-numeric value throws NumberFormatException here.
			if (!StringUtils.isEmpty(prefeeFee) && Double.valueOf(prefeeFee).intValue() != 0) {
				// 满减计价方式
				// 1.如果商品的总价大于满减设置的价格，则不需要运费
				// 2.如果商品的总价小于满减设置的价格，则商店的商品得按正常计运费方式计算
				if (Double.valueOf(noFreeTotalFee) >= Double.valueOf(prefeeFee)) {
					fee = DOUBLE_ZERO;
				} else {
					fee = caculateCarriageFee(nofreeGoodsList);
				}
			} else {
				fee = caculateCarriageFee(nofreeGoodsList);
			}
		}
		return fee;
	}

	/**
	 * 计算商品普通计价的费用，不包括免费和满减
	 * 
	 * @param goodsList
	 * @return
	 */
	private static String caculateCarriageFee(ArrayList<SearchEntity> goodsList) {
		// 按计算方式分类
		ArrayList<SearchEntity> goodsForCountList = new ArrayList<SearchEntity>();
		ArrayList<SearchEntity> goodsForWeightList = new ArrayList<SearchEntity>();
		ArrayList<SearchEntity> goodsForRangeList = new ArrayList<SearchEntity>();
		Iterator<SearchEntity> goodsOrderCountListIte = goodsList.iterator();
		while (goodsOrderCountListIte.hasNext()) {
			SearchEntity entity = goodsOrderCountListIte.next();
			String type = entity.getType();
			// Goods with an empty type, or a type other than "1", "2" or "3", go into no list and
			// add nothing to the fee.
			if (!StringUtils.isEmpty(type)) {
				if (type.equals("1")) {
					goodsForCountList.add(entity);
				} else if (type.equals("2")) {
					goodsForWeightList.add(entity);
				} else if (type.equals("3")) {
					goodsForRangeList.add(entity);
				}
			}
		}
		String fee1 = getFeeForCounts(goodsForCountList);
		String fee2 = getFeeForWeights(goodsForWeightList);
		String fee3 = getFeeForRanges(goodsForRangeList);
		return NumberUtil.add(NumberUtil.add(fee1, fee2), fee3);
	}

	/**
	 * 计算按计件计价的运费
	 * 
	 * @param goodsList
	 * 
	 */
	public static String getFeeForCounts(ArrayList<SearchEntity> goodsList) {
		String fee = DOUBLE_ZERO;
		if (ListUtils.isEmpty(goodsList)) {
			fee = DOUBLE_ZERO;
		} else {
			// For goods with fee_ids A, B, A, the groups are {both A goods} and {B}, and each
			// group is charged once from its summed quantity, so goods under the same template
			// share one first-item price.
			ArrayList<SearchEntity> noSameList = singleElement(goodsList);
			if (ListUtils.isEmpty(noSameList)) {
				fee = getCarriageFeeByCount(goodsList);
			} else {
				fee = DOUBLE_ZERO;
				int size = ListUtils.getSize(noSameList);
				int len = ListUtils.getSize(goodsList);
				ArrayList<SearchEntity> sameList = new ArrayList<SearchEntity>();
				for (int i = 0; i < size; i++) {
					SearchEntity entity = noSameList.get(i);
					for (int j = 0; j < len; j++) {
						SearchEntity goodsEntity = goodsList.get(j);
						// The fee_id of each group's first good is the receiver of equals, so a
						// null fee_id there throws NullPointerException.
						if (entity.getFee_id().equals(goodsEntity.getFee_id())) {
							sameList.add(goodsEntity);
						}
					}
					fee = NumberUtil.add(fee, getCarriageFeeByCount(sameList));
					// sameList is reused for every group, so it has to be cleared after each fee
					// or the next group would also contain the previous group's goods.
					sameList.clear();
				}
			}
		}
		return fee;
	}

	/**
	 * 计算按计重计价的运费，商品按照fee_id分类计算
	 * 
	 * @param goodsList
	 * @return
	 */
	public static String getFeeForWeights(ArrayList<SearchEntity> goodsList) {
		String fee = DOUBLE_ZERO;
		if (ListUtils.isEmpty(goodsList)) {
			fee = DOUBLE_ZERO;
		} else {
			// Uses the same per-fee_id grouping as getFeeForCounts, but each group's fee comes
			// from getCarriageFeeByWeight.
			ArrayList<SearchEntity> noSameList = singleElement(goodsList);
			if (ListUtils.isEmpty(noSameList)) {
				fee = getCarriageFeeByWeight(goodsList);
			} else {
				fee = DOUBLE_ZERO;
				int size = ListUtils.getSize(noSameList);
				int len = ListUtils.getSize(goodsList);
				ArrayList<SearchEntity> sameList = new ArrayList<SearchEntity>();
				for (int i = 0; i < size; i++) {
					SearchEntity entity = noSameList.get(i);
					for (int j = 0; j < len; j++) {
						SearchEntity goodsEntity = goodsList.get(j);
						if (entity.getFee_id().equals(goodsEntity.getFee_id())) {
							sameList.add(goodsEntity);
						}
					}
					fee = NumberUtil.add(fee, getCarriageFeeByWeight(sameList));
					sameList.clear();
				}
			}
		}
		return fee;
	}

	/**
	 * 运费范围计价,商品按照fee_id分类计算
	 * 
	 * @param goodsList
	 * @return
	 */
	public static String getFeeForRanges(ArrayList<SearchEntity> goodsList) {
		String fee = DOUBLE_ZERO;
		if (ListUtils.isEmpty(goodsList)) {
			fee = DOUBLE_ZERO;
		} else {
			// Uses the same grouping again, so each price range is matched against one group's own
			// total rather than the whole store's total.
			ArrayList<SearchEntity> noSameList = singleElement(goodsList);
			if (ListUtils.isEmpty(noSameList)) {
				fee = getCarriageFeeByRange(goodsList);
			} else {
				fee = DOUBLE_ZERO;
				int size = ListUtils.getSize(noSameList);
				int len = ListUtils.getSize(goodsList);
				ArrayList<SearchEntity> sameList = new ArrayList<SearchEntity>();
				for (int i = 0; i < size; i++) {
					SearchEntity entity = noSameList.get(i);
					for (int j = 0; j < len; j++) {
						SearchEntity goodsEntity = goodsList.get(j);
						if (entity.getFee_id().equals(goodsEntity.getFee_id())) {
							sameList.add(goodsEntity);
						}
					}
					fee = NumberUtil.add(fee, getCarriageFeeByRange(sameList));
					sameList.clear();
				}
			}
		}
		return fee;
	}

	/**
	 * 去掉list中fee_id重复的对象
	 * 
	 * @param goodsList
	 * @return
	 */
	public static ArrayList<SearchEntity> singleElement(ArrayList<SearchEntity> goodsList) {
		ArrayList<SearchEntity> newList = new ArrayList<SearchEntity>();
		Iterator<SearchEntity> favIterator = goodsList.iterator();
		ArrayList<String> favIdList = new ArrayList<String>();
		while (favIterator.hasNext()) {
			SearchEntity entity = favIterator.next();
			String id = entity.getFee_id();
			// contains is a linear scan, so this is quadratic in list size; the first good seen
			// for each fee_id is kept, input order is preserved, and null ids count as equal to
			// each other.
			if (!favIdList.contains(id)) {
				favIdList.add(id);
				newList.add(entity);
			}
		}
		return newList;
	}

	/**
	 * 计算按重量计价(商品中存在重复的模板id)的运费
	 * 
	 * @param goodsList
	 * 
	 */
	public static String getCarriageFeeByWeight(ArrayList<SearchEntity> goodsList) {
		String fee = DOUBLE_ZERO;
		if (!ListUtils.isEmpty(goodsList)) {
			String totalWeight = DOUBLE_ZERO;
			for (SearchEntity sGoodsEntity : goodsList) {
				String num = sGoodsEntity.getNum();// 商品数量
				String goodsWeight = NumberUtil.multiply(sGoodsEntity.getProduct_weight(), num);
				totalWeight = NumberUtil.add(totalWeight, goodsWeight);
			}
			// Weights are scaled by 1000 together with the first and step amounts so the
			// whole-number truncation in getFeeForCountOrWeight keeps fractions: an extra 0.5
			// becomes 500 and still counts as more than the first amount.
			totalWeight = NumberUtil.multiply("1000", totalWeight);
			// 以下参数取首件商品的运费模板值
			SearchEntity goodsentity = goodsList.get(0);
			String snum = NumberUtil.multiply("1000", goodsentity.getSnum());
			String sprice = goodsentity.getSprice();

			String xnum = NumberUtil.multiply("1000", goodsentity.getXnum());
			String xprice = goodsentity.getXprice();
			fee = getFeeForCountOrWeight(totalWeight, sprice, snum, xnum, xprice);
		}
		return fee;
	}

	/**
	 * 计算按计件计价的运费
	 * 
	 * @param goodsList
	 * 
	 */
	public static String getCarriageFeeByCount(ArrayList<SearchEntity> goodsList) {
		String fee = DOUBLE_ZERO;
		if (!ListUtils.isEmpty(goodsList)) {
			String count = "0";
			// Quantities across the group are summed, for example 2 and 3 give 5, and that total
			// is priced with the first good's template.
			for (SearchEntity sGoodsEntity : goodsList) {
				String num = sGoodsEntity.getNum();
				count = NumberUtil.add(count, num);
			}
			// 以下参数取首件商品的运费模板值
			SearchEntity goodsentity = goodsList.get(0);
			String snum = goodsentity.getSnum();
			String sprice = goodsentity.getSprice();
			String xnum = goodsentity.getXnum();
			String xprice = goodsentity.getXprice();
			return getFeeForCountOrWeight(count + "", sprice, snum, xnum, xprice);
		}
		return fee;
	}

	/**
	 * 计算按计件或按重量的运费
	 * 
	 * @param dccount
	 *            商品数量或重量
	 * @param fsprice
	 *            首件费用
	 * @param fsnum
	 *            首件数量
	 * @param fxnum
	 *            增件数量
	 * @param fxprice
	 *            增件费用
	 * 
	 */
	private static String getFeeForCountOrWeight(String dccount, String fsprice, String fsnum, String fxnum, String fxprice) {
		String fee = "";
		String moreCountOrWeight = NumberUtil.subtract(dccount, fsnum);
		// Only the whole part of the excess is tested, so an excess between 0 and 1 is charged
		// only the first price.
		if (Double.valueOf(moreCountOrWeight).intValue() > 0) {// 说明大于首件
			// 增加的运费等于增加的件数除以增件多少件
			String times = NumberUtil.divide(moreCountOrWeight, fxnum);
			// Example: amount 7, first amount 2, step 2, first price 10, step price 3 gives an
			// excess of 5 and n of 2; the leftover 1 is non-zero, so n becomes 3 and the fee is 10
			// + 3*3 = 19, meaning a partly used step costs a full step.
			String n = Double.valueOf(times).intValue() + "";
			String yushu = NumberUtil.getYushu(n, fxnum, moreCountOrWeight);
			if (Double.valueOf(yushu).intValue() != 0) {
				n = NumberUtil.add(n, "1");
			}
			fee = NumberUtil.add(fsprice, NumberUtil.multiply(n, fxprice));
		} else {// 小于或等于首件，只收首件的运费
			fee = fsprice;
		}
		return fee;
	}

	/**
	 * 计算范围运费类型的运费，按商品总价所在的范围取运费，没有匹配的范围时返回空字符串
	 * 
	 * @param goodsList
	 * @return
	 */
	public static String getCarriageFeeByRange(ArrayList<SearchEntity> goodsList) {
		String fee = DOUBLE_ZERO;
		if (ListUtils.isEmpty(goodsList)) {
			fee = DOUBLE_ZERO;
		} else {
			// The range table of the first good applies to the whole group.
			ArrayList<PriceRangeEntity> rangeList = goodsList.get(0).getpRangeList();
			if (ListUtils.isEmpty(rangeList)) {
				fee = DOUBLE_ZERO;
			} else {
				try {
					fee = "";
					String totalPrice = getGoodsTotalFee(goodsList);
					double goodsPrice = Double.valueOf(totalPrice);
					Iterator<PriceRangeEntity> iterator = rangeList.iterator();
					while (iterator.hasNext()) {
						PriceRangeEntity rangeEntity = iterator.next();
						double low = Double.valueOf(rangeEntity.getStart());
						double high = Double.valueOf(rangeEntity.getEnd());
						// A range matches when the total is above start and at most end, so a
						// total equal to a range's start falls into the range below it; ranges are
						// tried in list order and the first match wins.
						if (goodsPrice > low && goodsPrice <= high) {
							fee = rangeEntity.getPrice();
							break;
						}
					}
				} catch (Exception e) {
					// Any failure while parsing the total or a range bound, such as a non-numeric
					// string, gives "0.00" instead of propagating.
					fee = DOUBLE_ZERO;
				}
			}
		}
		return fee;
	}

	/**
	 * 获取单个商品费用(加上数量，否则还是一个商品的钱)
	 * 
	 * @param entity
	 * @return
	 */
	public static String getGoodsFee(SearchEntity entity) {
		String snum = entity.getNum();
		String realPrice = entity.getRealPrice();
		// Example: unit price 12.50 and quantity 3 give 37.50.
		return NumberUtil.multiply(realPrice, snum);
	}

	/**
	 * 获取多个商品费用(加上数量，否则还是一个商品的钱)
	 * 
	 * @param goodsList
	 * @return
	 */
	public static String getGoodsTotalFee(ArrayList<SearchEntity> goodsList) {
		String fee = DOUBLE_ZERO;
		if(ListUtils.isEmpty(goodsList)){
			fee = DOUBLE_ZERO;
		}else{
			//计算商品的总价，运费范围按此来计算
			for (SearchEntity entity : goodsList) {
				fee = NumberUtil.add(fee, getGoodsFee(entity));
			}
		}
		return fee;
	}
}
