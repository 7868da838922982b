/*
 * Serializable holder of one community's identifiers and contact data. Every value, including
 * service_phone, is kept as a String behind plain getters and setters, with no validation or logic
 * beyond storage.
 */
package com.entity;

import java.io.Serializable;

public class CommunityEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after fields are added,
	 * as long as existing field types stay the same.
	 */
	private static final long serialVersionUID = 1L;
	private String corp_id;
	private String community_id;
	private String app_id;
	private String name;
	private String community_name;
	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getService_phone() {
		return service_phone;
	}

	public void setService_phone(String service_phone) {
		this.service_phone = service_phone;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getCorp_id() {
		return corp_id;
	}

	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	private String service_phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
