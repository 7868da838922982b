/*
 * Serializable pair of an id and a name, both strings with a getter and a setter and no checks on
 * the values.
 */
package com.entity;

import java.io.Serializable;

/**
 * 分类
 */
public class TypeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type_id;
	private String type_name;

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

}
