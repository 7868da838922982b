/*
 * Serializable record with the same corp, community, service_phone and app_id fields as
 * CommunityEntity, plus post_time and access. All values are Strings passed through unchecked
 * getters and setters.
 */
package com.entity;

import java.io.Serializable;

/**
 * 小区信息
 *
 */
public class CorpInfo implements Serializable {

	/**
	 * The explicit serialVersionUID lets Java serialization accept older instances across builds,
	 * since fields are matched by name; fields can be added without breaking reads.
	 */
	private static final long serialVersionUID = 1L;
	private String corp_id;
	private String name;
	private String community_id;
	private String community_name;
	
	private String service_phone;
	private String app_id;
	/**
	 * Kept as raw text; no date parsing happens here, so callers format or compare it themselves.
	 */
	private String post_time;

	private String access;// 借口

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getPost_time() {
		return post_time;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getService_phone() {
		return service_phone;
	}

	public void setService_phone(String service_phone) {
		this.service_phone = service_phone;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

}
