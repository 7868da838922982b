/*
 * Serializable fee message with id, content, post time and read flag, all strings with getters
 * only. The read flag is compared as text.
 */
package com.entity;

import java.io.Serializable;

/**
 * 物业缴费消息
 */
public class PropertyFeeMessageEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String row_id;
	private String content;
	private String posttime;
	private String isread;// 1为已读

	public String getRow_id() {
		return row_id;
	}

	public String getContent() {
		return content;
	}

	public String getPosttime() {
		return posttime;
	}

	public String getIsread() {
		return isread;
	}

}
