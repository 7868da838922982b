/*
 * Holds one service or common-telephone entry. JSONHelper.parseList builds instances from the
 * data.list arrays, and the resulting lists travel in Bundles through putSerializable. That Bundle
 * use is why the class implements Serializable.
 */
package com.syneVel.convenient;

import java.io.Serializable;
import java.util.ArrayList;

public class ConvenientEntity implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized instances be read back by this class as long as its
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int bm_id;
	private String corp_id;
	private String community_id;
	private String service_tel;
	private String service_id;
	/**
	 * Shown as the first line of each adapter row, replaced by an empty string when empty.
	 */
	private String service_name;
	private int is_focus;
	private String corp_name;
	/**
	 * Kept as text and printed exactly as received in the adapter's second line.
	 */
	private String update_time;
	/**
	 * Nested entries of the same type, serialized together with the parent whenever the parent is
	 * put into a Bundle.
	 */
	private ArrayList<ConvenientEntity> list;

	public int getBm_id() {
		return bm_id;
	}

	public void setBm_id(int bm_id) {
		this.bm_id = bm_id;
	}

	public int getIs_focus() {
		return is_focus;
	}

	public void setIs_focus(int is_focus) {
		this.is_focus = is_focus;
	}

	public String getService_tel() {
		return service_tel;
	}

	public void setService_tel(String service_tel) {
		this.service_tel = service_tel;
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

	public ArrayList<ConvenientEntity> getList() {
		return list;
	}

	public void setList(ArrayList<ConvenientEntity> list) {
		this.list = list;
	}

	public String getService_id() {
		return service_id;
	}

	public void setService_id(String service_id) {
		this.service_id = service_id;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getCorp_name() {
		return corp_name;
	}

	public void setCorp_name(String corp_name) {
		this.corp_name = corp_name;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

}
