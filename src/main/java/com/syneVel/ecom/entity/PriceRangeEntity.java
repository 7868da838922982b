/*
 * Serializable shipping-fee bracket: a start bound and an end bound with the price that applies,
 * all kept as strings.
 */
package com.syneVel.ecom.entity;

import java.io.Serializable;

/**
 * 运费区间
 */
public class PriceRangeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String start;
	private String end;
	private String price;

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getPrice() {
		return price;
	}

}
