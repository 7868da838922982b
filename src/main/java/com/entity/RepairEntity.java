package com.entity;

import java.io.Serializable;

/**
 * Serializable record of one submitted item: a row id, a corp id, its content, the post time, an
 * apply value and an anonymity marker. All six values are Strings exposed through plain getters
 * and setters.
 */
public class RepairEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String row_id;
	private String corp_id;
	private String content;
	private String post_time;
	private String apply;
	/**
	 * This flag is a String, not a boolean, so callers must compare its text themselves.
	 */
	private String is_anonymous;
	
	
	public String getIs_anonymous() {
		return is_anonymous;
	}

	public void setIs_anonymous(String is_anonymous) {
		this.is_anonymous = is_anonymous;
	}

	public String getRow_id() {
		return row_id;
	}

	public void setRow_id(String row_id) {
		this.row_id = row_id;
	}

	public String getCorp_id() {
		return corp_id;
	}

	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPost_time() {
		return post_time;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	public String getApply() {
		return apply;
	}

	public void setApply(String apply) {
		this.apply = apply;
	} 	
}
