/*
 * Computes shipping good by good rather than per template group. calculateStoreCarriage applies
 * the store threshold to the whole order; otherwise it sums calculateGoodCarriage over every good,
 * which skips free-shipping goods and picks the count, weight or price-range formula by fee type.
 * getOneStoreCarriage does the same for one good using that good's store_free_price. The count and
 * weight formulas charge the first price up to the first amount and one step price for every
 * started step beyond it, with amounts and fees kept as decimal strings.
 */
package com.syneVel.ecom.scart;

import com.syneVel.ecom.entity.PriceRangeEntity;
import com.syneVel.ecom.search.SearchEntity;

import java.util.ArrayList;

import utils.ListUtils;
import utils.NumberUtil;
import utils.StringUtils;

/**
 * 运费类型：1-计件，2-计重，3-计价
 */
public class CarriageUtil {

	/**
	 * 计算店铺下所有商品的运费之和
	 * 
	 * @param goodsList
	 *            订单商品列表
	 * @param freeFee
	 *            店铺满减的最低金额
	 * @return
	 */
	public static String calculateStoreCarriage(ArrayList<SearchEntity> goodsList, String freeFee) {
		String fee = "0.00";
		// The threshold is ignored when blank or when its whole part is zero; otherwise a
		// non-numeric value throws NumberFormatException.
		if (StringUtils.isEmpty(freeFee) || (Double.valueOf(freeFee).intValue() == 0)) {
			fee = calculateGoodsCarriage(goodsList);
		} else {
			// 此订单下所有的商品价格之和
			String totalPrice = "0.00";
			int size = ListUtils.getSize(goodsList);
			// The order total includes free-shipping goods too, because every good's price times
			// quantity is added.
			for (int i = 0; i < size; i++) {
				SearchEntity entity = goodsList.get(i);
				String price = entity.getRealPrice();
				String snum = entity.getNum();
				String tp = NumberUtil.multiply(price, snum);
				totalPrice = NumberUtil.add(totalPrice, tp);
			}
			String  ss = NumberUtil.subtract(totalPrice, freeFee);
			// Example: total 100 against threshold 99 gives ss of 1, so the order ships free; at
			// 98.99 every good is charged through calculateGoodCarriage.
			if(Double.valueOf(ss) >= 0){
				fee = "0.00";
			}else{
				fee = calculateGoodsCarriage(goodsList);
			}
		}
		return fee;
	}

	/**
	 * 计算单个商品的运费
	 * 
	 * @param entity
	 * @return
	 */
	public static String getOneStoreCarriage(SearchEntity entity) {
		String fee = "0.00";
		String freeFee = entity.getStore_free_price();
		if (StringUtils.isEmpty(freeFee) || (Double.valueOf(freeFee).intValue() == 0)) {
			fee = calculateGoodCarriage(entity);
		} else {
			// 此商品的总价
			String totalPrice = "0.00";
			// Only this one good's price times quantity is measured against the store threshold.
			String price = entity.getRealPrice();
			String snum = entity.getNum();
			String tp = NumberUtil.multiply(price, snum);
			totalPrice = NumberUtil.add(totalPrice, tp);
			String ss = NumberUtil.subtract(totalPrice, freeFee);
			if (Double.valueOf(ss) >= 0) {
				fee = "0.00";
			} else {
				fee = calculateGoodCarriage(entity);
			}
		}
		return fee;
	}

	public static String calculateGoodsCarriage(ArrayList<SearchEntity> goodsList) {
		String fee = "0.00";
		int size = ListUtils.getSize(goodsList);
		for (int i = 0; i < size; i++) {
			SearchEntity entity = goodsList.get(i);
			// Each good is charged separately, so two goods sharing a template each pay their own
			// first price.
			fee = NumberUtil.add(fee, calculateGoodCarriage(entity));
		}
		return fee;
	}

