/*
 * Serializable delivery address record read through getters. The address list screen shows it,
 * passes it to the address editor and copies its fields into the result it returns to the calling
 * screen.
 */
package com.syneVel.ecom.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class PayAddressEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String address_id;
	private String username;
	private String address;
	private String mobile;
	private String tel;
	private String zipcode;
	/**
	 * The address list compares this with the string "1" to show the default badge. Any other
	 * value, including null, means the address is not the default.
	 */
	private String is_default;// 1为默认地址
	private String email;
	private String province;
	private String city;
	private String area;

	public String getAddress_id() {
		return address_id;
	}

	public String getUsername() {
		return username;
	}

	public String getAddress() {
		return address;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTel() {
		return tel;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getIs_default() {
		return is_default;
	}

	public String getEmail() {
		return email;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

}
