/*
 * Holds one seller's group in the cart: name, store id, message, postage, logistics name,
 * free-shipping threshold, price totals as strings, and the list of item entities under it. It is
 * Serializable because lists of it are passed as Intent extras by the cart screen.
 */
package com.syneVel.ecom.scart;

import com.syneVel.ecom.search.SearchEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class SellerInfo implements Serializable {

	 /**
	  * Fixed value so that serialized data from the same class layout can be read back.
	  */
	 private static final long serialVersionUID = 1L;
    /**
     * 备注信息
     */
    private String sellerMsg;
    
    /**
     * 父条目对应店铺名称
     */
    private String sellerName;
    /**
     * 父条目对应店铺邮费
     */
    private String sellerMailFee;
    /**
     * 父条目对应店铺物流公司名称
     */
    private String logisticsName;
    
    /**
     * 商品的邮费
     */
    private String mailFee;
    
    /**
     * 父条目对应店铺包邮最低金额
     */
    private String sellerFreeMailPrice;
    
    /**
     * 店铺id
     */
    private String store_id;

    /**
     * 店铺的商品原价
     */
    private String sellerOriginPrice;

    /**
     * 店铺的商品总折扣价
     */
    private String sellerDiscountPrice;

    /**
     * 父条目对应店下的商品信息集合
     */
    private ArrayList<SearchEntity> goodsInfoList;
    
    
    public String getMailFee() {
		return mailFee;
	}

	public void setMailFee(String mailFee) {
		this.mailFee = mailFee;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getSellerMailFee() {
		return sellerMailFee;
	}

	public void setSellerMailFee(String sellerMailFee) {
		this.sellerMailFee = sellerMailFee;
	}

	public String getLogisticsName() {
		return logisticsName;
	}

	public void setLogisticsName(String logisticsName) {
		this.logisticsName = logisticsName;
	}

	public String getSellerFreeMailPrice() {
		return sellerFreeMailPrice;
	}

	public void setSellerFreeMailPrice(String sellerFreeMailPrice) {
		this.sellerFreeMailPrice = sellerFreeMailPrice;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getSellerOriginPrice() {
		return sellerOriginPrice;
	}

	public void setSellerOriginPrice(String sellerOriginPrice) {
		this.sellerOriginPrice = sellerOriginPrice;
	}

	public String getSellerDiscountPrice() {
		return sellerDiscountPrice;
	}

	public void setSellerDiscountPrice(String sellerDiscountPrice) {
		this.sellerDiscountPrice = sellerDiscountPrice;
	}

	/**
	 * Returns the list itself, not a copy, so edits through it change this seller's items.
	 */
	public ArrayList<SearchEntity> getGoodsInfoList() {
		return goodsInfoList;
	}

	/**
	 * Stores the list passed in; the cart screen uses this on copied sellers to keep only the
	 * chosen items.
	 */
	public void setGoodsInfoList(ArrayList<SearchEntity> goodsInfoList) {
		this.goodsInfoList = goodsInfoList;
	}

	public String getSellerMsg() {
		return sellerMsg;
	}

	public void setSellerMsg(String sellerMsg) {
		this.sellerMsg = sellerMsg;
	}
    
}
