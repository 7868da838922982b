/*
 * Serializable new-message summary: an int count that starts at 0, an ids string, and two text
 * fields named feedback and repaire.
 */
package com.entity;

import java.io.Serializable;

/**
 * 新消息提醒
 */
public class OnlineNoticeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int num;
	/**
	 * The ids are held in one string. This class does not split them or check that their number
	 * matches num.
	 */
	private String ids;
	private String feedback;
	private String repaire;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getRepaire() {
		return repaire;
	}

	public void setRepaire(String repaire) {
		this.repaire = repaire;
	}

}
