/*
 * Serializable circle entry reduced to an id, a title and an intro, all strings readable through
 * getters only.
 */
package com.entity;

import java.io.Serializable;

/**
 * 业主商圈
 */
public class OwnerCircleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sq_id;
	private String title;
	private String intro;

	public String getSq_id() {
		return sq_id;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

}
