/*
 * Serializable repair request holding a number, content, post time, a uuid and a corp id as
 * strings. Each of its five fields has a setter and none has a getter.
 */
package com.entity;

import java.io.Serializable;

/**
 * 报修信息
 */
public class GuaranteeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String no;
	private String content;
	private String post_time;
	private String uuid;
	private String corp_id;

	public void setNo(String no) {
		this.no = no;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCorp_id(String corp_id) {
		this.corp_id = corp_id;
	}

}