	public static String calculateGoodCarriage(SearchEntity entity) {
		String fee = "0.00";
		String isFree = entity.getIs_shipping();
		// is_shipping must be non-null; "1" means the good ships free and keeps "0.00".
		if (!isFree.equals("1")) {// 1-pai订单中全部不免邮
			String type = entity.getType();
			String num = entity.getNum();// 商品数量/重量
			if (StringUtils.isEmpty(type)) {
				return "0.00";
			} else {
				// A non-numeric type throws NumberFormatException, and a numeric type other than
				// 1, 2 or 3 leaves the fee at "0.00".
				int feeType = Integer.valueOf(type);
				switch (feeType) {
				case 1:
					fee = getCarriageByCount(num, entity);
					break;
				case 2:
					fee = getCarriageByWeight(num, entity);
					break;
				case 3:
					fee = getCarriageByPriceRange(entity);
					break;
				default:
					break;
				}
			}
		}
		return fee;
	}

	/**
	 * 按计重计价方式
	 * 
	 * @param num
	 * @param entity
	 * @return
	 */
	public static String getCarriageByWeight(String num, SearchEntity entity) {
		String fee = "0.00";
		String weight = entity.getProduct_weight();
		String realW = NumberUtil.multiply(weight, NumberUtil.multiply(num, "1000"));// 重量乘以数量，并转换成克
		// The first and step weights are scaled by 1000 as well, so all three are in the same unit
		// before intValue truncation.
		String snum = NumberUtil.multiply("1000", entity.getSnum());
		String sprice = entity.getSprice();
		String xnum = NumberUtil.multiply("1000", entity.getXnum());
		String xprice = entity.getXprice();
		// i = (realW - sprince)/xnum,然后余数不是0，则说明商品的重量小于首重+几个续重，需要进位。
		String ss = (NumberUtil.subtract(realW, snum));
		if (Double.valueOf(ss).intValue() > 0) {// 大于首重
			// Example: weight 1.2, quantity 2, first weight 1, step 0.5 gives realW 2400, snum
			// 1000, ss 1400, zi 2.8, zz 2 and remainder 1400 - 2*500 = 400, so the fee is sprice
			// plus 3 step prices.
			String zi = NumberUtil.divide(ss, xnum);
			int zz = Double.valueOf(zi).intValue();
			int yy = Double.valueOf(getYushu(zz + "", xnum, ss)).intValue();
			// A zz of 0 means the excess is under one step, so exactly one step price is added.
			if (zz == 0) {
				fee = NumberUtil.add(sprice, xprice);
			} else if (zz != 0 && yy == 0) {
				// With a zero remainder zi is a whole number of steps; for example, an excess of
				// 1000 with step 500 adds 2 step prices.
				fee = NumberUtil.add(sprice, NumberUtil.multiply(zi, xprice));
			} else if (zz != 0 && yy != 0) {
				fee = NumberUtil.add(sprice, NumberUtil.multiply(zz + 1 + "", xprice));
			}
		} else {
			fee = sprice;
		}
		return fee;
	}

	private String getFee(ArrayList<SearchEntity> list) {
		String fee = "0.00";
		ArrayList<SearchEntity> goods1List = new ArrayList<SearchEntity>();
		ArrayList<SearchEntity> goods2List = new ArrayList<SearchEntity>();
		ArrayList<SearchEntity> goods3List = new ArrayList<SearchEntity>();
		int size = ListUtils.getSize(list);
		for (int i = 0; i < size; i++) {
			SearchEntity entity = list.get(i);
			String type = entity.getType();
			if (type.equals("1")) {
				goods1List.add(entity);
			} else if (type.equals("2")) {
				goods2List.add(entity);
			} else if (type.equals("3")) {
				goods3List.add(entity);
			}
		}
		return fee;
	}

	// 得到与index处商品运费id相同的所有商品
	private ArrayList<SearchEntity> getGoods1Fee(ArrayList<SearchEntity> goodsList, int index) {
		int size = ListUtils.getSize(goodsList);
		String feeId = goodsList.get(index).getFee_id();
		ArrayList<SearchEntity> aa = new ArrayList<SearchEntity>();
		for (int i = 0; i < size; i++) {
			SearchEntity entity = goodsList.get(i);
			String feeId1 = entity.getFee_id();
			if (feeId.equals(feeId1)) {
				aa.add(entity);
			}
		}
		return aa;
	}

