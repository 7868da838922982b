/*
 * Serializable record of one fee line for a house, carrying identifiers, readings, charge amounts,
 * adjustments and status flags. Every field except practical is a String, so any arithmetic or
 * comparison must parse the text first. The class itself computes nothing.
 */
package com.entity;

import java.io.Serializable;

public class CostEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String corp_id;
	private String house_id;
	private String address;
	/**
	 * factcharge, realcharge and receivable are independent strings. Nothing here keeps them
	 * consistent with amount, price or the adjustment fields, so setting one never updates the
	 * others.
	 */
	private String factcharge;
	private String realcharge;
	private String receivable;
	private String late_fee_money;// 滞纳金
	private String start_time;
	private String end_time;
	/**
	 * This value and schd are stored separately; no difference between them is derived in this
	 * class, and yongliang is set on its own.
	 */
	private String bchd;// 本期抄表读数
	private String schd;// 上期抄表读数
	/**
	 * Held as text, so a check on this flag must compare with the strings "1" and "0"; it reads
	 * null when never set.
	 */
	private String state;// 是否有滞纳金，1为有，0为无
	private String row_id;
	private String set_fee_months;
	/**
	 * status, state and isCharged are three separate flags, and nothing here enforces any relation
	 * between them.
	 */
	private String status;// 是否已缴纳
	private String fee_name;
	private String type;
	private String price;
	private String amount; // 应收金额
	private String fee_rate;// 费率

	/**
	 * These three fields are plain text set independently of price and amount; applying them to a
	 * total is left to whoever reads this record.
	 */
	private String deratecount;// 减免
	private String discount;// 折扣
	private String adjustcount;// 调整

	public String getFee_rate() {
		return fee_rate;
	}

	public void setFee_rate(String fee_rate) {
		this.fee_rate = fee_rate;
	}

	public String getDeratecount() {
		return deratecount;
	}

	public void setDeratecount(String deratecount) {
		this.deratecount = deratecount;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getAdjustcount() {
		return adjustcount;
	}

	public void setAdjustcount(String adjustcount) {
		this.adjustcount = adjustcount;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Declared among the accessors rather than with the other fields. Java serialization matches
	 * fields by name, so this placement has no effect on stored instances.
	 */
	private String isCharged;// 是否是停车费

	public String getIsCharged() {
		return isCharged;
	}

	public void setIsCharged(String isCharged) {
		this.isCharged = isCharged;
	}

	private String owner_id;

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	/**
	 * 对应的表名
	 */
	private String table_name;

	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	/**
	 * 费用类别编号
	 */
	private String type_num;

	public String getType_num() {
		return type_num;
	}

	public void setType_num(String type_num) {
		this.type_num = type_num;
	}

	/**
	 * 用量
	 */
	private String yongliang;
	/**
	 * 总计
	 */
	private String zongji;

	public String getYongliang() {
		return yongliang;
	}

	public void setYongliang(String yongliang) {
		this.yongliang = yongliang;
	}

	public String getZongji() {
		return zongji;
	}

	public void setZongji(String zongji) {
		this.zongji = zongji;
	}
	
	/**
	 * 实际缴纳费用
	 */
	private Double practical;

	/**
	 * This is the only numeric field, and it is boxed: it returns null until setPractical is
	 * called, so unboxing it into a double before then throws a NullPointerException.
	 */
	public Double getPractical() {
		return practical;
	}

	public void setPractical(Double practical) {
		this.practical = practical;
	}

	/**
	 * 月均量
	 */
	private String monthly;

	public String getMonthly() {
		return monthly;
	}

	public void setMonthly(String monthly) {
		this.monthly = monthly;
	}

	public String getFee_name() {
		return fee_name;
	}

	public void setFee_name(String fee_name) {
		this.fee_name = fee_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getLate_fee_money() {
		return late_fee_money;
	}

	public void setLate_fee_money(String late_fee_money) {
		this.late_fee_money = late_fee_money;
	}

	public String getSchd() {
		return schd;
	}

	public void setSchd(String schd) {
		this.schd = schd;
	}

	public String getBchd() {
		return bchd;
	}

	public void setBchd(String bchd) {
		this.bchd = bchd;
	}

	public String getRow_id() {
		return row_id;
	}

	public void setRow_id(String row_id) {
		this.row_id = row_id;
	}

	public String getSet_fee_months() {
		return set_fee_months;
	}

	public void setSet_fee_months(String set_fee_months) {
		this.set_fee_months = set_fee_months;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getHouse_id() {
		return house_id;
	}

	public void setHouse_id(String house_id) {
		this.house_id = house_id;
	}

	public String getCorp_id() {
		return corp_id;
	}

	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFactcharge() {
		return factcharge;
	}

	public void setFactcharge(String factcharge) {
		this.factcharge = factcharge;
	}

	public String getRealcharge() {
		return realcharge;
	}

	public void setRealcharge(String realcharge) {
		this.realcharge = realcharge;
	}

	public String getReceivable() {
		return receivable;
	}

	public void setReceivable(String receivable) {
		this.receivable = receivable;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
