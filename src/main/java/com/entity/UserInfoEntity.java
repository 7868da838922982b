/*
 * Serializable profile of a user. It holds a numeric uid, session id, account, mobile and email
 * with their verification states and earlier values, sex, birthday, province, city, area and
 * address, points, zipcode, phone, avatar, real name, profession, favourites and five numbered
 * state strings. The fields readable through getters are username, account, sex, birthday, img,
 * realName, profession, fav, address and state1 to state5; every other field has only a setter
 * here.
 */
package com.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This is the only int field. It is 0 until setUid runs.
	 */
	private int uid;
	private String username;
	/**
	 * Constant.getSessionId reads the session from AppShare under userInfo, not from this object,
	 * so setting this field does not change what Constant returns.
	 */
	private String session_id;
	private String account;
	private String mobile;
	private String email;
	private String sex;
	private String birthday;
	/**
	 * Province, city and area are separate strings set one at a time. Nothing here keeps them
	 * consistent with each other or with address.
	 */
	private String province;
	private String city;
	private String area;
	private String address;
	/**
	 * The verification states are plain text, and this class defines no allowed values for them.
	 */
	private String email_state;
	private String mobile_state;
	private String original_email;
	private String original_phone;
	/**
	 * Points are text, so parse them before adding or comparing.
	 */
	private String point;
	private String zipcode;
	private String tel;
	private String img;
	private String realName;
	private String profession;
	private String fav;
	/**
	 * state1 to state5 are five independent strings, each with its own getter and setter. Their
	 * meanings are not defined in this class.
	 */
	private String state1;
	private String state2;
	private String state3;
	private String state4;
	private String state5;

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public String getAccount() {
		return account;
	}

	public String getSex() {
		return sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getImg() {
		return img;
	}

	public String getRealName() {
		return realName;
	}

	public String getProfession() {
		return profession;
	}

	public String getFav() {
		return fav;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setEmail_state(String email_state) {
		this.email_state = email_state;
	}

	public void setMobile_state(String mobile_state) {
		this.mobile_state = mobile_state;
	}

	public void setOriginal_email(String original_email) {
		this.original_email = original_email;
	}

	public void setOriginal_phone(String original_phone) {
		this.original_phone = original_phone;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	public String getState1() {
		return state1;
	}

	public void setState1(String state1) {
		this.state1 = state1;
	}

	public String getState2() {
		return state2;
	}

	public void setState2(String state2) {
		this.state2 = state2;
	}

	public String getState3() {
		return state3;
	}

	public void setState3(String state3) {
		this.state3 = state3;
	}

	public String getState4() {
		return state4;
	}

	public void setState4(String state4) {
		this.state4 = state4;
	}

	public String getState5() {
		return state5;
	}

	public void setState5(String state5) {
		this.state5 = state5;
	}

}
