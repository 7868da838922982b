/*
 * Serializable shipping-fee settings holding a standard value and a range value, both kept as
 * strings with plain getters and setters.
 */
package com.syneVel.ecom.scart;

import java.io.Serializable;

/**
 * 运费配置
 */
public class CarriageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String standard;
	private String range;

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

}
