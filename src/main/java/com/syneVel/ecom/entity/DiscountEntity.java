/*
 * Holds one coupon record as plain strings (code, validity, amount, points needed to redeem,
 * status), each read and written through a getter and setter pair with no checks or conversion, so
 * amounts and scores reach callers unparsed.
 */
package com.syneVel.ecom.entity;

/**
 * 优惠券信息
 */
public class DiscountEntity {
	
	private String favcode;//优惠券代码
	private String atime;//有效期
	private String money;//优惠券金额
	private String use_score;//兑换优惠券所需积分
	private String isuse;//优惠券状态
	
	public String getFavcode() {
		return favcode;
	}
	public void setFavcode(String favcode) {
		this.favcode = favcode;
	}
	public String getAtime() {
		return atime;
	}
	public void setAtime(String atime) {
		this.atime = atime;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getUse_score() {
		return use_score;
	}
	public void setUse_score(String use_score) {
		this.use_score = use_score;
	}
	public String getIsuse() {
		return isuse;
	}
	public void setIsuse(String isuse) {
		this.isuse = isuse;
	}
}
