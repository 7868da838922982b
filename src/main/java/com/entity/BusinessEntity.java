/*
 * Serializable record of one shop, holding its circle id, logo and picture, link, name, phone,
 * address, business scope, opening hours, description and coordinates, all as plain strings that
 * are not checked.
 */
package com.entity;

import java.io.Serializable;

/**
 * 商圈商家
 */
public class BusinessEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The circle id has a getter but no setter in this class.
	 */
	private String sq_id;
	private String logo;
	/**
	 * ImagePagerAdapter loads this address into its carousel picture.
	 */
	private String img;
	/**
	 * ImagePagerAdapter passes this value to MainPageDetailActivity as the content extra on a tap;
	 * a null or empty value makes the tap do nothing.
	 */
	private String url;
	private String name;
	private String tel;
	private String address;
	private String bussiness;// 经营范围
	private String bussiness_hour;// 营业时间
	private String desc;
	/**
	 * Latitude and longitude are text, so they must be parsed before any map or distance use, and
	 * a null or empty value will not parse.
	 */
	private String latitude;
	private String longitude;

	public String getSq_id() {
		return sq_id;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBussiness() {
		return bussiness;
	}

	public void setBussiness(String bussiness) {
		this.bussiness = bussiness;
	}

	public String getBussiness_hour() {
		return bussiness_hour;
	}

	public void setBussiness_hour(String bussiness_hour) {
		this.bussiness_hour = bussiness_hour;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
