/*
 * Serializable merchant listing with id, name, branch, rating image, photo, average price,
 * distance, regions, categories, address, phone, coordinates, hours and three scores. Each of its
 * seventeen fields is a string with a matching getter and setter, so nothing is parsed, converted
 * or validated here.
 */
package com.entity;

import java.io.Serializable;

/**
 * 惠生活商户
 */
public class MutualLifeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String business_id;
	private String name;
	private String branchName;
	private String ratingImgUrl;
	/**
	 * The accessors keep the lower-case s, getsPhotoUrl and setsPhotoUrl, so callers must use that
	 * exact spelling.
	 */
	private String sPhotoUrl;
	/**
	 * The average price is text. Parse it before comparing or sorting, since string order puts
	 * "100" before "20".
	 */
	private String avgPrice;
	/**
	 * Distance is stored as given, with no unit or conversion applied here.
	 */
	private String distance;
	/**
	 * Regions and categories each sit in one string, and this class does not split them.
	 */
	private String regions;
	private String categories;
	private String address;
	private String telephone;
	/**
	 * The coordinates are strings. Parse them before handing them to map code, and allow for null
	 * on a merchant built without them.
	 */
	private String latitude;
	private String longitude;
	private String hours;
	/**
	 * The three scores are independent strings, and no overall rating is derived from them here.
	 */
	private String productScore;
	private String decorationScore;
	private String serviceScore;

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getRatingImgUrl() {
		return ratingImgUrl;
	}

	public void setRatingImgUrl(String ratingImgUrl) {
		this.ratingImgUrl = ratingImgUrl;
	}

	public String getsPhotoUrl() {
		return sPhotoUrl;
	}

	public void setsPhotoUrl(String sPhotoUrl) {
		this.sPhotoUrl = sPhotoUrl;
	}

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getRegions() {
		return regions;
	}

	public void setRegions(String regions) {
		this.regions = regions;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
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

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getProductScore() {
		return productScore;
	}

	public void setProductScore(String productScore) {
		this.productScore = productScore;
	}

	public String getDecorationScore() {
		return decorationScore;
	}

	public void setDecorationScore(String decorationScore) {
		this.decorationScore = decorationScore;
	}

	public String getServiceScore() {
		return serviceScore;
	}

	public void setServiceScore(String serviceScore) {
		this.serviceScore = serviceScore;
	}

}
