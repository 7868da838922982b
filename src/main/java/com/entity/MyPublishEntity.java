/*
 * Serializable record of one of the user's own published entries: circle id, title, intro, phone,
 * address, owner name, upload time, review state and a list of image addresses.
 */
package com.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的发布
 */
public class MyPublishEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sq_id;
	private String title;
	private String intro;
	private String tel;
	private String address;
	private String owner_name;
	private String up_time;
	private String state;// 1审核中 2已审核 3拒绝 4已删除
	/**
	 * The setter stores the given list itself, not a copy, so later changes to that list show
	 * through this entity. The list stays null until it is set.
	 */
	private ArrayList<String> imgList;

	public String getSq_id() {
		return sq_id;
	}

	public void setSq_id(String sq_id) {
		this.sq_id = sq_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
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

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public String getUp_time() {
		return up_time;
	}

	public void setUp_time(String up_time) {
		this.up_time = up_time;
	}

	public String getState() {
		return state;
	}

	/**
	 * The state is stored unchecked, so a value outside the codes listed on the field is kept as
	 * it is.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public ArrayList<String> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}

}
