/*
 * Serializable holder for a house id, a default address and a single ids string, each passed
 * through unchanged by plain getters and setters.
 */
package com.entity;

import java.io.Serializable;

public class PropertyFeeNoticeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private  String house_id;
	private String default_addr;
	private String ids;
	public String getHouse_id() {
		return house_id;
	}

	public void setHouse_id(String house_id) {
		this.house_id = house_id;
	}

	public String getDefault_addr() {
		return default_addr;
	}
	public void setDefault_addr(String default_addr) {
		this.default_addr = default_addr;
	}
	public String getIds() {
		return ids;
	}
	public void setIds(String ids) {
		this.ids = ids;
	}
}
