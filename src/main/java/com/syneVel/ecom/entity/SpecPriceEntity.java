/*
 * Serializable price and stock figures for one spec id, kept as strings and exposed through
 * read-only getters.
 */
package com.syneVel.ecom.entity;

import java.io.Serializable;

/**
 * 规格价格
 */
public class SpecPriceEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String spec_id;
	private String price;
	private String storage;

	public String getSpec_id() {
		return spec_id;
	}

	public String getPrice() {
		return price;
	}

	public String getStorage() {
		return storage;
	}

}
