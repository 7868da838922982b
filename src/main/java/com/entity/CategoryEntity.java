/*
 * Serializable category that pairs an id string with a display name string, both read through
 * getters only.
 */
package com.entity;

import java.io.Serializable;

/**
 * 小区即送商品分类
 */
public class CategoryEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cid;
	private String cname;

	public String getCid() {
		return cid;
	}

	public String getCname() {
		return cname;
	}

}
