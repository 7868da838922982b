/*
 * Serializable data holder for one order, with every amount, count, status and time kept as a
 * String, so callers must parse or format them themselves. Beside these scalars it nests a
 * UserInfoEntity, one GoodsEntity, a flat GoodsEntity list, a list of child OrderEntity objects,
 * and a map from string keys to GoodsEntity lists. Each getter returns the stored reference, and
 * each setter assigns the passed reference without copying it. Changes that a caller makes to a
 * returned list, map or array are therefore seen by this object and by anyone else holding it.
 */
package com.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OrderEntity implements Serializable {
	/**
	 * Fixed at 1L, so streams written by one build can be read by another as long as this value is
	 * left unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Java serialization of an order fails unless the UserInfoEntity and GoodsEntity instances
	 * held here are themselves serializable.
	 */
	private UserInfoEntity userInfoEntity;
	private GoodsEntity goodsEntity;
	private ArrayList<GoodsEntity> prod_list;
	/**
	 * The element type is OrderEntity itself, so an order can carry nested orders, and each of
	 * those can carry its own list in turn.
	 */
	private ArrayList<OrderEntity> orderDetailList;//保存商品总列表
    /**
     * LinkedHashMap keeps keys in insertion order, so iterating it returns the goods groups in the
     * order they were put.
     */
    private LinkedHashMap<String, ArrayList<GoodsEntity>> map;

	private String payType;
	/**
	 * Kept as text rather than an int, so no numeric range is checked here; a non-numeric value
	 * fails only when a caller parses it.
	 */
	private String count;//商品总件数
	private String order_id;
	private String order_sn;
	/**
	 * The amount fields are plain strings with no relation enforced between them; nothing here
	 * keeps the pay amount equal to the order amount minus the coupon or discount.
	 */
	private String order_amount;
	private String shipping_info;
	private String order_status;
	private String order_time;
	private String order_delivery;
	private String coupon_money;
	private String pay_amount;
	private String status_desc;
	private String order_expire;
	private String refund_id;
	/**
	 * The setter stores the array itself, and the getter hands that same array out.
	 */
	private String[] imgs;
	private String store_name;
	private String express_name;
	private String express_code;
    private String cart_type;
    private String order_discount;

	public String getCart_type() {
		return cart_type;
	}

	public void setCart_type(String cart_type) {
		this.cart_type = cart_type;
	}

	public String getShipping_info() {
		return shipping_info;
	}

	public void setShipping_info(String shipping_info) {
		this.shipping_info = shipping_info;
	}

	public String getExpress_name() {
		return express_name;
	}

	public void setExpress_name(String express_name) {
		this.express_name = express_name;
	}

	public String getExpress_code() {
		return express_code;
	}

	public void setExpress_code(String express_code) {
		this.express_code = express_code;
	}

	public ArrayList<OrderEntity> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderDetailList(ArrayList<OrderEntity> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}

	public String getStore_name() {
		return store_name;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public String getOrder_discount() {
		return order_discount;
	}

	public void setOrder_discount(String order_discount) {
		this.order_discount = order_discount;
	}

	public String getRefund_id() {
		return refund_id;
	}

	public void setRefund_id(String refund_id) {
		this.refund_id = refund_id;
	}

	public String getOrder_delivery() {
		return order_delivery;
	}

	public void setOrder_delivery(String order_delivery) {
		this.order_delivery = order_delivery;
	}

	public String getCoupon_money() {
		return coupon_money;
	}

	public void setCoupon_money(String coupon_money) {
		this.coupon_money = coupon_money;
	}

	public String getPay_amount() {
		return pay_amount;
	}

	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
	}

	public String getOrder_expire() {
		return order_expire;
	}

	public void setOrder_expire(String order_expire) {
		this.order_expire = order_expire;
	}

	public String[] getImgs() {
		return imgs;
	}

	public void setImgs(String[] imgs) {
		this.imgs = imgs;
	}

	/**
	 * Returns the live map, so callers that add or remove keys change this order's grouping
	 * directly.
	 */
	public LinkedHashMap<String, ArrayList<GoodsEntity>> getMap() {
		return map;
	}

	public void setMap(LinkedHashMap<String, ArrayList<GoodsEntity>> map) {
		this.map = map;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public UserInfoEntity getUserInfoEntity() {
		return userInfoEntity;
	}

	public void setUserInfoEntity(UserInfoEntity userInfoEntity) {
		this.userInfoEntity = userInfoEntity;
	}

	public GoodsEntity getGoodsEntity() {
		return goodsEntity;
	}

	public void setGoodsEntity(GoodsEntity goodsEntity) {
		this.goodsEntity = goodsEntity;
	}

	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getOrder_amount() {
		return order_amount;
	}
	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}
	public String getOrder_status() {
		return order_status;
	}
	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public String getStatus_desc() {
		return status_desc;
	}
	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	/**
	 * Returns the live list, not a copy; it may be null until setProd_list has been called.
	 */
	public ArrayList<GoodsEntity> getProd_list() {
		return prod_list;
	}
	public void setProd_list(ArrayList<GoodsEntity> prod_list) {
		this.prod_list = prod_list;
	}
}
