package com.entity;

import java.io.Serializable;

/**
 * Serializable record of one reply entry, holding a row id, an apply name, an attachment list, an
 * opinion, a post time and a commentator. Each value is a String passed through unchanged by its
 * getter and setter.
 */
public class ReplyEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String row_id;
	private String apply_name;
	/**
	 * The attachments are held in a single String rather than a collection, so any splitting into
	 * separate items is left to callers.
	 */
	private String attach_list;
	private String opinion;
	private String post_time;
	private String commentator;

	public String getCommentator() {
		return commentator;
	}

	public void setCommentator(String commentator) {
		this.commentator = commentator;
	}

	public String getAttach_list() {
		return attach_list;
	}

	public void setAttach_list(String attach_list) {
		this.attach_list = attach_list;
	}

	public String getRow_id() {
		return row_id;
	}

	public void setRow_id(String row_id) {
		this.row_id = row_id;
	}

	public String getApply_name() {
		return apply_name;
	}

	public void setApply_name(String apply_name) {
		this.apply_name = apply_name;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
	public String getPost_time() {
		return post_time;
	}

	public void setPost_time(String post_time) {
		this.post_time = post_time;
	}
}
