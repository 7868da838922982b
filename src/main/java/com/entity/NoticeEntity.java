/*
 * Serializable notice with an id, title, content, publisher and start time. The strings default to
 * null and the time defaults to 0 until set.
 */
package com.entity;

import java.io.Serializable;

/**
 * 通知公告
 */
public class NoticeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String row_id;
	private String title;
	private String content;
	private String publisher;
	/**
	 * Unlike the other fields, the time is held as a long rather than text; this class does not
	 * fix its unit.
	 */
	private long start_time;

	public String getRow_id() {
		return row_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

}
