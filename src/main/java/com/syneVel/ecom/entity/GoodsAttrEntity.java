/*
 * Serializable holder for one spec attribute, with an id, a name and a list of nested entries of
 * the same type.
 */
package com.syneVel.ecom.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品规格
 */
public class GoodsAttrEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * Child entries reuse this type, so an attribute can hold its options as nested entries to any
	 * depth.
	 */
	private ArrayList<GoodsAttrEntity> value;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<GoodsAttrEntity> getValue() {
		return value;
	}

	public void setValue(ArrayList<GoodsAttrEntity> value) {
		this.value = value;
	}

}
