/*
 * Holds one logistics tracking entry as three strings (time, city and description), readable only
 * through getters and Serializable, so it can be put into a Bundle or Intent extra.
 */
package com.syneVel.ecom.setting.logistics;

import java.io.Serializable;

/**
 * 物流跟踪
 */
public class LogisticsTrackingEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String time;
	private String city;
	private String desc;

	public String getTime() {
		return time;
	}

	public String getCity() {
		return city;
	}

	public String getDesc() {
		return desc;
	}

}
