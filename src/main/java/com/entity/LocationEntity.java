/*
 * Serializable city that pairs an id string with a name string, both readable through getters
 * only.
 */
package com.entity;

import java.io.Serializable;

/**
 * 城市
 */
public class LocationEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String city_id;
	private String city_name;

	public String getCity_id() {
		return city_id;
	}

	public String getCity_name() {
		return city_name;
	}

}
