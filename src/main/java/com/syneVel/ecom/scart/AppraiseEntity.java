/*
 * Serializable product review holding a reviewer id and name, a grade, the review text and a time,
 * all stored as strings.
 */
package com.syneVel.ecom.scart;

import java.io.Serializable;

/**
 * 商品评价
 */
public class AppraiseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;
	/**
	 * The grade is kept as a string, so any numeric use must parse it first.
	 */
	private String grade;
	private String msg;
	private String atime;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAtime() {
		return atime;
	}

	public void setAtime(String atime) {
		this.atime = atime;
	}

}