	private String getAA(ArrayList<SearchEntity> goodsList) {
		String fee = "0.00";
		for (int i = 0; i < goodsList.size(); i++) {
			ArrayList<SearchEntity> sameList = getGoods1Fee(goodsList, i);
			fee = NumberUtil.add(fee, calculateGoodsCarriage(sameList));
			goodsList.removeAll(sameList);
		}
		return fee;
	}

	/**
	 * 得到余数
	 * 
	 * @param times
	 *            整除
	 * @param divisor
	 *            除数
	 * @param dividend
	 *            被除数
	 * @return
	 */
	private static String getYushu(String times, String divisor, String dividend) {
		// Example: times 2, divisor 500 and dividend 1400 give 1400 - 1000 = 400.
		String product = NumberUtil.multiply(times, divisor);
		return (NumberUtil.subtract(dividend, product));
	}

	/**
	 * 按计件计价方式
	 * 
	 * @param num
	 * @param entity
	 * @return
	 */
	public static String getCarriageByCount(String num, SearchEntity entity) {
		String fee = "0.00";
		String snum = entity.getSnum();
		String sprice = entity.getSprice();
		String xnum = entity.getXnum();
		String xprice = entity.getXprice();
		String ss = (NumberUtil.subtract(num, snum));
		// Example: first quantity 1 and step 2; quantity 5 gives an excess of 4, quotient 2 and
		// remainder 0, so the fee is sprice + 2*xprice, while quantity 6 leaves remainder 1 and
		// charges 3 step prices.
		if (Double.valueOf(ss).intValue() > 0) {
			// i = (sum - sprince)/xnum,然后余数不是0，则加1。即：fee=sp+i*xp
			String zi = NumberUtil.divide(ss, xnum);
			int zz = Double.valueOf(zi).intValue();
			int yy = Double.valueOf(getYushu(zz + "", xnum, ss)).intValue();// 得到整除外的余数
			if (zz == 0) {
				fee = NumberUtil.add(sprice, xprice);
			} else if (zz != 0 && yy == 0) {
				fee = NumberUtil.add(sprice, NumberUtil.multiply(zi, xprice));
			} else if (zz != 0 && yy != 0) {
				fee = NumberUtil.add(sprice, NumberUtil.multiply(zz + 1 + "", xprice));
			}
		} else {
			fee = sprice;
		}
		return fee;
	}

	/**
	 * 店铺中的同种类型的商品(按计件计价)集中计算运费
	 * 
	 * @param countList
	 * @return
	 */
	public static String getCarriageByCountList(ArrayList<SearchEntity> countList) {
		String fee = "0.00";
		// 统计这些商品的总数量
		int sumCount = 0;
		for (SearchEntity entity : countList) {
			int ii = Integer.parseInt(entity.getNum());
			sumCount = sumCount + ii;
		}

		// 得到这几个商品的首件，首件价格，增件，增件价格
		SearchEntity entity = countList.get(0);
		String snum = entity.getSnum();
		String sprice = entity.getSprice();
		String xnum = entity.getXnum();
		String xprice = entity.getXprice();

		return fee;
	}

	/**
	 * 按范围计价方式
	 * 
	 * @param entity
	 * @return
	 */
	public static String getCarriageByPriceRange(SearchEntity entity) {
		ArrayList<PriceRangeEntity> rangeList = entity.getpRangeList();
		String fee = "0.00";
		// 此商品的总价
		String totalPrice = NumberUtil.multiply(entity.getNum(), entity.getRealPrice());
		// A non-numeric quantity or price throws here, since nothing catches it.
		double d = Double.valueOf(totalPrice);
		if (ListUtils.isEmpty(rangeList)) {
			fee = "0.00";
		} else {
			for (PriceRangeEntity rangeEntity : rangeList) {
				String rangeLow = rangeEntity.getStart();
				String rangehigh = rangeEntity.getEnd();
				double low = Double.valueOf(rangeLow);
				double high = Double.valueOf(rangehigh);
				// A range matches when the total is at least start and below end; the loop does
				// not stop at a match, so with overlapping ranges the last match sets the fee, and
				// no match leaves "0.00".
				if (d >= low && d < high) {
					fee = rangeEntity.getPrice();
				}
			}
		}
		return fee;
	}
}
