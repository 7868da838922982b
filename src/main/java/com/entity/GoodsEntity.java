/*
 * Serializable goods item that carries two groups of fields in one shape. The first group holds
 * catalog data: pid, pname, pictures, price, discount price, purchase limit, remaining quota and
 * stock. The second group holds order or favourite data: goodsId, goodsName, amount, attributes,
 * unit price, image, favId and evaluation flag. Every value except the selected count is a string,
 * so numbers must be parsed before use.
 */
package com.entity;

import java.io.Serializable;

/**
 * 商品
 */
public class GoodsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pid;
	private String pname;
	private String img;
	private String img_more;// 多张图片(JSON数组文本)
	/**
	 * Prices are text. Parse them before arithmetic, and expect null when no value was ever
	 * stored.
	 */
	private String price;
	private String discount_price;
	private String xianshi_flag;// 限购标志 0不限购 1限购
	private String xianshi_discount;// 限购价
	private String goods_can_buy;// 剩余可购买的数量
	private String storage;// 库存
	/**
	 * This is the only int field. It starts at 0 until setCount runs, so a new item starts with
	 * nothing selected.
	 */
	private int count;// 选购的数量
	private String id;
	private String goodsId;
	private String goodsName;
	private String goodsAmount;
	private String goodsAttr;
	private String unitPrice;
	private String imageUrl;
	private String favId;
	private String isEvaluate;
	private String num;
	private String totalPrice;

	public String getPid() {
		return pid;
	}

	public String getPname() {
		return pname;
	}

	public String getImg() {
		return img;
	}

	public String getImg_more() {
		return img_more;
	}

	public String getPrice() {
		return price;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public String getXianshi_flag() {
		return xianshi_flag;
	}

	public String getXianshi_discount() {
		return xianshi_discount;
	}

	public String getGoods_can_buy() {
		return goods_can_buy;
	}

	public String getStorage() {
		return storage;
	}

	public int getCount() {
		return count;
	}

	/**
	 * There is no bounds check here, so a negative count or one above storage or goods_can_buy is
	 * kept as given.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsAmount() {
		return goodsAmount;
	}

	public void setGoodsAmount(String goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public String getGoodsAttr() {
		return goodsAttr;
	}

	public void setGoodsAttr(String goodsAttr) {
		this.goodsAttr = goodsAttr;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFavId() {
		return favId;
	}

	public void setFavId(String favId) {
		this.favId = favId;
	}

	public void setIsEvaluate(String isEvaluate) {
		this.isEvaluate = isEvaluate;
	}

	public String getNum() {
		return num;
	}

	/**
	 * The total is returned exactly as stored; it is not computed here from unitPrice and num.
	 */
	public String getTotalPrice() {
		return totalPrice;
	}

}
