/*
 * Serializable region node with an id, a name, and its child regions kept as one JSON array
 * string. Each lower level has to be parsed out of region_child when it is needed.
 */
package com.entity;

import java.io.Serializable;

/**
 * 省市区
 */
public class ProvinceEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String region_id;
	private String region_name;
	private String region_child;// 下级地区(JSON数组文本)

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getRegion_child() {
		return region_child;
	}

	/**
	 * The child text is stored raw with no validation, so a null or malformed value only shows up
	 * when it is parsed.
	 */
	public void setRegion_child(String region_child) {
		this.region_child = region_child;
	}

}
