/*
 * Serializable delivery address with id, receiver name and mobile, address text, and the corp,
 * community and house ids it belongs to.
 */
package com.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class ReceiverEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String row_id;
	private String owner_name;
	private String owner_mobile;
	private String address;
	private String corp_id;
	private String community_id;
	private String house_id;
	private String default_addr;// 1为默认地址

	public String getRow_id() {
		return row_id;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public String getOwner_mobile() {
		return owner_mobile;
	}

	public String getAddress() {
		return address;
	}

	public String getCorp_id() {
		return corp_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public String getHouse_id() {
		return house_id;
	}

	public String getDefault_addr() {
		return default_addr;
	}

	/**
	 * default_addr is the only field with a setter, so it is what changes to mark or unmark the
	 * default. The flag is not checked against other addresses, so several entries could each hold
	 * the default value.
	 */
	public void setDefault_addr(String default_addr) {
		this.default_addr = default_addr;
	}

}
